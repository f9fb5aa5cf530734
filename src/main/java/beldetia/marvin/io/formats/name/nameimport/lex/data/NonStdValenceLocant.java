/*
 * Adds a valence to a simple locant, so equality and the printed lambda form both depend on it as
 * well as on the inherited value and primes.
 */
package beldetia.marvin.io.formats.name.nameimport.lex.data;

/**
 * A locant with a non-standard valence, the lambda convention: "1lambda4" (value 1, valence 4).
 */
public class NonStdValenceLocant extends SimpleLocant {
    private final int valence;

    public NonStdValenceLocant(int value, int parent, int valence) {
        super(value, parent);
        this.valence = valence;
    }

    public int getValence() {
        return valence;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && valence == ((NonStdValenceLocant) o).valence;
    }

    @Override
    public String toString() {
        // The lambda comes after everything SimpleLocant prints, primes included: value 1, parent
        // 1, valence 4 gives "1'λ4".
        return super.toString() + "\u03bb" + valence;
    }
}
