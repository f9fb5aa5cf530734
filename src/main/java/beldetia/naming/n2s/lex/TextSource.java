package beldetia.naming.n2s.lex;

/**
 * The text a lexer reads, with the reading position.
 */
public class TextSource {
    private final String text;
    private int index;

    public TextSource(String text) {
        this.text = text;
    }

    /** @return the character at the position and moves past it, or 0 at the end */
    public char read() {
        // 0 doubles as the end marker, here and in peek.
        return index < text.length() ? text.charAt(index++) : 0;
    }

    public boolean read(char c) {
        // c != 0 keeps read('\0') from matching the end of the text, where peek also gives 0.
        if (peek(0) == c && c != 0) {
            index++;
            return true;
        }
        return false;
    }

    /** Moves past s if the remaining text starts with it. */
    public boolean read(String s) {
        if (peek(s)) {
            index += s.length();
            return true;
        }
        return false;
    }

    /**
     * Moves past the prefix only if the end of the text, or one of the continuations, follows it.
     */
    public boolean read(String prefix, String... allowedContinuations) {
        if (!peek(prefix)) {
            return false;
        }
        // Continuations are tested against all the text after the prefix; with none given the
        // prefix is taken only at the end. read("di", "en") on "diene" moves past "di".
        String rest = text.substring(index + prefix.length());
        boolean ok = rest.isEmpty();
        for (String c : allowedContinuations) {
            ok |= rest.startsWith(c);
        }
        if (ok) {
            index += prefix.length();
        }
        return ok;
    }

    /** Moves past the text only if it is all that remains. */
    public boolean readToEnd(String s) {
        if (remainder().equals(s)) {
            index = text.length();
            return true;
        }
        return false;
    }

    /** @return the character at the offset from the position, or 0 outside the text */
    public char peek(int offset) {
        int i = index + offset;
        // Negative offsets look back at text already read.
        return i >= 0 && i < text.length() ? text.charAt(i) : 0;
    }

    public boolean peek(String prefix) {
        return text.startsWith(prefix, index);
    }

    /**
     * The caller keeps the position within 0 to the length; getReadText and remainder throw
     * outside it.
     */
    public void move(int offset) {
        index += offset;
    }

    public String getReadText() {
        return text.substring(0, index);
    }

    public String remainder() {
        return text.substring(index);
    }
}
