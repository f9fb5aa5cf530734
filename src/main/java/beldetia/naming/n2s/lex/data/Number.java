package beldetia.naming.n2s.lex.data;

/**
 * A numeral of a name; the value is the number.
 */
public class Number extends Token {
    /** A multiplier ("di"), a numeral that is also a chain length ("penta"), a Latin numeral. */
    public enum Type { MULTIPLIER, BOTH, LATIN }

    private final String value;
    private final Type type;

    public Number(String name, String value, Type type) {
        super(name);
        // The value is the number as text, taken as given and not parsed here.
        this.value = value;
        this.type = type;
    }

    @Override
    public String getValue() {
        return value;
    }
}
