package beldetia.naming.n2s.lex.data;

/**
 * A separator between the parts of a name; the name is the character itself.
 */
public class Separator extends Token {
    /**
     * comma is one shared instance, while dash and space make a new separator on each call.
     */
    public static final Separator comma = new Separator(',');

    public Separator(char c) {
        super(String.valueOf(c));
    }

    public static Separator dash() {
        return new Separator('-');
    }

    public static Separator space() {
        return new Separator(' ');
    }

    @Override
    public String getValue() {
        return name;
    }
}
