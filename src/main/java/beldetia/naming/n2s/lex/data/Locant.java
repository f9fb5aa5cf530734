package beldetia.naming.n2s.lex.data;

import beldetia.struc.MolAtom;

/**
 * A position in a structure, as a name gives it: a number with its primes, an atom, a Greek
 * letter. The atom it stands for is looked up in the structure's locant labels.
 */
public abstract class Locant {
    /**
     * Values near Integer.MAX_VALUE never clash with ring numbers and make Greek letters sort
     * after every number.
     */
    public static final int ALPHA = Integer.MAX_VALUE - 3;
    public static final int BETA = Integer.MAX_VALUE - 2;

    protected int value;
    protected int primes;

    public static final Locant One = new SimpleLocant(1);
    public static final Locant Two = new SimpleLocant(2);
    public static final Locant Beta = new SimpleLocant(BETA);
    /**
     * N has value 0 in its own anonymous class; equals compares classes, so N never equals new
     * SimpleLocant(0).
     */
    public static final Locant N = new SimpleLocant(0) {
        @Override
        public String toString() {
            return "N";
        }
    };

    public int getValue() {
        return value;
    }

    /** The number of the locant, whatever kind it is. */
    public int getSimpleValue() {
        return value;
    }

    /**
     * Returns the primes, as getPrimes does.
     */
    public int getParent() {
        return primes;
    }

    public void setParent(int primes) {
        this.primes = primes;
    }

    public int getPrimes() {
        return primes;
    }

    public boolean isGreekLetter() {
        return value == ALPHA || value == BETA;
    }

    public boolean isEquivalentToBeta() {
        return value == BETA;
    }

    /** @return the element an atom locant asked for and did not find, or -1 */
    public int getUnmatchedAtno() {
        return -1;
    }

    /** The atom of the structure this locant names: by its label, else found harder. */
    public MolAtom getAtom(Str str) {
        // Label lookup comes first; getAtomHarder gives null here, so a subclass decides any
        // fallback.
        MolAtom res = str.getAtomInCore(this);
        return res != null ? res : getAtomHarder(str);
    }

    MolAtom getAtomHarder(Str str) {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Equality needs the same class, value and primes; other fields count only where a
        // subclass overrides this, as StereoNumber does.
        return o != null && o.getClass() == getClass() && ((Locant) o).value == value && ((Locant) o).primes == primes;
    }

    @Override
    public int hashCode() {
        // For ALPHA and BETA the product overflows; the int wraps, and equal locants still get
        // equal hashes.
        return value * 31 + primes;
    }
}
