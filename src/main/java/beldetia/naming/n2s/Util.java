package beldetia.naming.n2s;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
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
}
