package beldetia.marvin.io.formats.name.nameimport.lex.data;

/**
 * A word that starts a special construction: "spiro" (type 0), "cyclo" (type 1), or a dictionary
 * value starting with '!' (type 2).
 */
public class SpecialGroup extends Token {
    public static final int SPIRO = 0;
    public static final int CYCLO = 1;
    public static final int OTHER = 2;

    private final String value;
    private final int type;

    public SpecialGroup(String name) {
        // The name serves as the value.
        this(name, name);
    }

    public SpecialGroup(String name, String value) {
        this.name = name;
        this.value = value;
        // The type comes from the name, ignoring case; the value plays no part, so any other word
        // is OTHER.
        type = name.equalsIgnoreCase("spiro") ? SPIRO : name.equalsIgnoreCase("cyclo") ? CYCLO : OTHER;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getTypeInString() {
        return type == SPIRO ? "SPIRO" : type == CYCLO ? "CYCLO" : "OTHER";
    }

    @Override
    public String getValue() {
        return value;
    }
}
