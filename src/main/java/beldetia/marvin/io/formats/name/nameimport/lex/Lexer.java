/*
 * Holds a name string with a cursor into it, and gives subclasses single-character reads, prefix
 * reads, lookahead, integer reading and the read and unread parts of the name for error messages.
 * A read or peek past the end returns the '\0' sentinel instead of failing, so callers check for
 * '\0' to detect the end of the name. All of these methods work through the shared index field,
 * which subclasses may also change directly.
 */
package beldetia.marvin.io.formats.name.nameimport.lex;

import beldetia.marvin.io.formats.name.nameexport.Util;
import beldetia.marvin.io.formats.name.nameimport.NameImportException;

public class Lexer {

    final String name;

    final int len;

    /**
     * The characters of the name, collected once.
     */
    private final char[] chars;

    Lexer(String name) {
        this.name = name;
        len = name.length();
        chars = name.toCharArray();
    }

    /**
     * Position of the next unread character; the read methods and move advance it, and
     * readOptionalInt steps it back by one to un-read a character that is not a digit.
     */
    protected int index = 0;

    protected boolean hasMore() {
        return index < len;
    }

    /**
     * At the end of the name this returns '\0' without advancing, so index never passes len
     * through this method.
     */
    protected char read() {
        if (index >= len) {
            return '\0';
        }
        return chars[index++];
    }

    protected char peek() {
        return peek(0);
    }

    protected char next() {
        return peek(1);
    }

    /**
     * When offset is 0, char at index is returned, next char with offset = 1, etc. 
     * @param offset
     * @return the char at the offset position, 0 char when out of bounds
     */
    protected char peek(int offset) {
        if (index + offset >= len) {
            return '\0';
        }
        return chars[index + offset];
    }

    protected boolean eol(int offset) {
        return peek(offset) == '\0';
    }

    protected char prev() {
        if (index == 0) {
            return '\0';
        }
        return chars[index - 1];
    }

    /**
     * Move the current pointer by offset
     */
    public void move(int offset) {
        index += offset;
    }

    /**
     * Returns -1 when no digit is found, otherwise the decimal value of the run of digits; for
     * "12a" it reads 1, then 12, then steps back so 'a' is read next, and returns 12.
     */
    protected int readOptionalInt() {
        int res = -1;
        while (true) {
            char c = read();
            if (c == '\0') {
                break;
            }
            int value;
            if (Character.isDigit(c)) {
                value = Character.getNumericValue(c);
            } else if ((value = Util.unicodeSuperscriptNumberValue(c)) < 0) {
                --index;
                break;
            }
            if (res == -1) {
                res = 0;
            }
            res = res * 10 + value;
        }
        return res;
    }

    protected int readInt() {
        int res = readOptionalInt();
        if (res == -1) {
            throw new NameImportException("Number expected at " + remainder());
        }
        return res;
    }

    void skipSpaces() {
        while (peek() == ' ') {
            read();
        }
    }

    /**
     * Advances past the prefix only when the rest of the name starts with it; otherwise the index
     * is unchanged.
     */
    protected boolean read(String prefix) {
        if (name.substring(index).startsWith(prefix)) {
            index += prefix.length();
            return true;
        }
        return false;
    }

    /**
     * Matches only when the text is exactly the whole unread part, so for example "o" matches only
     * as the last character of the name.
     */
    protected boolean readToEnd(String text) {
        if (name.substring(index).equals(text)) {
            index += text.length();
            return true;
        }
        return false;
    }

    protected boolean read(char c) {
        if (peek() == c) {
            ++index;
            return true;
        }
        return false;
    }

    protected void mustRead(char c) {
        if (read(c)) {
            return;
        }
        throw new NameImportException("Expected: " + c);
    }

    public String alreadyLexed() {
        return name.substring(0, index);
    }

    public String remainder() {
        return name.substring(index);
    }

    @Override
    public String toString() {
        return "Lexer { remaining: " + remainder() + " }";
    }

}
