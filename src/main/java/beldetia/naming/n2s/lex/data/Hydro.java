package beldetia.naming.n2s.lex.data;

/**
 * A hydro prefix or indicated hydrogen ("hydro", "dehydro", "1H").
 */
public class Hydro extends Token {
    private final String value;

    public Hydro(String name, String value) {
        super(name);
        // The value is stored and returned unchanged; no part of it is parsed here.
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
