package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;

import java.util.ArrayList;

/**
 * Pulls plain substituents under the space separated ligand that comes right before them.
 */
public class SpaceSeparatedLigandChecker implements Refactoring<Structure> {
    /**
     * Moves substituents following a space separated, non-root substituent under it,
     * and lifts such substituents to the parent of the root if there is one.
     *
     * @return true if the tree was changed
     */
    public boolean checkTree(Structure root) {

        if (root == null) {
            return false;
        }

        boolean changed = false;

        int i = 0;

        ArrayList<Structure> substList = new ArrayList<Structure>();
        // The index does not advance after a move, because the next sibling has slid into position
        // i+1. The loop stops once the remaining pair is no longer a match.
        while (i < root.substituentCount() - 1) {
            Structure struc = root.getSubstituent(i);
            Structure struc2 = root.getSubstituent(i + 1);
            if (struc.isSpaceSeparated() && !struc.isRoot() && !struc2.isSpaceSeparated()) {
                root.removeSubstituent(struc2);
                struc.addSubstituent(struc2);

                // A ligand can absorb several siblings; it is recorded only once so it is lifted
                // only once.
                if (!substList.contains(struc)) {
                    substList.add(struc);
                }
                changed = true;

            } else {
                i++;
            }
        }

        // Without a parent the gathered ligands stay under root.
        if (root.getParent() != null) {
            for (int j = 0; j < substList.size(); j++) {
                Structure s = substList.get(j);
                root.removeSubstituent(s);
                root.getParent().addSubstituent(s);

                changed = true;
            }
        }

        // recurse into a single space separated substituent
        if (root.substituentCount() == 1 && root.getSubstituent(0).isSpaceSeparated()) {
            // A non-short-circuit OR is used, so the recursion runs even when something has
            // already changed.
            changed = changed | checkTree(root.getSubstituent(0));
        }


        return changed;
    }


}
