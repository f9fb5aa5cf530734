package beldetia.naming.n2s.lex.data;

/**
 * A fusion locant: the numbers of the attached component and the letter of the base
 * component's bond, as in "[2,3-b]" (first 2, second 3, value 'b').
 */
public class FusedLocant extends Locant {
    private final int first;
    private final int second;

    public FusedLocant(int first, int second, int letter) {
        this.first = first;
        this.second = second;
        // The letter is kept as its char code, 'b' as 98; toString casts it back. Locant equality
        // compares only it and the primes, not the two numbers.
        this.value = letter;
    }

    public int getFirst() {
        return first;
    }

    public int getSecond() {
        return second;
    }

    @Override
    public String toString() {
        return first + "," + second + "-" + (char) value;
    }
}
