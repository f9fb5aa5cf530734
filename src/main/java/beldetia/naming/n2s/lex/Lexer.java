package beldetia.naming.n2s.lex;

import beldetia.marvin.io.formats.name.nameexport.Util;
import beldetia.naming.n2s.NameImportException;

/**
 * Base class of lexers. Provides the token reading functions on top of a <code>TextSource</code>.
 */
public class Lexer {

    final TextSource source;

    Lexer(TextSource source) {
        this.source = source;
    }

    /**
     * A no-op. It only marks in the grammar code that a read may fail.
     */
    void optional(boolean read) {
        // Marks an optional read; the result is ignored.
    }

    /**
     * Moves the pointer if the given string is encountered as the prefix of the remainder of the input.
     *
     * @param s The string to be compared with.
     * @return Whether this is a prefix of the remaining input
     */
    boolean read(String s) {
        return source.read(s);
    }

    boolean read(char c) {
        return source.read(c);
    }

    /**
     * Returns the character at the current position and advances the position.
     * @return the character read
     */
    char read() {
        return source.read();
    }

    /**
     * Peeks at the character at the current position.
     * @return the character peeked or a null character if the end is reached
     */
    char peek() {
        return peek(0);
    }

    char prev() {
        return peek(-1);
    }

    char peek(int index) {
        return source.peek(index);
    }

    boolean peek(String prefix) {
        return source.peek(prefix);
    }

    boolean lookahead(char c) {
        return peek() == c;
    }

    String alreadyLexed() {
        return source.getReadText();
    }

    void mustRead(char c) {
        if (read(c))
            return;
        throw new NameImportException("Expected: " + c);
    }

    protected char next() {
        return peek(1);
    }

    protected boolean eol() {
        return eol(0);
    }

    protected boolean eol(int offset) {
        return peek(offset) == 0;
    }

    protected int readOptionalInt() {
        return readOptionalInt(true, true);
    }

    /**
     * Reads a run of digits that are all ASCII or all Unicode superscript; the first digit decides
     * which. Returns -1 if there are no digits. For example, "12" gives 1*10+2 = 12. There is no
     * overflow check.
     */
    private int readOptionalInt(boolean canBeASCII, boolean canBeSuperscript) {
        int res = -1;

        while (true) {
            char c = read();
            // A 0 char means end of input, so the digits read so far are returned.
            if (c == 0) {
                return res;
            }

            int value;
            if (canBeASCII && Character.isDigit(c)) {
                value = Character.getNumericValue(c);
                canBeSuperscript = false;

            } else if (canBeSuperscript && (value = Util.unicodeSuperscriptNumberValue(c)) >= 0) {
                canBeASCII = false;
                
            } else {
                // Puts back the non-digit character that was just read, so the caller sees it
                // next.
                source.move(-1);
                return res;
            }

            if (res == -1) {
                res = 0;
            }

            res = res * 10 + value;
        }
    }

    protected int readOptionalSuperscriptInt() {
        return readOptionalInt(false, true);
    }

    protected int readInt() {
        int res = readOptionalInt();
        if (res == -1)
            throw new NameImportException("Number expected at " + source.remainder());

        return res;
    }

    /**
     * Accepts a plain number or one written between asterisks, like *5*. A missing closing
     * asterisk throws.
     */
    protected int readCodedInt() {
        int res = readOptionalInt();
        if (res != -1) {
            return res;
        }

        // Coded form: the number between asterisks, like *5*
        if (read('*')) {
            res = readInt();
            if (read('*')) {
                return res;
            }
        }

        throw new NameImportException("Number expected at " + source.remainder());
    }

    void skipSpaces() {
        while (peek(0) == ' ') {
            read();
        }
    }

    boolean read(String prefix, String... allowedContinuations) {
        return source.read(prefix, allowedContinuations);
    }

    protected boolean readToEnd(String text) {
        return source.readToEnd(text);
    }

    /**
     * Returns null if the input ends before the end character appears. The end character is
     * consumed and is not included in the result.
     */
    public String readUntil(char end) {
        StringBuilder res = new StringBuilder();
        char c;

        while ((c = read()) != end) {
            if (c == (char)0)
                return null;
            res.append(c);
        }

        return res.toString();
    }
}
