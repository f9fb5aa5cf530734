/*
 * At the root only, a name starting with "disulfid" with exactly one ligand gets a clone of that
 * ligand added, so it appears twice; once there are two, later calls change nothing.
 */
package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;

public class DisulfideChecker implements Refactoring<Structure> {

    @Override
    public boolean checkTree(Structure root) {
        if (root.getName() != null) {
            if (root.getName().startsWith("disulfid") && root.substituentCount() == 1) {
                Structure cloneLigand = root.getSubstituent(0).cloneStructure();
                root.addSubstituent(cloneLigand);
                return true;
            }
        }
        return false;
    }

}
