/* Stand-in for the maker's toolkit class beldetia.marvin.io.formats.smiles.CxsmilesImport: reads CXSMILES through CDK. Not the maker's code. */
package beldetia.marvin.io.formats.smiles;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.IOException;

public class CxsmilesImport {
    public Molecule createMol() {
        return new Molecule();
    }

    /** Reads the CXSMILES line into m. */
    public void readMol(String line, Molecule m) throws IOException {
        m.fuse(MolImporter.importMol(line, "cxsmiles"));
    }
}
