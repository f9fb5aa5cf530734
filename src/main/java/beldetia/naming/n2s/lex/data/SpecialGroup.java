package beldetia.naming.n2s.lex.data;

/**
 * A word that starts a special construction ("spiro", "cyclo") or a dictionary value starting
 * with '!'.
 */
public class SpecialGroup extends Token {
    private final String value;

    public SpecialGroup(String name, String value) {
        super(name);
        // The value is kept whole; unlike EndingToken, no character is stripped.
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
