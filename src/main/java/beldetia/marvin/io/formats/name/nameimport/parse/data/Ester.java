/*
 * Represents an ester formed by joining an acid structure through its hydroxy atom to one base, or
 * to several bases. With a single base, the base molecule is built, the acid molecule is fused in,
 * and the base atom at the acid's locant is bonded to the acid's hydroxy atom. With several bases,
 * the acid molecule is the start, and each base is fused and bonded in turn. getHydroxyIndex
 * records every atom it hands out in hydroxyAtoms, so successive calls return different hydroxy
 * atoms. Stereo data of all parts is gathered and applied to the result.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.common.util.IntVector;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;

/**
 * 
 *         Class representing the ester of an acid.
 * 
 */
public class Ester extends Structure {

	Structure acid;

	Structure basic;

	ArrayList<Structure> basics = new ArrayList<Structure>();

	IntVector hydroxyAtoms = new IntVector();

	/**
	 * Takes over the base's atom map and moves the base's substituents onto this ester, leaving
	 * the base with an empty list. This way getAtomIndex on this resolves positions in the base
	 * molecule.
	 */
	public Ester(Structure acid, Structure basic) {
		this.acid = acid;
		this.basic = basic;
		atomMap = basic.atomMap;
		basics.add(basic);
		substituentList.addAll(basic.substituentList);
		this.basic.substituentList = new ArrayList<Structure>();
	}

	/**
	 * The multi-base form leaves basic null, which getMol and cloneStructure use to choose the
	 * multi-ester path. The atom map comes from the first base, so the list must not be empty.
	 */
	public Ester(Structure acid, ArrayList<Structure> basic) {
		this.acid = acid;
		basics.addAll(basic);
		atomMap = basic.get(0).atomMap;
	}

	public boolean checkSyntax(ArrayList<Token> tokenlist) {
		return true;
	}

	public Structure cloneStructure() {
		// The multi-ester form, with basic null, is cloned with a copy of each base.
		ArrayList<Structure> newBasics = new ArrayList<Structure>();
		for (Structure b : basics) {
			newBasics.add(b.cloneStructure());
		}
		Ester newStructure = basic == null ? new Ester(acid.cloneStructure(), newBasics)
				: new Ester(acid.cloneStructure(), basic.cloneStructure());
		cloneProperties(newStructure);
		return newStructure;
	}

	protected Molecule getMol() {
		Molecule molecule = new Molecule();
		if (basic == null) {
			molecule = getMolOfMultiEster();
		} else {
			molecule = basic.buildMolecule();
			addAcidGroup(molecule);
			stereoData.addAll(basic.stereoData);
		}
		stereoData.addAll(acid.stereoData);
		setStereoData(stereoData, molecule, true);
		return molecule;
	}

	/**
	 * Base i is attached at the position chosen by getAttachPointOfBasicStructure(i). Each pass
	 * consumes one more hydroxy atom of the acid, so the bases are bonded to distinct acid groups
	 * in list order.
	 */
	private Molecule getMolOfMultiEster() {
		Molecule molecule = acid.buildMolecule();
		for (int i = 0; i < basics.size(); i++) {
			Structure basicStruc = basics.get(i);
			Molecule m = basicStruc.buildMolecule();
			molecule.fuse(m);
			int index = getAttachPointOfBasicStructure(i);
			MolAtom atom1 = m.getAtom(basicStruc.getAtomIndex(index));
			MolAtom atom2 = acid.buildMolecule().getAtom(getHydroxyIndex());
			molecule.add(new MolBond(atom1, atom2));
			removeGroupFromMol(atom1);
			stereoData.addAll(basicStruc.stereoData);
		}
		return molecule;
	}

	/**
	 * Three sources are tried in order: the acid's locant at position structureIndex, then the
	 * first located radical suffix of that base, then 1. A value of 1 from the first two is
	 * skipped. For acid locants [3, 1], base 0 attaches at 3, while base 1 falls through to its
	 * radical suffix.
	 */
	private int getAttachPointOfBasicStructure(int structureIndex) {
		if ((acid.hasLocant()) && acid.getLocantInParent().size() > structureIndex) {
			int index = acid.getLocantInParent().getLocant(structureIndex).getValue();
			if (index > 1) return index;
		}
		Structure basicStructure = basics.get(structureIndex);
		for (int i = 0; i < basicStructure.suffixCount(); i++) {
			Suffix s = basicStructure.getSuffix(i);
			if (s.getType() == Suffix.RADICAL && s.hasLocant()) {
				int index = s.getLocant().getLocant(0).getValue();
				if (index > 1) return index;
			}
		}
		return 1;
	}

	private void addAcidGroup(Molecule molecule) {
		molecule.fuse(acid.buildMolecule());
		// Without a locant in parent, the acid is joined at base position 1.
		int index = acid.getLocantInParent() == null ? 1 :
						acid.getLocantInParent().getLocant(0).getValue();
		MolAtom atom1 = molecule.getAtom(getAtomIndex(index));
		MolAtom atom2 = acid.buildMolecule().getAtom(getHydroxyIndex());
		molecule.add(new MolBond(atom1, atom2));
		removeGroupFromMol(atom1);
	}

	/**
	 * An atom whose symbol occurs in the string and that has exactly one implicit H qualifies. It
	 * is preferred at once when its first neighbour has at most three bonds, all single or double,
	 * at least one double bond, and every double-bonded partner also in the set, as in C(=O)O.
	 * Otherwise the last unused qualifying atom is kept as a fallback. The result is -1 if no atom
	 * qualifies, and -1 is not recorded.
	 */
	private int getHydroxyIndex() {
		Molecule m = acid.buildMolecule();
		String symbols = "OSeSTe"; 
		int index = -1;
		for (int i = 0; i < m.getAtomCount(); i++) {
			MolAtom atom;
			if (symbols.indexOf((atom = m.getAtom(i)).getSymbol()) > -1
					&& atom.getImplicitHcount() == 1) {
				MolAtom batom = atom.getBond(0).getOtherAtom(atom);
				if (batom.getBondCount() <= 3) {
					boolean canbeacid = true;
					boolean hasdoublebond = false;
					for (int j = 0; j < batom.getBondCount() && canbeacid; j++) {
						if (batom.getBond(j).getType() == MolBond.DOUBLE) {
							MolAtom oatom = batom.getBond(j).getOtherAtom(
									batom);
							canbeacid = symbols.indexOf(oatom.getSymbol()) > -1;
							hasdoublebond = true;
						} else if (batom.getBond(j).getType() != MolBond.SINGLE) {
							canbeacid = false;
						}
					}
					canbeacid = canbeacid & hasdoublebond;
					if (canbeacid && !hydroxyAtoms.contains(i)) {
						hydroxyAtoms.add(i);
						return i;
					}
				}
				if (!hydroxyAtoms.contains(i)) {
					index = i;
				}
			}
		}
		if (index > -1) {
			hydroxyAtoms.add(index);
		}
		return index;
	}

	protected Structure getStructure(int index) {
		return this;
	}

	protected String printValue() {
		return basics.get(0).printValue() + "\t" + acid.printValue();
	}

	@Override
	protected String toSmiles() {
		return getMolecule().toFormat("smiles");
	}

	public boolean hasLocant(Locant loc) {
		return false;
	}

	public boolean hasAtom(String atomSymbol) {
		return false;
	}
}
