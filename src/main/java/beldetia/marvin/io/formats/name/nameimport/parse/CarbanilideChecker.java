/*
 * For a "carbanilide" root only, takes the first sulfo or thio ligand without a locant, removes
 * it, hoists its ligands to the root and sets atom 0 of the root's molecule to atomic number 16.
 */
package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;

import java.util.Iterator;

public class CarbanilideChecker implements Refactoring<Structure> {

    @Override
    public boolean checkTree(Structure root) {
        if (!root.is("carbanilide")) {
            return false;
        }
        Iterator<Structure> it = root.getSubstituentList().iterator();
        while (it.hasNext()) {
            Structure s = it.next();
            if (!(s.is("sulfo") || s.is("thio")) || s.getLocantInParent() != null) {
                continue;
            }
            // Merge the unlocanted sulfur prefix: its ligands move up and the first atom becomes sulfur
            it.remove();
            // Returning at once after this edit means the iterator is not used again once the list
            // has changed.
            root.getSubstituentList().addAll(s.getSubstituentList());
            root.getMolecule().getAtom(0).setAtno(16);
            return true;
        }
        return false;
    }

}
