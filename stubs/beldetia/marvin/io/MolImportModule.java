/*
 * Stand-in for the maker's toolkit class beldetia.marvin.io.MolImportModule: the base of an import
 * format. The host opens the input with initMolImport, passes the options after the format name to
 * setOptions, and reads molecules with createMol and readMol. Not the maker's code.
 */
package beldetia.marvin.io;

import beldetia.formats.MolInputStream;
import beldetia.struc.Molecule;

import java.io.IOException;

public abstract class MolImportModule {
    public abstract void initMolImport(MolInputStream is) throws IOException;

    /** Options of the format, the text after the colon of "format:options". */
    public void setOptions(String opts) {
    }

    public abstract Molecule createMol();

    /** Reads the next molecule into m; false at the end of the input. */
    public abstract boolean readMol(Molecule m) throws IOException;
}
