package beldetia.naming.n2s;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Helpers of the name to structure package.
 */
public class Util {
    /** @return the property of the molecule, or null when it has none */
    public static String getProperty(Molecule m, String key) {
        return m.getProperty(key);
    }

    /** Reads a dictionary structure: SMILES or CXSMILES, or any format the importer recognises. */
    public static Molecule parseSmilesOrAny(String structure) throws MolFormatException {
        return MolImporter.importMol(structure);
    }

    public static Molecule newMolecule() {
        return new Molecule();
    }

    public static int getImplicitHcount(MolAtom a) {
        return a.getImplicitHcount();
    }

    public static boolean isAtom(MolAtom a, int atno) {
        return a != null && a.getAtno() == atno;
    }

    /** Lets the atom take the hydrogens its valence gives again. */
    public static void enableDefaultHydro(MolAtom a) {
        a.setValenceProp(-1);
    }

    /** Moves the bonds of remove to keep and takes remove out of the molecule. */
    public static void mergeAtoms(Molecule m, MolAtom keep, MolAtom remove) {
        for (MolAtom n : remove.getLigands()) {
            // Skipping keep avoids a bond from the atom to itself, and skipping atoms already
            // bound to keep avoids a second bond, so an existing bond's order wins.
            if (n != keep && !keep.isBoundTo(n)) {
                m.add(new MolBond(keep, n, remove.getBondTo(n).getType()));
            }
        }
        // Removed only after the loop, which still reads the ligands and bond types of remove.
        m.removeAtom(remove);
    }
}
