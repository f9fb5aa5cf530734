package beldetia.marvin.io.formats.name.nameimport.lex.data;

public class AzaLocant extends AtomLocant  {
    private int azaIndex = 0;
    
    public AzaLocant(String locant) {
        parseLocant(locant);
    }
    
    /**
     * Set the parent index; it is stored in the value field.
     *
     * @param parent
     */
    public void setParent(int parent) {
        value = parent;
    }
    
    /**
     * Get the parent index - which bond of the parent atom must be used to
     * bond this locant - default is parent 0
     *
     * @return The parent index
     */
    public int getParent() {
        return azaIndex;
    }
    
    public int getAzaIndex() {
        // the aza" is stored in the value field of the Locant
        return value;
    }
 
    private void parseLocant(String locant) {
        value = 0;
        azaIndex = 0;
        // Without a leading "N" the text must contain '-', or indexOf returns -1 and substring
        // throws.
        if(!locant.startsWith("N")) {
            String loc = locant.substring(0, locant.indexOf("-"));
            azaIndex = stringToInt(loc);
            locant = locant.substring(locant.indexOf("-")+1);
        }
        // Drops the first character, the "N", before counting primes.
        locant = locant.substring(1);
        for(int i=0; i < locant.length(); i++) {
            if(locant.charAt(i) == '\'') {
                value++;
            } else if(locant.charAt(i) == '"') {
                value += 2;
            }
        }
        // When no prefix set azaIndex, digits after the "N" are read instead, though prime
        // characters are also in the string.
        if(azaIndex <= 0) {
            azaIndex = stringToInt(locant);
        }
    }

    /**
     * Convert the instance to a string represenation.
     *
     * @return The instance into string
     */
    public String toString() {
        String N = "N";
        if(azaIndex > 0) {
            N += Integer.toString(azaIndex);
        }
        for(int i=0; i < value ; i++) {
            N += "'";
        }
        return N;
    }

    public boolean equals(Object o) {
        if(!(o instanceof AzaLocant)) {
            return false;
        }
        AzaLocant oo = (AzaLocant) o;
        return super.equals(o) && azaIndex == oo.azaIndex;
    }

  
    /**
     * get the symbol of the addressed atom 
     * as this is aza locant the symbol is  N = nitrogen
     *
     * @return 
     */
    public String getAtomSymbol() {
        return "N";
    }
    public int getMaxParent() {
        return value;
    }
}
