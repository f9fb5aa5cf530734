package beldetia.marvin.io.formats.name.nameimport.lex.data;

/**
 * A separator between the parts of a name: a dash, a space, a slash, a comma or a zero-width
 * space. The name is the character itself.
 */
public class Separator extends Token {
    public static final int SLASH = 0;
    public static final int ZERO_WIDTH_SPACE = 1;
    public static final int DASH = 2;
    public static final int SPACE = 3;
    public static final int COMMA = 4;

    private final int type;

    /**
     * The name keeps the character itself, whatever its type.
     */
    public Separator(char c) {
        name = String.valueOf(c);
        switch (c) {
            case '-': type = DASH; break;
            case ' ': type = SPACE; break;
            case '/': type = SLASH; break;
            case '\u200B': type = ZERO_WIDTH_SPACE; break;
            // Every character other than '-', ' ', '/' and zero-width space is typed COMMA.
            default: type = COMMA;
        }
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getTypeInString() {
        switch (type) {
            case SLASH: return "SLASH";
            case ZERO_WIDTH_SPACE: return "ZERO_WIDTH_SPACE";
            case DASH: return "DASH";
            case SPACE: return "SPACE";
            default: return "COMMA";
        }
    }

    @Override
    public String getValue() {
        return name;
    }
}
