/*
 * Rewrites an acid tree when a locant-free substituent is named exactly "peroxy". The acid's
 * SMILES, or every ACID suffix when the root is not a simple acid, gets its first non-carbonyl O
 * doubled. The peroxy node is then removed, and its substituents are moved up to root. Only the
 * first such substituent is handled per call, and the return value reports whether anything
 * changed.
 */
package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SimpleStructure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Suffix;

public class PeroxyChecker implements Refactoring<Structure> {

    @Override
    public boolean checkTree(Structure root) {
        boolean changed = false;
        if (Util.isAcid(root)) {
            // The count is read once. This holds because the loop breaks right after the
            // substituent list is modified.
            int scount = root.substituentCount();
            for (int i = 0; i < scount; i++) {
                Structure s = root.getSubstituent(i);
                if (!s.hasLocant()) {
                    if (isPeroxy(s)) {
                        addPeroxyToAcid(root);
                        // The peroxy node's children are attached to root before the node is
                        // removed, so they stay in the tree.
                        root.addSubstituent(s.getSubstituentList());
                        root.removeSubstituent(i);
                        changed = true;
                        break;
                    }
                }
            }
        }
        return changed;
    }

    private static boolean isPeroxy(Structure struc) {
        return "peroxy".equals(struc.getName());
    }

    /**
     * A SimpleStructure with "acid" in its name has its own value rewritten. Otherwise every
     * ACID-type suffix is rewritten.
     */
    private static void addPeroxyToAcid(Structure acid) {
        SimpleStructure ss = (acid instanceof SimpleStructure) ? (SimpleStructure) acid : null;
        if ((ss != null) && (ss.getName().indexOf("acid") > -1)) {
            ss.setValue(addPeroxy(ss.getValue()));
            return;
        } else {
            for (int i = 0; i < acid.suffixCount(); i++) {
                Suffix suff = acid.getSuffix(i);
                if (suff.getType() == Suffix.ACID) {
                    suff.setValue(addPeroxy(suff.getValue()));
                }
            }
        }
    }

    /**
     * Each "=O" is hidden behind a placeholder so that only a singly bonded O is doubled. For
     * example, "C(=O)O|" becomes "C(&&)O|", then "C(&&)OO|", then "C(=O)OO|".
     */
    private static String addPeroxy(String smi) {
        smi = smi.replace("=O", "&&");
        smi = smi.replaceFirst("O", "OO");
        return smi.replace("&&", "=O");
    }

}
