package beldetia.marvin.io.formats.name.nameexport;

/**
 * Helpers shared by the name export and import code.
 */
public class Util {
    private static final String SUPERSCRIPT_DIGITS = "\u2070\u00b9\u00b2\u00b3\u2074\u2075\u2076\u2077\u2078\u2079";

    /**
     * @return the digit a Unicode superscript digit stands for, or -1 for any other character
     */
    public static int unicodeSuperscriptNumberValue(char c) {
        return SUPERSCRIPT_DIGITS.indexOf(c);
    }
}
