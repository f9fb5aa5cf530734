/*
 * Regroups ligands across the whole tree. At each node, an amine's locanted ligands whose first
 * locant the amine does not have are moved onto its first ligand. Next, ligands with an empty
 * value are dissolved into the node. Only then are the node's current children visited, so ligands
 * hoisted in are checked too. Returns true if any node changed.
 */
package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.lex.data.AzaLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Amine;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SimpleStructure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;

public class AmineChecker implements Refactoring<Structure> {
    @Override
    public boolean checkTree(Structure root) {
        boolean changed = false;
        changed |= checkAmine(root);
        changed |= checkLigands(root);
        for (int i = 0; i < root.substituentCount(); i++) {
            changed |= checkTree(root.getSubstituent(i));
        }
        return changed;
    }

    private static boolean checkAmine(Structure root) {
        if (!(root instanceof Amine) || root.substituentCount() == 0) {
            return false;
        }
        boolean changed = false;
        Structure ligand = root.getSubstituent(0);
        for (int i = 1; i < root.substituentCount(); i++) {
            Structure s = root.getSubstituent(i);
            LocantList list = s.getLocantInParent();
            // A ligand moves only if it has a locant, its first locant is not one the amine has
            // and is not an AzaLocant, and it is not a clone of the first ligand; index 0 is that
            // receiving ligand, so the scan starts at 1.
            if (s.hasLocant() && !root.hasLocant(list.getLocant(0)) && !(list.getLocant(0) instanceof AzaLocant) && !s.isCloneOf(ligand)) {
                root.removeSubstituent(i--);
                ligand.addSubstituent(s);
                changed  = true;
            }
        }
        return changed;
    }

    private static boolean checkLigands(Structure root) {
        if (root.substituentCount() == 0) {
            return false;
        }
        boolean changed = false;
        int dummies = 0;
        for (int i = 0; i < root.substituentCount(); i++) {
            SimpleStructure s = (root.getSubstituent(i) instanceof SimpleStructure) ? (SimpleStructure)root.getSubstituent(i) : null;
            // An empty value marks a placeholder ligand: its suffixes and ligands are re-attached
            // to this node at the placeholder's locant, or at a default locant when it has none.
            if (s != null && "".equals(s.getValue())) {
                Locant l = (s.hasLocant()) ? s.getLocantInParent().getLocant(0) : new SimpleLocant(1, 0);
                LocantList li = new LocantList();
                li.tryAddLocant(l);
                for (int j = 0; j < s.suffixCount(); j++) {
                    s.getSuffix(j).setLocant(li);
                    root.addSuffix(s.getSuffix(j));
                }
                for (int j = 0; j < s.substituentCount(); j++) {
                    s.getSubstituent(j).setLocantInParent(l);
                    root.addSubstituent(s.getSubstituent(j));
                }
                root.removeSubstituent(s);
                // Hoisted ligands are appended at the end and the loop re-reads the count, so a
                // hoisted placeholder is dissolved later in this same loop; i-- compensates for
                // the removal.
                i--; dummies++;
                changed = true;
            } else {
                dummies = 0;
            }
        }
        return changed;
    }
}
