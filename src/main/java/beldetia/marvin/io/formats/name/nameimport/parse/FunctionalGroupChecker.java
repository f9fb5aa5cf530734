/*
 * Walks the tree looking for an unlocanted amide that has one ligand, sits below a parent and
 * passes areLigandsValid. It inverts that pair: the ligand takes the amide's place in the parent
 * and the amide becomes its child. Ester nodes and everything below them are skipped, and a
 * swapped node is not descended into.
 */
package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Ester;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SimpleStructure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;

public class FunctionalGroupChecker implements Refactoring<Structure> {

    @Override
    public boolean checkTree(Structure root) {
        // Between amides and esters we do different things:
        // - For amides, we invert hierarchy.
        // - For esters we do nothing.
        if (root != null && root.getParent() != null && isAmide(root) && root.substituentCount() == 1 && !root.hasLocant()) {
            if (!areLigandsValid(root)) {
                return false;
            }
            Structure ligand = root.getSubstituent(0);
            Structure parent = root.getParent();
            // Recording the index before removal lets the ligand go back into the same slot,
            // keeping sibling order.
            root.removeSubstituent(0);
            int index = parent.indexOf(root);
            parent.removeSubstituent(root);
            parent.addSubstituent(index, ligand);
            ligand.addSubstituent(root);
            if (root.hasConnectionPoint()) {
                root.dropConnectionPoint();
            }
            return true;
        }
        boolean changed = false;
        if (root != null && !isEster(root)) {
            // Don't check children of esters
            for (int i = 0; i < root.substituentCount(); i++) {
                // After a swap at child i, slot i holds the former ligand and the loop moves on to
                // i+1, so the inverted pair is not checked again in this pass.
                changed |= checkTree(root.getSubstituent(i));
            }
        } else {
            return false;
        }
        return changed;
    }

    private boolean areLigandsValid(Structure struc) {
        Structure ligand = struc.getSubstituent(0);
        Structure parent = struc.getParent();
        // Requires the parent to carry more than one locant, e.g. 1,4, with the first being a
        // SimpleLocant, and the ligand to carry none.
        boolean hasMultiNumbering = parent.hasLocant() && parent.getLocantInParent().size() > 1;
        return hasMultiNumbering && !ligand.hasLocant() && (!parent.hasLocant() || parent.getLocantInParent().getLocant(0) instanceof SimpleLocant);
    }

    private boolean isAmide(Structure struc) {
        String name = struc.getName();
        return struc instanceof SimpleStructure && name != null && name.contains("amid") && !name.contains("amido");
    }

    private boolean isEster(Structure struc) {
        return struc instanceof Ester || (struc.getName() != null && struc.getName().contains("ester"));
    }

}
