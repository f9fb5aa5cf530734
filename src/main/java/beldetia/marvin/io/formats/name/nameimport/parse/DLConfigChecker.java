/*
 * Moves D/L stereo descriptors into amino acid configurations throughout the tree, children before
 * parents. A D/L descriptor on any other node makes the import fail with NameImportException.
 * Returns true if any descriptor moved.
 */
package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.NameImportException;
import beldetia.marvin.io.formats.name.nameimport.lex.data.StereoNumber;
import beldetia.marvin.io.formats.name.nameimport.parse.data.AminoAcid;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;

public class DLConfigChecker implements Refactoring<Structure> {

    @Override
    public boolean checkTree(Structure root) {
        if (root == null) {
            return false;
        }
        boolean changed = false;
        // Check children:
        for (int i = 0; i < root.substituentCount(); i++) {
            changed |= checkTree(root.getSubstituent(i));
        }
        // Check structure:
        for (int i = 0; i < root.getStereoLocants().size(); i++) {
            // Every stereo locant is cast to StereoNumber, so the list is expected to hold only
            // those.
            StereoNumber num = (StereoNumber)root.getStereoLocants().getLocant(i);
            if (num.isDLconfiguration()) {
                // D/L descriptors are only accepted on amino acids
                if (!(root instanceof AminoAcid)) {
                    throw new NameImportException("Invalid stereo descriptor: " + num);
                }
                ((AminoAcid)root).setConfiguration(num.getStereoData());
                // i-- rechecks the slot after removal, e.g. with [D, R] the D is removed at 0 and
                // R, now at 0, is checked next.
                root.getStereoLocants().removeLocant(i--);
                changed = true;
            }
        }
        return changed;
    }
}
