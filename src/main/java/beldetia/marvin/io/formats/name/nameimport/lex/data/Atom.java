package beldetia.marvin.io.formats.name.nameimport.lex.data;

/**
 * An element symbol standing as a word of the name (as in "N-methyl" or "S-acid" replacement).
 * The value is the symbol.
 */
public class Atom extends Token {
    private final String symbol;

    /**
     * The name is the word as read, and the symbol is what getValue returns.
     */
    public Atom(String name, String symbol) {
        this.name = name;
        this.symbol = symbol;
    }

    @Override
    public String getValue() {
        return symbol;
    }
}
