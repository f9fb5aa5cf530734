package beldetia.naming.n2s.lex;

import beldetia.naming.n2s.lex.data.Token;

/**
 * A Roman numeral in brackets, the oxidation state of an element: "iron(III)".
 */
public class RomanNumber extends Token {
    public final int value;

    public RomanNumber(String name, int value) {
        super(name);
        this.value = value;
    }

    @Override
    public String getValue() {
        // The numeral's value as decimal text, so "iron(III)" with value 3 gives "3".
        return Integer.toString(value);
    }
}
