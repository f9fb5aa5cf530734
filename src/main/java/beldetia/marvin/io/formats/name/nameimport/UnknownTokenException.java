package beldetia.marvin.io.formats.name.nameimport;

import beldetia.naming.NameFormatException;

/**
 * A part of the name that no dictionary holds. The prefix is the part of the name read before it.
 */
public class UnknownTokenException extends NameFormatException {
    private final String unknownToken;
    private final String prefix;

    public UnknownTokenException(String unknownToken, String prefix) {
        // The prefix must not be null. An empty prefix leaves the "after" part out of the message.
        super("Unknown token: " + unknownToken + (prefix.isEmpty() ? "" : " (after '" + prefix + "')"));
        this.unknownToken = unknownToken;
        this.prefix = prefix;
    }

    public String getUnknownToken() {
        return unknownToken;
    }

    public String getPrefix() {
        return prefix;
    }
}
