package beldetia.naming.n2s.lex.data;

/**
 * A locant with a non-standard valence, the lambda convention: "1lambda4".
 */
public class NonStdValenceLocant extends SimpleLocant {
    private final int valence;

    public NonStdValenceLocant(int value, int primes, int valence) {
        super(value, primes);
        // Equality and hashing come from Locant, so 1lambda4 and 1lambda6 are equal.
        this.valence = valence;
    }

    public int getValence() {
        return valence;
    }
}
