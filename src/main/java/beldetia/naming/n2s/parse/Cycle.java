/*
 * Builds a single ring of a given size as a parsed name part. createParentMolecule chains the
 * atoms and closes the ring with a bond from the last atom back to the first, alternating two
 * elements when a second one is set. The bond order depends on whether this ring is a direct part
 * of a FusedStr parent. Locant lookups map a simple locant n to atom n-1 of the parent molecule.
 */
package beldetia.naming.n2s.parse;

import beldetia.naming.n2s.Util;
import beldetia.naming.n2s.lex.data.Locant;
import beldetia.naming.n2s.lex.data.LocantList;
import beldetia.naming.n2s.lex.data.SimpleLocant;
import beldetia.naming.n2s.lex.data.Str;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class Cycle extends Str {

    private int length;

    private int atom1;

    /**
     * Lengths of two or less are rejected with a RuntimeException after the fields are assigned.
     */
    Cycle(int n, int atno1, int atno2) {
	name = "cycle(" + n + ")";
	length = n;
	atom1 = atno1;
	atom2 = atno2;
	if (length <= 2) {
	    throw new RuntimeException("Invalid cycle length: " + length);
	}
    }

    /**
     * Although this is declared after the constructor, its initializer runs before the constructor
     * body, so the value passed in always replaces -1.
     */
    private int atom2 = -1;

    @Override
    public boolean isCyclic() {
	return true;
    }

    @Override
    public boolean needsLocant() {
	// A locant is required for a "yl" radical, for any substituent, for more than one suffix, or
	// for a single suffix other than "ene". A bare ring, or one with only an "ene" suffix, needs
	// none.
	if (hasSuffixName("yl")) {
	    return true;
	}
	if (substituents != null) {
	    return true;
	}
	if (suffixes != null && suffixes.size() > 1) {
	    return true;
	}
	if (suffixes != null && !hasSuffixName("ene")) {
	    return true;
	}
	return false;
    }

    @Override
    public Molecule createParentMolecule() {
	Molecule res = Util.newMolecule();
	int bondType = getBondType();
	for (int i = 0; i < length; i++) {
	    int atno;
	    // a second element alternates with the first around the ring
	    if (atom2 > 0) {
		// With a second element and length 6, indices 0, 2 and 4 get atom1 and indices 1, 3 and 5
		// get atom2.
		if (i % 2 == 0) {
		    atno = atom1;
		} else {
		    atno = atom2;
		}
	    } else {
		atno = atom1;
	    }
	    MolAtom a = new MolAtom(atno);
	    if (i == 0) {
		setLocant(a, "def");
	    }
	    res.add(a);
	    if (i > 0) {
		res.add(new MolBond(res.getAtom(i - 1), a, bondType));
	    }
	    // The last iteration also bonds back to atom 0, so a ring of length n gets n bonds.
	    if (i == length - 1) {
		res.add(new MolBond(res.getAtom(0), a, bondType));
	    }
	}
	return res;
    }

    private int getBondType() {
	if (getParent() instanceof FusedStr) {
	    FusedStr fused = (FusedStr) getParent();
	    if (this == fused.leftStructure || this == fused.rightStructure) {
		// Rings that are direct parts of a fusion are built with aromatic instead of single
		// bonds.
		return MolBond.AROMATIC;
	    }
	}
	return MolBond.SINGLE;
    }

    @Override
    public MolAtom getAtomInCore(Locant l) {
	int value;
	// A missing locant means atom 1. Values outside 1..length give null; for example, locant 3
	// returns atom index 2.
	if (l == null) {
	    value = 1;
	} else {
	    value = l.getSimpleValue();
	}
	if (value >= 1 && value <= length) {
	    return getParentMol().getAtom(value - 1);
	}
	return null;
    }

    @Override
    public boolean acceptsAne() {
	return true;
    }

    @Override
    public void setDefaultBondLocants(LocantList l, int multiplicity) {
	// When the bonds cover half the ring, every other bond is chosen: length 6 with multiplicity 3
	// adds locants 1, 3 and 5. A single bond also gets locant 1 added.
	if (multiplicity * 2 == length) {
	    for (int i = 0; i < multiplicity; i++) {
		l.tryAddLocant(new SimpleLocant(i * 2 + 1));
	    }
	}
	if (multiplicity == 1) {
	    l.tryAddLocant(Locant.One);
	}
    }

}
