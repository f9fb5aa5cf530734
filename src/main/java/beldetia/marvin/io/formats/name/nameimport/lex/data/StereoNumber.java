package beldetia.marvin.io.formats.name.nameimport.lex.data;

/**
 * A stereo descriptor with the locant it belongs to: R/S (8, 16), r/s (32, 64), E/Z (64, 128),
 * cis/trans (128, 64 on the bond), D/L (4, 3, DL 5), endo/exo.
 */
public class StereoNumber extends Locant {
    /**
     * Values are shared between kinds (s, E and TRANS are all 64; Z and CIS are 128), so
     * stereoData alone does not tell a descriptor apart. equals and the type tests also use
     * stereoType.
     */
    public static final int R = 8;
    public static final int S = 16;
    public static final int r = 32;
    public static final int s = 64;
    public static final int E = 64;
    public static final int Z = 128;
    public static final int CIS = 128;
    public static final int TRANS = 64;
    public static final int L = 3;
    public static final int D = 4;
    public static final int DL = 5;
    public static final int ENDO = 1;
    public static final int EXO = 2;

    /** Kinds of descriptor, as getStereoType gives them. */
    public static final int TYPE_CHIRAL = 0;
    public static final int TYPE_BOND = 1;
    public static final int TYPE_DL = 2;
    public static final int TYPE_OTHER = 3;

    /** "cis-" and "trans-" written without a locant stand, as "(Z)-" does, at locant 1. */
    public static final StereoNumber cis = new StereoNumber(1, "cis");
    public static final StereoNumber trans = new StereoNumber(1, "trans");
    /**
     * endo and exo have no locant, so their value and parent are whatever the inherited fields
     * hold.
     */
    public static final StereoNumber endo = new StereoNumber(null, ENDO, TYPE_OTHER, "endo");
    public static final StereoNumber exo = new StereoNumber(null, EXO, TYPE_OTHER, "exo");

    private Locant locant;
    private final int stereoData;
    private final int stereoType;
    private final String text;
    /** A relative descriptor, "R*". */
    public boolean relative;
    /** The descriptor was written without a locant. */
    private boolean empty;

    /**
     * Copies value and parent from the locant so the inherited fields agree with it; the getters
     * below still read through the locant, so later changes to it show.
     */
    private StereoNumber(Locant locant, int stereoData, int stereoType, String text) {
        this.locant = locant;
        this.stereoData = stereoData;
        this.stereoType = stereoType;
        this.text = text;
        if (locant != null) {
            value = locant.getValue();
            parent = locant.getParent();
        }
    }

    /** A descriptor without a locant: R, S..., or D (4), L (3), DL (5). */
    public StereoNumber(int stereoData) {
        this(null, stereoData, typeOf(stereoData), null);
        empty = true;
        // A descriptor without a locant counts as locant 1, as cis and trans do.
        value = 1;
    }

    public StereoNumber(Locant locant, char stereo, boolean relative) {
        this(locant, dataOf(stereo), typeOf(stereo), String.valueOf(stereo));
        this.relative = relative;
    }

    public StereoNumber(int num, char stereo, boolean relative, boolean empty) {
        this(new SimpleLocant(num), stereo, relative);
        this.empty = empty;
    }

    /** "cis", "trans", "exo" or "endo" at a locant. */
    public StereoNumber(int num, String kind) {
        this(new SimpleLocant(num), kind.equals("cis") ? CIS : kind.equals("trans") ? TRANS
                        : kind.equals("endo") ? ENDO : EXO,
                kind.equals("cis") || kind.equals("trans") ? TYPE_BOND : TYPE_OTHER, kind);
    }

    public StereoNumber(Locant locant, int stereoData) {
        this(locant, stereoData, typeOfData(stereoData), null);
    }

    /**
     * Any character other than R, S, r, s and E gives Z, including 'Z' itself.
     */
    private static int dataOf(char c) {
        switch (c) {
            case 'R': return R;
            case 'S': return S;
            case 'r': return r;
            case 's': return s;
            case 'E': return E;
            default: return Z;
        }
    }

    private static int typeOf(char c) {
        return c == 'E' || c == 'Z' ? TYPE_BOND : TYPE_CHIRAL;
    }

    private static int typeOf(int data) {
        return data == D || data == L || data == DL ? TYPE_DL : TYPE_CHIRAL;
    }

    /**
     * Only 128 is read as a bond descriptor here. A bare 64 becomes chiral and prints as "s",
     * never as E or trans.
     */
    private static int typeOfData(int data) {
        return data == Z ? TYPE_BOND : typeOf(data);
    }

    public Locant getLocant() {
        return locant;
    }

    /** The locant with its primes as a SimpleLocant of the same value. */
    public SimpleLocant getBasicLocant() {
        return new SimpleLocant(getValue(), getParent());
    }

    public int getStereoData() {
        return stereoData;
    }

    public int getStereoType() {
        return stereoType;
    }

    @Override
    public int getValue() {
        return locant == null ? value : locant.getValue();
    }

    @Override
    public int getParent() {
        return locant == null ? parent : locant.getParent();
    }

    /**
     * Sets both the wrapped locant and the local field, so getParent gives the same answer with or
     * without a locant.
     */
    @Override
    public void setParent(int parent) {
        if (locant != null) {
            locant.setParent(parent);
        }
        this.parent = parent;
    }

    public boolean isEmpty() {
        return empty;
    }

    public boolean isBondStereo() {
        return stereoType == TYPE_BOND;
    }

    public boolean isChiral() {
        return stereoType == TYPE_CHIRAL;
    }

    public boolean isDLconfiguration() {
        return stereoType == TYPE_DL;
    }

    @Override
    boolean isCis() {
        return this == cis || (stereoType == TYPE_BOND && "cis".equals(text));
    }

    @Override
    boolean isTrans() {
        return this == trans || (stereoType == TYPE_BOND && "trans".equals(text));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StereoNumber)) {
            return false;
        }
        StereoNumber oo = (StereoNumber) o;
        return stereoData == oo.stereoData && stereoType == oo.stereoType && getValue() == oo.getValue()
                && getParent() == oo.getParent();
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + stereoData;
    }

    @Override
    public String toString() {
        // Text from the constructor wins. The switch is used only for descriptors built from a
        // bare int.
        String d = text;
        if (d == null) {
            switch (stereoData) {
                case R: d = "R"; break;
                case S: d = stereoType == TYPE_CHIRAL ? "S" : "?"; break;
                case r: d = "r"; break;
                case s: d = "s"; break;
                case Z: d = "Z"; break;
                case D: d = "D"; break;
                case L: d = "L"; break;
                case DL: d = "DL"; break;
                default: d = "?";
            }
        }
        // The result is the locant text, then the descriptor, then "*" when relative. An empty
        // descriptor drops the locant text.
        return (locant == null || empty ? "" : locant.toString()) + d + (relative ? "*" : "");
    }
}
