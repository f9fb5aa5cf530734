/*
 * Builds an ester from the structure's substituents. The last substituent is the acid, and the
 * rest are the groups that esterify it. Normally each group is connected to the acid in turn and
 * the acid's complete structure is returned. A single "ylene" group instead bridges two copies of
 * the acid through its first and last atoms.
 */
package beldetia.naming.n2s.parse;

import beldetia.naming.n2s.lex.data.Str;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class EsterStr extends Str {

    public EsterStr() {
	name = "Ester";
    }

    @Override
    public String getValue() {
	return "ester";
    }

    @Override
    public boolean isVal(String val) {
	return val.equals("ester");
    }

    @Override
    public Str clone() {
	return null;
    }

    @Override
    public void generate() {
    }

    @Override
    public Molecule createParentMolecule() {
	// the last substituent is the acid, the others are its esterifying groups
	Str acid = substituents.remove(substituents.size() - 1);
	// The acid's own substituents are marked not space-separated, while the esterifying groups
	// below are marked space-separated.
	if (acid.substituents != null) {
	    for (Str sub : acid.substituents) {
		sub.setSpaceSeparated(false);
	    }
	}
	if (substituents.size() == 1 && substituents.get(0).isYlene()) {
	    return yleneEster(acid, substituents.get(0));
	}
	acid.getMolPublic();
	for (Str s : substituents) {
	    s.setSpaceSeparated(true);
	    s.mustBeEster = true;
	    acid.connect(s);
	    // Any group still dangling after connect aborts the whole build.
	    if (s.isDangling()) {
		throw new RuntimeException("Dangling in ester");
	    }
	}
	return acid.getCompleteStructure();
    }

    private Molecule yleneEster(Str acid, Str ylene) {
	// The clone supplies the second acid, so each end of the ylene group gets its own
	// esterification point.
	Str acid2 = acid.clone();
	Molecule acidM = acid.getMolPublic();
	MolAtom ox = acid.getEsterificationPoint();
	if (ox == null) {
	    throw new RuntimeException("Cannot esterify " + acid);
	}
	Molecule acid2M = acid2.getMolPublic();
	MolAtom ox2 = acid2.getEsterificationPoint();
	if (ox2 == null) {
	    throw new RuntimeException("Cannot esterify " + acid);
	}
	Molecule yleneM = ylene.getCompleteStructure();
	// The ylene's first and last atoms are the two attachment points.
	MolAtom radical1 = yleneM.getAtom(0);
	MolAtom radical2 = yleneM.getAtom(yleneM.getAtomCount() - 1);
	// Each part is copied into acidM before its bond is added, so the bonds join atoms of the same
	// molecule.
	fuseCleared(acidM, yleneM);
	addSimpleBond(acidM, ox, radical1, MolBond.SINGLE, false);
	fuseCleared(acidM, acid2M);
	addSimpleBond(acidM, ox2, radical2, MolBond.SINGLE, false);
	return acidM;
    }

}
