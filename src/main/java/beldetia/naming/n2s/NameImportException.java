package beldetia.naming.n2s;

/**
 * An invalid name found while converting; unchecked, so lexer and parser code can throw it
 * without declaring it.
 */
public class NameImportException extends RuntimeException {
    public NameImportException(String message) {
        super(message);
    }

    public NameImportException(Exception cause) {
        super(cause);
    }

    /**
     * An internal failure (missing data, an unsupported operation) rather than a bad name.
     */
    public static class Failure extends NameImportException {
        /**
         * Failure is a subclass, so catching NameImportException also catches internal failures.
         */
        public Failure(String message) {
            super(message);
        }

        public Failure(Exception cause) {
            super(cause);
        }
    }
}
