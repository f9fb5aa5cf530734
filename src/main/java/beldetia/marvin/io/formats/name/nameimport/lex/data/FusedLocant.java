package beldetia.marvin.io.formats.name.nameimport.lex.data;

/**
 * A fusion locant: the numbers of the attached component and the letter of the base component's
 * bond, as in "[2,3-b]" (first 2, second 3, value 'b').
 */
public class FusedLocant extends Locant {
    private final int first;
    private final int second;

    /**
     * @param letter the bond letter, kept as the value
     */
    public FusedLocant(int first, int second, int letter) {
        this.first = first;
        this.second = second;
        // The letter is kept as a character code, 'b' as 98.
        this.value = letter;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && first == ((FusedLocant) o).first && second == ((FusedLocant) o).second;
    }

    @Override
    public String toString() {
        // The letter code is turned back into a character: (2, 3, 'b') prints "2,3-b".
        return first + "," + second + "-" + (char) value;
    }
}
