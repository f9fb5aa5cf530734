/*
 * Pairs a stereo descriptor code with the locant it belongs to. It copies that locant's number and
 * primes into its own fields, so it sorts, hashes and compares like that position.
 */
package beldetia.naming.n2s.lex.data;

/**
 * A stereo descriptor with the locant it belongs to: R/S (8, 16), E/Z (64, 128), D/L (4, 3,
 * DL 5).
 */
public class StereoNumber extends Locant {
    public static final int L = 3;
    public static final int D = 4;
    public static final int DL = 5;
    public static final int E = 64;
    public static final int Z = 128;

    private final Locant locant;
    private final int stereoData;

    /** A descriptor without a locant. */
    public StereoNumber(int stereoData) {
        this(null, stereoData);
    }

    public StereoNumber(Locant locant, int stereoData) {
        this.locant = locant;
        this.stereoData = stereoData;
        // Without a locant the descriptor takes value 1 and no primes, so a bare "R" acts as
        // position 1.
        this.value = locant == null ? 1 : locant.getValue();
        this.primes = locant == null ? 0 : locant.getParent();
    }

    public Locant getLocant() {
        return locant;
    }

    public int getStereoData() {
        return stereoData;
    }

    /** The locant of the descriptor as a plain numeric locant. */
    public SimpleLocant getBasicLocant() {
        // Built anew from value and primes, so a BondNumber's second atom, or any other subclass
        // detail of the stored locant, is lost.
        return new SimpleLocant(value, primes);
    }

    public boolean isDLconfiguration() {
        return stereoData == D || stereoData == L || stereoData == DL;
    }

    public boolean isBondStereo() {
        return stereoData == E || stereoData == Z;
    }

    @Override
    public boolean equals(Object o) {
        // The cast holds because Locant.equals already requires the same class. "2R" and "2S" then
        // differ only by this check.
        return super.equals(o) && ((StereoNumber) o).stereoData == stereoData;
    }

    @Override
    public String toString() {
        String d;
        switch (stereoData) {
            case 8: d = "R"; break;
            case 16: d = "S"; break;
            case E: d = "E"; break;
            case Z: d = "Z"; break;
            case D: d = "D"; break;
            case L: d = "L"; break;
            case DL: d = "DL"; break;
            // Codes outside the table print as "?", and the code follows the locant: locant 2 with
            // code 8 gives "2R".
            default: d = "?";
        }
        return (locant == null ? "" : locant.toString()) + d;
    }
}
