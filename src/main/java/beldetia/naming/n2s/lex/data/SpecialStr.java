package beldetia.naming.n2s.lex.data;

/**
 * A structure known only by its word, as an unknown word of a name.
 */
public class SpecialStr extends Str {
    public SpecialStr(String name) {
        // Adds no atoms of its own: the inherited parent molecule is empty.
        super(name);
    }
}
