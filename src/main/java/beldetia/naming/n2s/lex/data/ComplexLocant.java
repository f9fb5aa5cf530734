package beldetia.naming.n2s.lex.data;

/**
 * A pair of locants written "1:2", as the two atoms an anhydro or epi bridge joins.
 */
public class ComplexLocant extends Locant {
    private final SimpleLocant first;
    private final SimpleLocant second;

    public ComplexLocant(SimpleLocant first, SimpleLocant second) {
        this.first = first;
        this.second = second;
        // Only the first locant's number is taken and primes stays 0, so equality ignores the
        // second locant and any primes.
        this.value = first.getValue();
    }

    public SimpleLocant getFirstLocant() {
        return first;
    }

    public SimpleLocant getSecondLocant() {
        return second;
    }

    @Override
    public String toString() {
        return first + ":" + second;
    }
}
