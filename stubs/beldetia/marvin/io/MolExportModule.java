/*
 * Stand-in for the maker's toolkit class beldetia.marvin.io.MolExportModule: writes a molecule in
 * one format (here SMILES or CXSMILES, with options after a colon). Not the maker's code.
 */
package beldetia.marvin.io;

import beldetia.struc.Molecule;

public class MolExportModule {
    private final String format;

    public MolExportModule(String format) {
        this.format = format;
    }

    /** @return the molecule as a String in this module's format, ending with a newline */
    public Object convert(Molecule m) throws MolExportException {
        return m.exportToFormat(format) + "\n";
    }
}
