package beldetia.marvin.io.formats.name.nameimport.lex.data;

/**
 * A number of ring numbering, as in the von Baeyer "[2.2.1]" or the superscripts of "3^{2,5}":
 * the value and up to two superscript numbers.
 */
public class RingNumber extends Locant {
    private int first;
    private int second;

    /**
     * A superscript left unset stays 0, so a superscript 0 reads the same as none.
     */
    public RingNumber(int value) {
        this.value = value;
    }

    public RingNumber(int value, int first) {
        this.value = value;
        this.first = first;
    }

    public RingNumber(int value, int first, int second) {
        this.value = value;
        this.first = first;
        this.second = second;
    }

    /** @return the first superscript number, or 0 */
    public int getFirst() {
        return first;
    }

    /** @return the second superscript number, or 0 */
    public int getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && first == ((RingNumber) o).first && second == ((RingNumber) o).second;
    }

    @Override
    public String toString() {
        // When first is 0, second is ignored. (3, 2, 5) prints "3^{2,5}", and (3, 2) prints
        // "3^{2}".
        if (first == 0) {
            return Integer.toString(value);
        }
        return value + "^{" + first + (second == 0 ? "" : "," + second) + "}";
    }
}
