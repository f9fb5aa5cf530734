package beldetia.naming.n2s.lexer;

import java.io.IOException;
import java.io.Reader;

/**
 * A reader that keeps what it has read, so that the lexer can read any position again.
 */
public class SavingReader {
    private final Reader in;
    private final StringBuilder saved = new StringBuilder();
    private boolean eof;

    public SavingReader(Reader in) {
        this.in = in;
    }

    private void fill(int upTo) {
        try {
            // The test is "<=" so that index upTo exists afterwards, unless the input ends first.
            while (!eof && saved.length() <= upTo) {
                int c = in.read();
                if (c == -1) {
                    eof = true;
                } else {
                    // Reader.read returns 0..65535 or -1, so the cast loses nothing.
                    saved.append((char) c);
                }
            }
        } catch (IOException e) {
            // A read error counts as the end of input; what was read before stays available.
            eof = true;
        }
    }

    /** @return the character at the position, or -1 past the end */
    public int read(int pos) {
        fill(pos);
        return pos < saved.length() ? saved.charAt(pos) : -1;
    }

    /** The position in the source of a position read; they are the same. */
    public int getSourcePosition(int pos) {
        return pos;
    }

    public String substring(int from) {
        // Reads the whole input.
        fill(Integer.MAX_VALUE - 1);
        return saved.substring(Math.min(from, saved.length()));
    }

    public String substring(int from, int to) {
        fill(to);
        // The end past the input is clamped, but from is not, and it must not exceed the text
        // read.
        return saved.substring(from, Math.min(to, saved.length()));
    }

    /** The text from the position to the end. */
    public String trailingText(int pos) {
        return substring(pos);
    }
}
