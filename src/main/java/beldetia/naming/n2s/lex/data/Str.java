package beldetia.naming.n2s.lex.data;

/**
 * A token that is also a structure: the base of the parse classes.
 */
public abstract class Str extends Token {
    protected Str(String name) {
        super(name);
    }
}
