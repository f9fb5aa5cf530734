package beldetia.naming.document;

/**
 * Helpers for taking names out of running text.
 */
public class Extractor {
    private static final String LEADING = "\"'([{\u201c\u2018";
    private static final String TRAILING = "\"'.,;:!?)]}\u201d\u2019";

    /**
     * Removes the punctuation around a word: quotes, a sentence's full stop or comma, brackets
     * around the whole word, and brackets that the word does not open or close itself
     * ("(ethanol)," gives "ethanol", while "(E)-but-2-ene" stays).
     */
    public static String trimWord(String word) {
        String w = word.trim();
        boolean changed = true;
        // Loops until nothing changes, removing one layer per pass: "(ethanol)," first loses the
        // comma, then the bracket pair.
        while (changed && !w.isEmpty()) {
            changed = false;
            char first = w.charAt(0), last = w.charAt(w.length() - 1);
            // A bracket pair is stripped only when the first bracket is closed by the last
            // character. "(a)(b)" keeps its brackets, because matching gives 2, not 5.
            if (w.length() > 1 && partner(first) == last && matching(w) == w.length() - 1) {
                w = w.substring(1, w.length() - 1);
                changed = true;
            } else if (LEADING.indexOf(first) >= 0 && !closes(w, first)) {
                // Quotes have no partner, so closes is false and a leading quote always goes. A
                // leading bracket goes only when more of its kind open than close.
                w = w.substring(1);
                changed = true;
            } else if (TRAILING.indexOf(last) >= 0 && !opens(w, last)) {
                // A full stop, comma or quote at the end always goes. A trailing bracket goes only
                // when it closes more than the word opens.
                w = w.substring(0, w.length() - 1);
                changed = true;
            }
        }
        return w;
    }

    /**
     * Gives 0 for a character that is not a bracket, and callers test for 0.
     */
    private static char partner(char c) {
        switch (c) {
            case '(': return ')';
            case '[': return ']';
            case '{': return '}';
            case ')': return '(';
            case ']': return '[';
            case '}': return '{';
            default: return 0;
        }
    }

    /** @return the position of the bracket that closes the one at the start of w, or -1 */
    private static int matching(String w) {
        // Only the bracket kind at the start of w is counted, and other kinds in between are
        // ignored.
        int depth = 0;
        for (int i = 0; i < w.length(); i++) {
            if (w.charAt(i) == w.charAt(0)) depth++;
            else if (w.charAt(i) == partner(w.charAt(0)) && --depth == 0) return i;
        }
        return -1;
    }

    /** The opening bracket at the start is closed inside the word. */
    private static boolean closes(String w, char open) {
        char close = partner(open);
        // True when the word has at least as many closing as opening brackets of this kind, so the
        // leading one is balanced inside the word.
        return close != 0 && count(w, open) <= count(w, close);
    }

    /** The closing bracket at the end is opened inside the word. */
    private static boolean opens(String w, char close) {
        char open = partner(close);
        return open != 0 && count(w, open) >= count(w, close);
    }

    private static int count(String w, char c) {
        int n = 0;
        for (int i = 0; i < w.length(); i++) {
            if (w.charAt(i) == c) n++;
        }
        return n;
    }
}
