package beldetia.marvin.io.formats.name.nameimport.lex.data;

/**
 * A numeral of a name. The dictionary value is the number followed by '*' ("2*" for "di"); a
 * value ending in "**" is a chain length only.
 */
public class Number extends Token {
    /** A numeral that is both a multiplier and a chain length ("penta"). */
    public static final int MULTIPLIER_OR_LENGTH = 0;
    /** A multiplier ("di", "tri"). */
    public static final int MULTIPLIER = 1;
    /** A chain length ("undec"). */
    public static final int LENGTH = 2;

    private final String value;
    private final Integer data;
    private final int type;

    public Number(String name, String value, int type) {
        this.name = name;
        this.value = value;
        // Every '*' is removed before parsing: "2*" gives 2 and "11**" gives 11. Any other
        // non-digit throws NumberFormatException.
        String digits = value.replace("*", "");
        this.data = Integer.valueOf(digits);
        // A value ending in "**" overrides the type passed in.
        this.type = value.endsWith("**") ? LENGTH : type;
    }

    /** @return the number */
    public Integer getData() {
        return data;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getTypeInString() {
        switch (type) {
            case MULTIPLIER_OR_LENGTH: return "MULTIPLIER_OR_LENGTH";
            case MULTIPLIER: return "MULTIPLIER";
            // Any type other than 0 or 1 is shown as LENGTH.
            default: return "LENGTH";
        }
    }

    @Override
    public String getValue() {
        return value;
    }
}
