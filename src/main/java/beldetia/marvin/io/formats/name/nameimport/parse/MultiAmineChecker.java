package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Amine;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SimpleStructure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;

/**
 * Polyalkylene polyamines, as "diethylenetriamine": an amine with n+1 nitrogens whose n
 * substituents are the same unlocated alkylene is the chain N(CCN)n, not n+1 amino groups on one
 * alkylene. The chain becomes the amine's only substituent and the amine adds no nitrogen of its
 * own.
 */
public class MultiAmineChecker implements Refactoring<Structure> {
    @Override
    public boolean checkTree(Structure root) {
        // Children are checked first, and their changes are reported even when this node is left
        // as is.
        boolean changed = false;
        for (int i = 0; i < root.substituentCount(); i++) {
            changed |= checkTree(root.getSubstituent(i));
        }
        if (!(root instanceof Amine)) {
            return changed;
        }
        Amine amine = (Amine) root;
        int n = root.substituentCount();
        // Example: "diethylenetriamine" has two substituents and multiplicity 3, so n = 2.
        if (n < 2 || amine.getMultiplicity() != n + 1) {
            return changed;
        }
        String chain = null;
        for (Structure s : root.getSubstituentList()) {
            if (!(s instanceof SimpleStructure) || s.hasLocant() || s.substituentCount() > 0
                    || s.suffixCount() != 1 || !s.getSuffix(0).getName().startsWith("ylen")) {
                // One non-matching substituent leaves the whole amine unchanged.
                return changed;
            }
            String value = ((SimpleStructure) s).getValue();
            if (!Util.isCharbonChain(value) || (chain != null && !chain.equals(value))) {
                return changed;
            }
            chain = value;
        }
        String nitrogen = amine.getValue();
        StringBuilder smiles = new StringBuilder(nitrogen);
        // If the nitrogen is "N" and the chain is "CC", n = 2 gives "NCCNCCN".
        for (int i = 0; i < n; i++) {
            smiles.append(chain).append(nitrogen);
        }
        root.clearSubstituentList();
        root.addSubstituent(new SimpleStructure(smiles.toString(), root.getName()));
        // The chain already holds every nitrogen, so the amine's own value is emptied.
        amine.setValue("");
        return true;
    }
}
