package beldetia.naming.n2s.lex.data;

/**
 * An ending of a name ("ol", "one", "ane"); the dictionary value ends with '.', which is dropped.
 */
public class EndingToken extends Token {
    private final String value;

    public EndingToken(String name, String value) {
        super(name);
        // Only one trailing '.' is dropped: "ol." gives "ol", "ol.." gives "ol.".
        this.value = value.endsWith(".") ? value.substring(0, value.length() - 1) : value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
