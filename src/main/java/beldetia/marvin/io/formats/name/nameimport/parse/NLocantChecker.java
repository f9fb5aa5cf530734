package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.NameImportException;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AtomLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AzaLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.StereoNumber;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SimpleStructure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;

import java.util.HashMap;

/**
 * Performs refactorings for n-locants.
 */
public class NLocantChecker implements Refactoring<Structure> {

	/**
	 * Check the structure tree for n-locants.
	 * 
	 * @param struc The tree to check.
	 */
	@Override
	public boolean checkTree(Structure struc) {

		if (struc == null)
			return false;
		boolean changed = false;

		// Order matters: ligands are first gathered onto linkages, then moved between levels,
		// before atom and stereo locants are checked against the resulting tree.
		changed |= addLigandToAmineChild(struc);
		changed |= addLigandToAmineParent(struc);
		changed |= removeLigandFromAmin(struc);
		changed |= replaceAtomLocants(struc);

		changed |= replaceStereoLocant(struc);

		return changed;
	}

	/**
	 * If there is an aza-locant describing a N-linkage, search for existing
	 * (e.g. is substituent to the structure) N-linkages and assign the ligand to
	 * that. If no N-linkage belongs to the nitrogen number of the aza-locant,
	 * assign the ligand to the first linkage.
	 * 
	 * @param struc The structure which substituents to check.
	 */
	private static boolean addLigandToAmineChild(Structure struc) {

		boolean changed = false;
		// if structure is amine salt, do nothing
		if (ParserUtil.isAmide(struc) || ParserUtil.isBenzAmide(struc))
			return changed;

		HashMap<Integer, Structure> amines = new HashMap<Integer, Structure>();
		int firstIndex = -1;
		// search for existing linkages
		for (int i = 0; i < struc.substituentCount(); i++) {

			Structure s = struc.getSubstituent(i);
			Locant loc = s.getLocantInParent() != null ? s.getLocantInParent().getLocant(0) : null;
			// if substituent is n-linkage, store it
			if (ParserUtil.isAmide(s) || ParserUtil.isBenzAmide(s)) {

				// Without a locant the current map size is used as key, so unlocated linkages get
				// keys 0, 1, 2 in order of appearance; a later locant with the same value replaces
				// the map entry.
				Integer index = s.getLocantInParent() == null ? amines.size()
						: s.getLocantInParent().getLocant(0).getValue();
				amines.put(index, s);
				if (firstIndex < 0)
					firstIndex = index;
			} else if (loc instanceof AzaLocant && !amines.isEmpty()) {

				// if 'aza'-linkage is found and there are existing
				// linkages, get the index of the 'aza'-linkage
				// get the related linkage structure for the aza-linkage
				Integer azaIndex = loc.getParent();
				Structure amine = amines.get(azaIndex);
				if (amine == null)
					amine = amines.get(firstIndex);
				if (amine != null) {

					struc.removeSubstituent(i);
					amine.addSubstituent(s);
					// The substituent at i was removed, so stepping back keeps the next one from
					// being skipped.
					i -= 1;
					changed = true;
				}
			}
		}
		return changed;
	}

	/**
	 * If the current structures parent is a n-linkage, assign the aza-locant
	 * ligands to that.
	 * 
	 * @param struc The structure which substituents to check.
	 */
	private static boolean addLigandToAmineParent(Structure struc) {

		boolean changed = false;

		if (struc.isRoot || !ParserUtil.isAmide(struc.getParent()) || ParserUtil.isAmide(struc)) {
			// look for aza-/'n-' locants in subtree of struc
			for (int i = 0; i < struc.substituentCount(); i++) {
				Structure s = struc.getSubstituent(i);
				changed |= addLigandToAmineParent(s);
			}
		} else {
			// struc is not a root, his parent is n-linkage and he is not a n-linkage
			for (int i = 0; i < struc.substituentCount();) {
				// search for aza-locant
				Structure s = struc.getSubstituent(i);
				if (s.getLocantInParent() != null && s.getLocantInParent().getLocant(0) instanceof AzaLocant) {
					// add it to current structures parent
					struc.removeSubstituent(i);
					struc.getParent().addSubstituent(s);
					changed = true;
				} else
					i++;
				// The recursion runs on s even after it moved to the parent, so its own subtree is
				// still checked.
				changed |= addLigandToAmineParent(s);
			}
		}

		return changed;
	}

	/**
	 * Check if the structure is an linkage that has the same name as a
	 * substituent (like in N,N-dimethyl-1-naphthylamine, which is not valid).
	 * Otherwise located substituents without aza-locant are moved to the
	 * first substituent of the linkage.
	 * 
	 * @param struc The structure to check.
	 */
	private static boolean removeLigandFromAmin(Structure struc) {

		String name = struc instanceof SimpleStructure ? struc.getName() : null;
		boolean changed = false;

		if (ParserUtil.isAmide(struc, false) && struc.substituentCount() > 0
				&& (name == null || (name.indexOf("acet") < 0 && name.indexOf("acryl") < 0))) {

			// Index 0 is the target that receives the moved substituents, so the loop starts at 1.
			Structure parent = struc.getSubstituent(0);

			for (int i = 1; i < struc.substituentCount(); i++) {

				Structure s = struc.getSubstituent(i);
				// Locants that struc itself carries belong to struc and are not moved.
				if (s.hasLocant() && struc.hasLocant(s.getLocantInParent().getLocant(0)))
					continue;

				// A located substituent equal to the first one (other than a phenyl) makes the
				// whole name invalid here, so nothing further is moved; moves already made stay
				// and are reported.
				if (ParserUtil.isSameStructure(parent, s) && !isPhenyl(s))
					return changed;

				if (s.hasLocant()
						&& !(s.getLocantInParent().getLocant(0) instanceof AzaLocant)) {
					// Removing at i and decrementing keeps the loop on the element that shifted
					// into slot i.
					struc.removeSubstituent(i--);
					parent.addSubstituent(s);
					// If parent still has no substituents afterwards, the decrement is undone.
					if (parent.substituentCount() == 0)
						i++;
					changed = true;
				}
			}
		}

		return changed;
	}

	/**
	 * @param struc The structure to check.
	 */
	private static boolean isPhenyl(Structure struc) {

		if (!(struc instanceof SimpleStructure))
			return false;

		return struc.getName().equals("phen");
	}

	/**
	 * Moves substituents whose atom locant is not an atom of their parent
	 * up to the parent's parent.
	 * 
	 * @param struc The structure which locants to replace.
	 */
	private static boolean replaceAtomLocants(Structure struc) {

		boolean changed = false;
		boolean hasAtomLocant = true;
		if (struc == null || struc.getParent() == null || struc.getLocantInParent() == null
				|| !(struc.getLocantInParent().getLocant(0) instanceof AtomLocant)
				|| struc.getLocantInParent().getLocant(0) instanceof AzaLocant) {
			hasAtomLocant = false;
		}

		AtomLocant loc = hasAtomLocant ? (AtomLocant) struc.getLocantInParent().getLocant(0) : null;
		Structure parentStruc = hasAtomLocant ? struc.getParent() : null;
		Structure parent = hasAtomLocant ? struc.getParent().getParent() : null;

		// The locant names an atom the parent lacks, so the substituent is lifted one level; its
		// subtree is not visited in this pass.
		if (hasAtomLocant && parent != null && !parentStruc.hasAtom(loc.toString())) {
			parentStruc.removeSubstituent(struc);
			parent.addSubstituent(struc);
			changed = true;
		} else if (hasAtomLocant && parent == null && !parentStruc.hasAtom(loc.getAtomSymbol(), true))
			throw new NameImportException("Invalid numbering: " + loc.toString());
		else {
			for (int i = 0; i < struc.substituentCount(); i++)
				changed |= replaceAtomLocants(struc.getSubstituent(i));
		}

		return changed;
	}

	/**
	 * Moves stereo locants with aza-locants of a non-amide structure to its
	 * parent if the parent is an amide.
	 * 
	 * @param struc The structure which stereo locants to check.
	 */
	private static boolean replaceStereoLocant(Structure struc) {

		boolean changed = false;
		for (int i = 0; i < struc.getStereoLocants().size(); i++) {

			StereoNumber sn = (StereoNumber) struc.getStereoLocants().getLocant(i);
			if((sn.getLocant() instanceof AzaLocant)
					&& !ParserUtil.isAmide(struc)
					&& ParserUtil.isAmide(struc.getParent())) {
				struc.getParent().addStereoLocant(sn);
				// Removing at i and decrementing keeps the next stereo locant from being skipped.
				struc.getStereoLocants().removeLocant(i--);
				changed = true;
			}
		}

		for(int i = 0; i < struc.substituentCount(); i++)
			changed |= replaceStereoLocant(struc.getSubstituent(i));

		return changed;
	}
}
