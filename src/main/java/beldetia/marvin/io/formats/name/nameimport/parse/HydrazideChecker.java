/*
 * Walks the tree children first and, in each node's suffixes, merges a "hydrazid..." suffix into
 * an earlier "oic acid" suffix of equal multiplicity. The acid suffix takes its value and name,
 * and the hydrazide suffix is removed.
 */
package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Suffix;

public class HydrazideChecker implements Refactoring<Structure> {

    @Override
    public boolean checkTree(Structure root) {
        boolean changed = false;
        for (int i = 0; i < root.substituentCount(); i++) {
            changed |= checkTree(root.getSubstituent(i));
        }
        Suffix oicAcid = null;
        for (int i = 0; i < root.suffixCount(); i++) {
            Suffix s = root.getSuffix(i);
            if (s.getName() == null) {
                continue;
            }
            if (s.getName().equals("oic acid")) {
                // A later "oic acid" replaces an earlier one, so the nearest preceding one is
                // used.
                oicAcid = s;
            } else if (s.getName().startsWith("hydrazid") && oicAcid != null && s.getMultiplicity() == oicAcid.getMultiplicity()) {
                oicAcid.setValue(s.getValue());
                oicAcid.setName(s.getName());
                root.removeSuffix(i);
                changed = true;
                // Only one merge happens per node.
                break;
            }
        }
        return changed;
    }
}
