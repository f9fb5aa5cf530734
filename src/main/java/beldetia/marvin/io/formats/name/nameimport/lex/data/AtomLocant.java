/*
 * Parses an atom locant string such as "2-C''" into three parts: a number before the hyphen, an
 * element number for the leading letters, and a prime count from the trailing quote marks. It then
 * renders them back in symbol, index, primes order. The element number goes into the inherited
 * value field and the prime count into parent, so Locant.equals and hashCode compare them, and
 * equals here also compares the index.
 */
package beldetia.marvin.io.formats.name.nameimport.lex.data;

import beldetia.struc.MolAtom;

public class AtomLocant extends Locant {
    private int locantIndex = 0;
    
    private boolean possibleStereo = false;
    
    public  AtomLocant(String atomLocant) {
        parseLocant(atomLocant);
        // Only the exact string "S" flags a possible stereo descriptor, and it is still parsed as
        // an element symbol first.
        possibleStereo = "S".equals(atomLocant);
    }
    
    /**
     * Leaves every field at its default; AzaLocant's constructor reaches this one and does its own
     * parsing.
     */
    protected AtomLocant() {
        
    }
    
    public int getLocantIndex() {
        return locantIndex;
    }
    
    public void setLocantIndex(int locantIndex) {
        this.locantIndex = locantIndex;
    }

    /**
     * Initialize the instance from an atom locant string representation
     *
     * @param locant
     */
    private void parseLocant(String locant) {
        value = 0;
        locantIndex = 0;
        
        int index = -1;
        if((index = locant.indexOf('-')) > -1) {
            String loc = locant.substring(0, index);
            // Locant.stringToInt reads digits as a decimal number, so "12-C" gives index 12.
            locantIndex = stringToInt(loc);            
            locant = locant.substring(index+1);
        }
        String atomSymbol = "";
        // Leading letters form the element symbol; scanning stops at the first non-letter.
        for(index=0; index < locant.length(); index++) {
            char ch = locant.charAt(index);
            if(Character.isLetter(ch)) {
                atomSymbol += ch;
            } else break;
        }
        value = MolAtom.numOf(atomSymbol);
        if(index >= locant.length()) {
            return;
        }
        locant = locant.substring(index);
        // Each ' adds one prime and each " adds two, and other characters are skipped, so "C''"
        // ends with parent 2.
        for(int i=0; i < locant.length(); i++) {
            if(locant.charAt(i) == '\'') {
                parent++;
            } else if(locant.charAt(i) == '"') {
                parent += 2;
            }
        }
    }
    
    /**
     * Convert the instance to a string representation.
     *
     * @return The instance into string
     */
    @Override
    public String toString() {
        String atomSymbol = MolAtom.symbolOf(value);
        // Example: index 2, symbol C and parent 2 render as "C2''", so the hyphenated input form
        // is not reproduced.
        if(locantIndex > 0) {
            atomSymbol += Integer.toString(locantIndex);
        }
        for(int i=0; i < parent; i++) {
            atomSymbol += "'";
        }        
        return atomSymbol;
    }
    
    /**
     * get the symbol of the atom represented by the instance
     *
     * @return 
     */
    public String getAtomSymbol() {
        return MolAtom.symbolOf(value);
    }
    
    public boolean equals(Object o) {
        if(!(o instanceof AtomLocant)) {
            return false;
        }
        AtomLocant oo = (AtomLocant) o;
        return super.equals(o) && locantIndex == oo.locantIndex;
    }

    boolean isPossibleStereo() {
        return possibleStereo;
    }

    public StereoNumber toStereoNumber() {
        if(possibleStereo) {
            return new StereoNumber(StereoNumber.S);
        }
        return null;
    }
}
