/*
 * Folds a space-separated acetate name into its alcohol. When the root is named "alcohol", its
 * first ligand is space-separated and its last ligand is an AcetateGroup with no ligands of its
 * own, the root takes that group's name and value and the group is removed. Returns true only
 * after that rewrite, and nothing below the root is visited.
 */
package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.parse.data.AcetateGroup;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SimpleStructure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Suffix;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SuffixFactory;

public class AlcoholAcetateChecker implements Refactoring<Structure> {
    static final Suffix acetate;

    @Override
    public boolean checkTree(Structure root) {
        if (!"alcohol".equals(root.getName())) {
            return false;
        }
        // At least two ligands are needed: the space-separated first part and the trailing
        // acetate.
        if (root.substituentCount() < 2 || !root.getSubstituent(0).isSpaceSeparated()) {
            return false;
        }
        Structure acetGroup = root.getSubstituent(root.substituentCount() - 1);
        if (!(acetGroup instanceof AcetateGroup) || acetGroup.substituentCount() != 0) {
            return false;
        }
        ((SimpleStructure) root).setName(acetGroup.getName());
        ((SimpleStructure) root).setValue(((AcetateGroup) acetGroup).getValue());
        root.removeSubstituent(acetGroup);
        return true;
    }

    static {
        acetate = SuffixFactory.createSuffix("[O-]C(=O)C |$1;4;;2$|{SpaceAttach: 1}", "acetate", new LocantList(), 1, Suffix.ACETATE);
    }
}
