/* Stand-in for the maker's toolkit class beldetia.marvin.io.MolExportException: an export failed. Not the maker's code. */
package beldetia.marvin.io;

public class MolExportException extends Exception {
    public MolExportException(String message) {
        super(message);
    }
}
