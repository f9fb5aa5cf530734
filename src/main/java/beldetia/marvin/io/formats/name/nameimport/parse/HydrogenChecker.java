/*
 * Moves hydrogen annotations to the ligand they belong to, in one of two modes fixed by the
 * constructor. Implicit mode works on the root only: if any hydro entry has a locant the root
 * lacks, all hydro entries move to the first ligand. Explicit mode walks the tree and moves each
 * "[H+]" ligand under the simple ligand just before it, when that one's value contains "-" after
 * its first character.
 */
package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SimpleStructure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;

public class HydrogenChecker implements Refactoring<Structure>{
    enum checkType {EXPLICIT, IMPLICIT};
    checkType type = checkType.IMPLICIT;
    public HydrogenChecker(boolean checkExplicitHydrogens) {
        this.type = (checkExplicitHydrogens) ? checkType.EXPLICIT : checkType.IMPLICIT;
    }

    @Override
    public boolean checkTree(Structure root) {
        if ( type == checkType.IMPLICIT) {
            return checkImplicitHydrogens(root);
        } else {
            return checkExplicitHydrogens(root);
        }
    }

    private boolean checkImplicitHydrogens(Structure root) {
        if (!needCheck(root))
            return false;
        boolean changed = false;
        // If a hydro locant is not found on the root, all hydros move to the first ligand
        Structure ligand = root.getSubstituent(0);
        // The whole hydro list moves, not just the unmatched entry: with hydros at 1 and 9 and no
        // position 9 on the root, both move, and the emptied list ends the loop.
        for (int i =0 ; i <root.getHydroList().size(); i++){
            Locant HLocant = root.getHydro(i).getLocant();
            if (HLocant != null && !root.hasLocant(HLocant)){
                while (!root.getHydroList().isEmpty()) {
                    ligand.addHydro(root.getHydro(0));
                    root.removeHydro(0);
                    changed = true;
                }
            }
        }
        return changed;
    }

    private boolean needCheck(Structure root) {
        return root != null && !root.getHydroList().isEmpty() && root.substituentCount() > 0;
    }
    
    private boolean checkExplicitHydrogens(Structure root){
        if (root instanceof SimpleStructure && ((SimpleStructure)root).getValue().indexOf("-") > 0) {
            return false;
        }
        boolean changed = false;
        // Check children:
        for (int i = 0; i < root.substituentCount(); i++) {
            changed |= checkExplicitHydrogens(root.getSubstituent(i));
            SimpleStructure s = (root.getSubstituent(i) instanceof SimpleStructure) ? (SimpleStructure)root.getSubstituent(i) : null;
            SimpleStructure sbefore = (i > 0 && root.getSubstituent(i-1) instanceof SimpleStructure) ? (SimpleStructure)root.getSubstituent(i-1) : null;
            // E.g. "[O-]" has "-" at index 3, so a following "[H+]" goes under it.
            if (s != null && s.getValue().equals("[H+]") && sbefore != null && sbefore.getValue().indexOf("-") > 0) {
                sbefore.addSubstituent(s);
                root.removeSubstituent(i);
                // i-- lets the next sibling, now in this slot, be paired with the same preceding
                // ligand, so consecutive "[H+]" ligands all move under it.
                i--;
                changed = true;
            }
        }
        return changed;
    }

}
