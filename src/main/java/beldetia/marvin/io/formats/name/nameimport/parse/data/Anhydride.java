/*
 * Builds an anhydride molecule from its acid substituent. A single acid of multiplicity 2 has its
 * two HYDROXY-aliased oxygens joined into one bridging oxygen. An acid without a suffix, or of
 * multiplicity 1, is duplicated when one hydroxy is marked, then joined the same way. More than
 * two substituents under an "acetic" name are doubled before the normal processing.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;

public class Anhydride extends SimpleStructure {

	public Anhydride(String value, String name) {
		super(value, name);
	}

	/**
	 * Builds the anhydride from the acid substituents.
	 */
	@Override
    protected void preProcess() {
		if (substituentCount() == 1) {
			int acidCount = getAcidMultiplicity(getSubstituent(0));
			if (acidCount == 2) {
				super.preProcess();
				molecule = getSubstituent(0).getMolecule();
				mergeHydroxyGroups();
				postProcess();
			} else if (acidCount > 1) {
				super.preProcess();
			} else {
				super.preProcess();
				molecule = getSubstituent(0).getMolecule();

				int hydroxyCount = markHydroxy(molecule);
				if (hydroxyCount == 1) {
					// The clone gives the second copy separate atoms, so two hydroxy oxygens exist
					// to merge.
					Molecule clone = molecule.cloneMolecule();
					molecule.fuse(clone);
				}

				mergeHydroxyGroups();
				postProcess();
			}
		}
		else if (substituentCount()>2 && getName().contains("acetic")) {
			// The count is fixed before the loop, so the clones added are not cloned again; 3
			// substituents become 6.
			int subCount = substituentCount();
			for (int i=0; i<subCount; i++) {
				addSubstituent(getSubstituent(i).cloneStructure());
			}
			super.preProcess();
		}
		else {
			super.preProcess();
		}
	}

	/**
	 * @param struc Acid Structure
	 * @return multiplicity of acid
	 */
	private int getAcidMultiplicity(Structure struc) {
		// Takes the first ACID suffix's multiplicity; -1 means no acid suffix.
		for (int i=0; i<struc.suffixCount(); i++) {
			Suffix suffix = struc.getSuffix(i);
			if (suffix.getType() == Suffix.ACID) {
				return suffix.getMultiplicity();
			}
		}
		return -1;
	}

	/**
	 * Removes the duplicate hydroxy groups from the paired structures.
	 */
	private void mergeHydroxyGroups() {
		ArrayList<MolAtom> hydroxy = new ArrayList<MolAtom>();
		for (int i=0; i<molecule.getAtomCount(); i++) {
			String alias = molecule.getAtom(i).getAliasstr();
			if (alias != null && alias.equals("HYDROXY")) {
				hydroxy.add(molecule.getAtom(i));
			}
		}
		if (hydroxy.size() < 2) {
			return;
		}
		// Keeps the first hydroxy O, bonds it to the atom on the second one's first bond, then
		// removes that second O, leaving one oxygen bridging both acyl groups.
		MolAtom oxy = hydroxy.get(0);
		MolAtom toRemove = hydroxy.get(1);
		MolAtom neighbour = toRemove.getBond(0).getOtherAtom(toRemove);
		molecule.add(new MolBond(oxy, neighbour));
		molecule.removeAtom(toRemove);
	}
	
	
	/**
	 * Removes the first acid suffix of the structure and returns its multiplicity
	 * @param struc structure holding the acid suffix
	 * @return multiplicity of the acid
	 */
	private int removeAcidAndGetMul(Structure struc) {	
		for (int i=0;i<struc.suffixCount();i++) {
			Suffix suffix = struc.getSuffix(i);
			if (suffix.getType() == Suffix.ACID) {
				int multiplicity = suffix.getMultiplicity();
				struc.removeSuffix(i);
				return multiplicity;
			}
		}
		return -1;
	}

}
