package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.common.util.IntVector;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SaltEnding;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Suffix;

/**
 * Performs refactoring task to move the locants of structures to their
 * suffixes using the numbering of the input name.
 */
public class NumberingChecker implements Refactoring<Structure> {

	/**
	 * Checks the numbering.
	 * 
	 * @param struc The first structure of the tree.
	 */
	@Override
	public boolean checkTree(Structure struc) {

		if(struc == null) return false;

		boolean changed = false;

		// Only one leading empty suffix is dropped here; canReplaceLocant removes any further
		// ones.
		if(struc.suffixCount() > 0 && struc.getSuffix(0).getValue().equals("")) {
			struc.removeSuffix(0);
			changed = true;
		}

		if(struc.getLocantInParent() != null && canReplaceLocant(struc)) {

			// A top-level structure has nowhere else to carry its locant, so it always goes to the
			// first suffix.
			if(struc.getParent() == null) {
				LocantList locant = struc.getLocantInParent();
				struc.getSuffix(0).setLocant(locant);
				struc.setLocantInParent((LocantList) null);
				changed = true;
			} else if(struc.isSpaceSeparated() && struc.getSuffix(0).getType() != Suffix.RADICAL) {
				LocantList locant = struc.getLocantInParent();
				struc.getSuffix(0).setLocant(locant);
				struc.setLocantInParent((LocantList) null);
				changed = true;
			}
		}
		// check structure derivated suffixes
		changed |= searchLocantsForStructureDerivatedSuffixes(struc);

		// Only space-separated substituents are descended into; others keep their locants.
		for(int i = 0; i < struc.substituentCount(); i++)
			if(struc.getSubstituent(i).isSpaceSeparated())
				changed |= checkTree(struc.getSubstituent(i));

		return changed;
	}

	/**
	 * Removes leading empty suffixes and tells whether the locant of the
	 * structure can be moved to its first suffix.
	 * 
	 * @param struc The structure which suffixes to check.
	 */
	private static boolean canReplaceLocant(Structure struc) {

		// Has side effects: empty leading suffixes are removed even when false is returned.
		while(struc.suffixCount() > 0 && struc.getSuffix(0).getValue().length() == 0)
			struc.removeSuffix(0);

		Suffix suff = !struc.getSuffixList().isEmpty() ? struc.getSuffix(0) : null;
		Suffix suff2 = struc.getSuffixList().size() > 1 ? struc.getSuffix(1) : null;

		// The locant count must equal the suffix multiplicity, e.g. two locants for a multiplicity
		// of 2.
		return (!struc.getSuffixList().isEmpty() &&
				!suff.hasLocant() &&
				suff.getMultiplicity() == struc.getLocantInParent().size() &&
				!suff.getValue().equals("[O-]") &&
				suff.getValue().indexOf("+") < 0 &&
				suff.getType() != Suffix.SALT &&
				!(suff.getType() == Suffix.RADICAL &&
				suff2 instanceof SaltEnding));
	}

	/**
	 * Search a Structure for Suffixes that are derivated from substituents
	 * and remove the radical suffix.
	 * 
	 * @param struc The structure that will be searched.
	 */
	static boolean searchLocantsForStructureDerivatedSuffixes(Structure struc) {

		int index = struc.getFirstRadicalSuffixIndex();
		if(index < 0) return false;
		Suffix radical = struc.getSuffix(index);
		if(!radical.hasLocant()) return false;

		IntVector strucDerivedSuffixes = new IntVector();
		for(int i = 0; i < struc.suffixCount(); i++) {
			if(struc.getSuffix(i).getStructure() != null)
				strucDerivedSuffixes.add(i);
		}

		// Locants are handed out by position, so they must match the structure-derived suffixes
		// one to one; otherwise nothing changes.
		if(radical.getLocant().size() == strucDerivedSuffixes.size()) {

			for(int i = 0; i < strucDerivedSuffixes.size(); i++)
				struc.getSuffix(strucDerivedSuffixes.get(i)).addLocant(radical.getLocant().getLocant(i));

			struc.removeSuffix(radical);
			return true;
		}

		return false;
	}
}
