/*
 * Works at the root only, and only when the root is a SimpleStructure whose value consists solely
 * of C characters, whose first non-empty suffix name is "oic acid", and whose first ligand
 * Util.canBeBasic accepts. In that case the other ligands without a Greek-letter locant are moved
 * under that first ligand. Returns true only when the move ran.
 */
package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SimpleStructure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;

public class CarbonicAcidChecker implements Refactoring<Structure> {

    @Override
    public boolean checkTree(Structure root) {
        // Two ligands are required: the candidate basic structure and at least one to move.
        if(root == null || root.substituentCount() < 2)
            return false;
        if(isCarbonAcid(root)) {
            Structure possibleBasic = root.getSubstituent(0);
            Structure nextLignad = (root.substituentCount()>1)?root.getSubstituent(1):null;
            if(!Util.canBeBasic(possibleBasic, nextLignad)) {
                return false;
            }
            replaceLigands(root);
            return true;
        }
        return false;
    }
    
    private boolean isCarbonAcid(Structure struc) {
        if(!(struc instanceof SimpleStructure) || struc.suffixCount() == 0 )
            return false;
        String smi = ((SimpleStructure) struc).getValue();
        // Removing every C must leave nothing, e.g. "CCC" passes while "CCO" leaves "O" and fails.
        if (smi == null || !smi.replace("C", "").equals("")) { 
            return false;
        }
        // The first suffix name is used unless it is empty; then the first later non-empty name
        // replaces it.
        String suffix = struc.getSuffix(0).getName();
        for(int i = 1; i < struc.suffixCount() && (suffix == null || suffix.length() == 0); i++){
            suffix = struc.getSuffix(i).getName();
            if(suffix != null && suffix.length() > 0)
                break;
        }
        return suffix != null && suffix.trim().equals("oic acid");
    }
    private void replaceLigands(Structure root){
        Structure newBasic = root.getSubstituent(0);
        for(int i = 1; i < root.substituentCount(); i++){
            Structure ligand = root.getSubstituent(i);
            // Unlocanted ligands and those whose first locant is not a Greek letter move; i--
            // keeps the index on the ligand that shifted into this slot.
            if(!ligand.hasLocant() || (!ligand.getLocantInParent().getLocant(0).isGreekLetter())){
                newBasic.addSubstituent(ligand);
                root.removeSubstituent(ligand);
                i--;
            }
        }
    }

}
