/*
 * Represents a single-element part parsed from a bracketed structure string holding an element
 * symbol and an optional positive charge. create extracts the atomic number and charge.
 * createParentMolecule turns them into a one-atom molecule, whose charge comes from an "ion"
 * suffix when there is one and otherwise from the parsed charge. connect keeps "ion" suffixes from
 * reaching the superclass, and the element also reports itself as monoatomic, separate and
 * possibly a complex metal.
 */
package beldetia.naming.n2s.parse;

import beldetia.naming.n2s.Util;
import beldetia.naming.n2s.lex.RomanNumber;
import beldetia.naming.n2s.lex.data.Str;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

public class ElementStr extends Str {

    private int atno;

    private int charge;

    private RomanNumber oxidationState;

    /**
     * Example trace: "[Cu+2]" becomes "Cu+2"; the lowercase 'u' sets end to 2, so the symbol is
     * "Cu". The '+' then moves end to 3, and "2" is parsed as the charge. For "[N+]" the charge
     * stays 1 because nothing follows the '+'.
     */
    public static ElementStr create(String name, String structure) {
	assert structure.startsWith("[") && structure.endsWith("]");
	structure = structure.substring(1, structure.length() - 1);
	int end = 1;
	// two-letter element symbols have a lowercase second character
	if (structure.length() > 1) {
	    char c1 = structure.charAt(1);
	    if (c1 >= 'a' && c1 <= 'z') {
		end = 2;
	    }
	}
	String element = structure.substring(0, end);
	int atno = PeriodicSystem.findAtomicNumber(element);
	int charge = 0;
	if (end < structure.length()) {
	    assert structure.charAt(end) == '+';
	    end++;
	    charge = 1;
	    if (end < structure.length()) {
		charge = Integer.parseInt(structure.substring(end));
	    }
	}
	return new ElementStr(name, atno, charge);
    }

    private ElementStr(String name, int atno, int charge) {
	super(name);
	this.atno = atno;
	this.charge = charge;
    }

    @Override
    public Molecule createParentMolecule() {
	MolAtom a = new MolAtom(atno);
	a.setValenceProp(0);
	Suffix ion = getSuffix("ion");
	if (ion == null) {
	    // A modified element loses the charge parsed from its structure string.
	    a.setCharge(isModified() ? 0 : charge);
	} else {
	    int charge;
	    if (ion.getValue().equals("+")) {
		charge = 1;
	    } else if (ion.getValue().equals("-")) {
		charge = -1;
	    } else {
		throw new RuntimeException("Unexpected ion");
	    }
	    // The ion sign is scaled by the suffix multiplicity, so "-" with multiplicity 2 gives
	    // charge -2.
	    a.setCharge(charge * ion.getMultiplicity());
	}
	Molecule res = Util.newMolecule();
	res.add(a);
	return res;
    }

    @Override
    public boolean connect(Suffix suffix) {
	if (suffix.is("ion")) {
	    return false;
	}
	return super.connect(suffix);
    }

    @Override
    public boolean isMonoAtomic() {
	return true;
    }

    @Override
    public boolean isSeparate() {
	return true;
    }

    @Override
    public boolean isSubstituentOrSeparate() {
	return true;
    }

    @Override
    public boolean isComplexMetal() {
	return isComplexMetal(atno);
    }

    public static boolean isComplexMetal(MolAtom a) {
	return isComplexMetal(a.getAtno());
    }

    /**
     * An element counts as a complex metal if PeriodicSystem places it among the transition,
     * lanthanide, alkaline earth or other metals.
     */
    private static boolean isComplexMetal(int atno) {
	return PeriodicSystem.isTransitionMetal(atno) || PeriodicSystem.isLanthanideMetal(atno) || PeriodicSystem.isAlkalineEarthMetal(atno) || PeriodicSystem.isOtherMetal(atno);
    }

    @Override
    public boolean hasExplicitRadical() {
	return false;
    }

    public void setOxidationState(RomanNumber t) {
	this.oxidationState = t;
    }

    /**
     * Returns -1 when no oxidation state has been set.
     */
    int getOxidationState() {
	if (oxidationState == null) {
	    return -1;
	}
	return oxidationState.value;
    }

}
