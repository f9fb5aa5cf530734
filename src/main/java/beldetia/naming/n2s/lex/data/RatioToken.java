package beldetia.naming.n2s.lex.data;

/**
 * The ratio of a mixture, "(1:2)"; a part of -1 stands for "?".
 */
public class RatioToken extends Token {
    public final int ratio1;
    public final int ratio2;

    public RatioToken(int ratio1, int ratio2) {
        // Only the second part is shown as "?": new RatioToken(1, -1) is named "(1:?)", while -1
        // as the first part prints "-1".
        super("(" + ratio1 + ":" + (ratio2 == -1 ? "?" : Integer.toString(ratio2)) + ")");
        this.ratio1 = ratio1;
        this.ratio2 = ratio2;
    }

    @Override
    public String getValue() {
        return name;
    }
}
