/* Stand-in for the maker's toolkit class beldetia.formats.MFileFormatUtil: creates export modules by format name. Not the maker's code. */
package beldetia.formats;

import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;

public class MFileFormatUtil {
    public static MolExportModule createExportModule(String format) throws MolExportException {
        String f = format.toLowerCase();
        if (!f.startsWith("smiles") && !f.startsWith("cxsmiles")) {
            throw new MolExportException("Unsupported export format: " + format);
        }
        return new MolExportModule(format);
    }
}
