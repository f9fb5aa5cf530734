/*
 * Builds a spiro ring system of one atom type, or of two alternating atom types, by writing a
 * SMILES string from a locant list and reading it into a molecule. toSmiles uses the plain
 * two-ring writer when the list holds exactly two numbers and the run-and-bridge builders when it
 * holds more. It stores the atom-number map those builders fill; the two-ring path leaves that map
 * empty. hasLocant and hasAtom answer queries on the built system, and hasLocant works on a clone
 * so the query does not replace this object's atom map.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.common.util.IntVector;
import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AtomLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.RingNumber;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.struc.Molecule;

import java.util.ArrayList;

public class MonoCyclicSpiroSytem extends Structure {
    protected LocantList numbering;
    /**
     * Element text repeated for every ring atom.
     */
    protected String atom;
    /**
     * Second element that alternates with atom, or null for a single-element ring.
     */
    protected String atom2 = null;

    public MonoCyclicSpiroSytem(LocantList numbering, String atom) {
    	this.numbering = numbering;
    	this.atom = atom;
    	// Only one trailing bar is removed: "C|" becomes "C", and "C||" becomes "C|".
    	if (this.atom.endsWith("|")) {
    		this.atom = this.atom.substring(0, this.atom.length() - 1);
    	}
    }

    public MonoCyclicSpiroSytem(LocantList numbering, String atom, String atom2) {
    	this.numbering = numbering;
    	this.atom = atom;
    	this.atom2 = atom2;
    	// atom2 is kept exactly as passed, without this trimming.
    	if (this.atom.endsWith("|")) {
    		this.atom = this.atom.substring(0, this.atom.length() - 1);
    	}
    }

    public LocantList getNumbering() {
    	return this.numbering;
    }

    public String getAtom2() {
        return this.atom2;
    }

    public void setAtom2(String atom2) {
        this.atom2 = atom2;
    }

    protected String printValue() {
    	// Wraps numbering, atom and, when present, atom2 in one pair of double quotes, separated
    	// by spaces.
    	final String atom2 = (this.atom2 == null) ? "" : " " + this.atom2;
        return '"'+this.numbering.toString()+' '+this.atom + atom2+'"';
    }

    public boolean checkSyntax(ArrayList<Token> tokenList) {
    	return true;
    }

    /* (non-Javadoc)
	 * @see beldetia.marvin.io.formats.name.nameimport.parse.data.Structure#cloneStructure()
	 */
	public Structure cloneStructure() {
		// The copy shares this object's LocantList object and receives the already trimmed atom.
		final MonoCyclicSpiroSytem newStructure = new MonoCyclicSpiroSytem(this.numbering, this.atom, this.atom2);    	
    	this.cloneProperties(newStructure);    	
    	return newStructure;
	}
	
    protected Molecule getMol() {
    	return readMol(this.toSmiles());
    }

    /**
     * A list with fewer than two numbers yields an empty string. Only the run-and-bridge path
     * fills v, so after any other build the atom map is set from an empty vector.
     */
    protected String toSmiles() {
    	String smiles = "";
    	final IntVector v = new IntVector();
    	if (this.numbering.size() == 2) {
    		smiles = getSimpleRing(this.numbering, this.atom, this.atom2);
    	} else if (this.numbering.size() > 2) {
    		smiles = getComplexRing(this.numbering, this.atom, this.atom2, v);
    	}
    	this.setAtomMap(v);
    	return smiles;
    }
   
    private String getSimpleRing(final LocantList numbering, final String atom, final String atom2) {
    	// The numbers are sorted so the smaller comes first. The first atom opens ring bond 1,
    	// then come num1 atoms, ring bonds 1 and 2 on the last of them, num2 atoms and a closing
    	// 2. For 5 and 4 with "C" this gives "C1CCCC12CCCCC2": rings of five and six atoms sharing
    	// one atom.
    	int num1 = numbering.getLocant(0).getValue();
        int num2 = numbering.getLocant(1).getValue();
        if (num1 > num2) {
        	final int tmp = num1;
        	num1 = num2;
        	num2 = tmp;
        }
        String chain = atom + "1";
        if (atom2 == null) {    	
	        for (int i=0; i<num1; i++) {
	        	chain += atom;
	        }
	        chain += "12";
	        for (int i=0; i<num2; i++) {
	        	chain += atom;
	        }
	        chain += "2";
        } else {
        	for (int i = 0; i < num1; i++) {
	        	// The first atom is always atom, then atom2 on even positions and atom on odd
	        	// ones. Parity carries on from num1 into the second run, so 2 and 2 with C and O
	        	// give "C1OC12OC2".
	        	chain += (i % 2 == 0) ? atom2 : atom;
	        }
	        chain += "12";
	        for (int i = 0; i < num2; i++) {
	        	chain += ((num1+i) % 2 == 0) ? atom2 : atom;
	        }
	        chain += "2";
        }
        return chain;
    }
    
    private String getComplexRing(final LocantList numbering, final String atom, final String atom2, final IntVector atomnumbers) {
    	String retVal = null;
        if (atom2 != null) {
        	retVal = build(numbering, atom, atom2, atomnumbers);
        } else {
        	retVal = build(numbering, atom, atomnumbers);
        }
    	return retVal;
    }
    
    /**
     * Each entry is read as a RingNumber. A zero first part first wraps the text after atom tmploc
     * in a branch, then starts a run of value+1 atoms numbered on from the last locant. A non-zero
     * first part adds a bridge of value atoms from tmploc to that first locant and moves tmploc
     * there.
     */
    private String build(final LocantList numbering, final String atom, final IntVector atomnumbers) {
    	final StringBuffer retVal = new StringBuffer();
    	int locant = 0;
    	int tmploc = 0;
    	int first, value;
    	int ringIndex = 0;
    	for (int i = 0; i < numbering.size(); i++) {
    		final RingNumber ringnum = (RingNumber) numbering.getLocant(i);
    		if (ringnum.getFirst() == 0) {
    			realign(retVal, tmploc);
    			// The loop is inclusive, so value 4 appends five atoms, locants 1 to 5 when
    			// starting from 0.
    			for (int j = 0; j <= ringnum.getValue(); j++) {
    				RingUtil.appendAtom(retVal, atomnumbers, atom, ++locant);

    			}
    			tmploc = locant;
    		} else {
    			first = ringnum.getFirst();
    			value = ringnum.getValue();
    			ringIndex++;
    			RingUtil.appendBridge(retVal, atomnumbers, tmploc, first, value, ringIndex, atom, ++locant);
    			// Together with the pre-increment above, locant grows by value in all, so value 3
    			// moves it from 5 to 8.
    			locant += ringnum.getValue()-1;
    			tmploc = ringnum.getFirst();
    		}
    	}
    	// The final bridge call gets atom 1, atom first value + 1 (5 for a first entry of 4),
    	// length 0, the next ring index and locant 0.
    	RingUtil.appendBridge(retVal, atomnumbers, 1, numbering.getLocant(0).getValue()+1,
				0, ++ringIndex, atom, 0);
    	return retVal.toString();
    }
    
    private String build(final LocantList numbering, final String atom1, final String atom2, final IntVector atomnumbers) {
    	final StringBuffer retVal = new StringBuffer();
    	int locant = 0;
    	int tmploc = 0;
    	int first, value;
    	int shift = 0;
    	int sh = 0;
    	int ringIndex = 0;
    	// atoms[0] is atom2, so the first atom written is atom2 and sh alternates from there.
    	// Bridges receive the current parity but do not advance sh.
    	final String[] atoms = new String[] { atom2, atom1 };
    	for (int i = 0; i < numbering.size(); i++) {
    		final RingNumber ringnum = (RingNumber) numbering.getLocant(i);
    		if (ringnum.getFirst() == 0) {
    			realign(retVal, tmploc);
    			for (int j = 0; j <= ringnum.getValue(); j++) {
    				RingUtil.appendAtom(retVal, atomnumbers, atoms[sh++ % 2], ++locant);
    			}
    			tmploc = locant;
    		} else {
    			first = ringnum.getFirst();
    			value = ringnum.getValue();
    			ringIndex++;
    			RingUtil.appendBridge(retVal, atomnumbers, tmploc, first, value, ringIndex, atoms, ++locant, sh % 2);
    			locant += ringnum.getValue() - 1;
    			tmploc = ringnum.getFirst();
    		}
    	}
    	// The first run's prefix decides the closing parity. If atom1 occurs after atom2 the
    	// parity is 1; otherwise it is 0, which includes atom1 being absent from the prefix.
    	final String tmp = retVal.substring(0, numbering.getLocant(0).getValue()+1);
 		shift = (tmp.indexOf(atom1) > tmp.indexOf(atom2)) ? 1 : 0;
    	RingUtil.appendBridge(retVal, atomnumbers, 1, numbering.getLocant(0).getValue()+1,
				0, ++ringIndex, atoms, 0, shift);
    	return retVal.toString();    	
    }
    
    private void realign(final StringBuffer strbuff, final int atomnumber) {
    	final int pos = Util.getLastIndexOfElement(strbuff.toString(), atomnumber);
    	// Only a match strictly inside the buffer, neither its first nor its last character, wraps
    	// the rest in parentheses; an empty buffer is never changed.
    	if (pos < strbuff.length() - 1 && pos > 0) {
    		strbuff.insert(pos+1, '(').append(')');
    	}
    }
    /* (non-Javadoc)
	 * @see beldetia.marvin.io.formats.name.nameimport.parse.data.Structure#getStructure(int)
	 */
	protected Structure getStructure(int index) {
		// Every index returns this single ring system.
		return this;
	}
	
	public boolean hasLocant(final Locant loc) {
		if (loc instanceof AtomLocant) {
			return hasAtom(((AtomLocant) loc).getAtomSymbol(), true);
		}
		// The clone runs toSmiles and receives the atom map, leaving this object's map untouched.
		final MonoCyclicSpiroSytem clone = (MonoCyclicSpiroSytem)this.cloneStructure();
		Molecule mol = null;
		mol = clone.getMol();
		// An empty map means the two-ring path, where any number up to the atom count is accepted.
		// Numbering 4 and 5 gives 10 atoms, so locant 10 passes and 11 fails.
		return clone.atomMap.containsKey(Util.locantToInt(loc)) ||
			(clone.atomMap.isEmpty() && mol.getAtomCount() >= Util.locantToInt(loc));
	}
	
	public boolean hasAtom(final String atomSymbol) {
		// True when getHeteroAtomCountOf finds the element, or when it equals either ring element.
		return (this.getHeteroAtomCountOf(atomSymbol) > 0 || atomSymbol.equals(this.atom) || 
				(this.atom2 != null && atomSymbol.equals(this.atom2))); 
	}
}
