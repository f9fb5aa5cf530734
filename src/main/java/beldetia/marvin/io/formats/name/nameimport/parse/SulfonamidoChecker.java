/*
 * Gives the main root a nitrogen locant when the second root is a sulfonamido group and some root
 * substituent lacks a nitrogen locant.
 */
package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.lex.data.AzaLocant;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;

public class SulfonamidoChecker implements Refactoring<IUPACParserCore.NodeSet> {

    public boolean checkTree(IUPACParserCore.NodeSet nodes) {
        int subCount = nodes.getRoot().substituentCount();

        // Nothing changes when the second root is not sulfonamido or is the root itself, or when
        // the root already has a locant or has no substituents.
        if (!isSulfonAmido(nodes.getSecondRoot()) || nodes.getRoot() == nodes.getSecondRoot() ||
                subCount == 0 || nodes.getRoot().hasLocant()) {
            return false;
        }
        boolean needToChange = false;
        for (int i = 0; i < subCount && !needToChange; i++) {
            Structure s = nodes.getRoot().getSubstituent(i);
            // One substituent without a locant, or whose first locant is not an AzaLocant, is
            // enough to stop the scan.
            if (!s.hasLocant() || !(s.getLocantInParent().getLocant(0) instanceof AzaLocant)) {
                needToChange = true;
            }
        }

        if (needToChange) {
            nodes.getRoot().setLocantInParent(new AzaLocant("N"));
        }

        return needToChange;
    }

    private static boolean isSulfonAmido(Structure struc) {
        return struc != null && "sulfonamido".equals(struc.getName());
    }

}
