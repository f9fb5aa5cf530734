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
        // The string lists the superscript digits 0 to 9 in order, so the index is the digit.
        return SUPERSCRIPT_DIGITS.indexOf(c);
    }

    /**
     * @return the locant text of a number of NamingCentral.getNumbering: 4 is "4", 4000100 (4
     *         with letter 1) is "4a"
     */
    public static String locant(int number) {
        if (number < 1000000) {
            return Integer.toString(number);
        }
        // The letter is number / 100 % 100, counted from 1: 4000100 gives "4" followed by 'a'.
        return (number / 1000000) + "" + (char) ('a' + number / 100 % 100 - 1);
    }

    /**
     * @return the number of single-character insertions, deletions and substitutions that turn
     *         a into b
     */
    public static int levenshteinDistance(String a, String b) {
        // Two rows of the edit distance table are kept and swapped after each character of a. The
        // last row ends up in previous, and an empty a gives b.length().
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int substitution = previous[j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1);
                current[j] = Math.min(substitution, Math.min(previous[j], current[j - 1]) + 1);
            }
            int[] t = previous;
            previous = current;
            current = t;
        }
        return previous[b.length()];
    }
}
