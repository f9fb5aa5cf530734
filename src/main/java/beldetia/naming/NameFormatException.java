package beldetia.naming;

import beldetia.formats.MolFormatException;
import beldetia.naming.n2s.lex.data.Token;

public class NameFormatException extends MolFormatException {

    Token[] tokens;

    private static final String SST_KEY = "beldetia.naming.showStackTraces";

    private static boolean showStackTraces;
    static {
        // Stack traces are on when the variable or property is present at all, whatever its value,
        // so an empty value also enables them; the flag is read once at class load.
        if(System.getenv(SST_KEY) != null) {
            showStackTraces = true;
        } else if(System.getProperty(SST_KEY) != null) {
            showStackTraces = true;
        } else {
            showStackTraces = false;
        }
    }

    public NameFormatException( String message ) {
        super( message );
    }

    public NameFormatException (Throwable cause) {
        super (cause);
    }

    public NameFormatException (String message, Throwable cause) {
        super (message, cause);
    }

    /**
     * Skips filling in the stack trace unless stack traces are enabled
     * by the environment variable or system property {@value #SST_KEY}.
     */
    @Override
    public Throwable fillInStackTrace () {
        // Returning this without filling keeps the exception cheap when parsing throws it often.
        if(showStackTraces) return super.fillInStackTrace ();
        else return this;
    }

    /**
     * A FilteredCase nameformatException is produced when the molecule is filtered but otherwise a correct parse
     * The whole parsing happended so the information is valuable.
     */

    public static class FilteredCase extends NameFormatException {
        public FilteredCase(String message) {
            super(message);
        }
    }

}
