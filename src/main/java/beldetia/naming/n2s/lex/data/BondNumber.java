package beldetia.naming.n2s.lex.data;

/**
 * The locant of a bond, "2(7)": its first atom and, when it is not the next one, its second.
 */
public class BondNumber extends Locant {
    private final SimpleLocant first;
    private final SimpleLocant second;

    public BondNumber(SimpleLocant first, SimpleLocant second) {
        this.first = first;
        this.second = second;
        // Value and primes come from the first locant only, so Locant.equals, hashCode and sorting
        // ignore the second one.
        this.value = first.getValue();
        this.primes = first.getParent();
    }

    public SimpleLocant getFirstLocant() {
        return first;
    }

    public SimpleLocant getSecondLocant() {
        return second;
    }

    @Override
    public String toString() {
        // Without a second locant this prints as the first alone: "2" rather than "2(7)".
        return first + (second == null ? "" : "(" + second + ")");
    }
}
