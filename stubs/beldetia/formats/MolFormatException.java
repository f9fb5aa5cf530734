/* Stand-in for the maker's toolkit class beldetia.formats.MolFormatException: input that is not a valid molecule. Not the maker's code. */
package beldetia.formats;

import java.io.IOException;

public class MolFormatException extends IOException {
    public MolFormatException(String message) {
        super(message);
    }

    public MolFormatException(String message, Throwable cause) {
        super(message, cause);
    }

    public MolFormatException(Throwable cause) {
        super(cause);
    }
}
