package beldetia.marvin.io.formats.name.nameimport.lex.data;

import beldetia.marvin.io.formats.name.nameimport.Util;

/**
 * A numeric locant with its primes (the parent index): "2", "3'", "4a" (value 401), or a Greek
 * letter. Ortho, meta and para are read as the locants 2, 3 and 4 with a flag.
 */
public class SimpleLocant extends Locant {
    /** 'a' or 'b' for a locant written with alpha or beta ("2-alpha"), else 0. */
    public char greekLetter;
    private boolean orthoMetaPara;

    public SimpleLocant(int value) {
        this(value, 0);
    }

    public SimpleLocant(int value, int parent) {
        this.value = value;
        this.parent = parent;
    }

    /**
     * Ortho, meta and para arrive here as 2, 3 and 4 with the flag set.
     */
    public SimpleLocant(int value, boolean orthoMetaPara) {
        this(value, 0);
        this.orthoMetaPara = orthoMetaPara;
    }

    public SimpleLocant(int value, char greekLetter) {
        this(value, 0);
        this.greekLetter = greekLetter;
    }

    @Override
    public boolean isOrthoMetaPara() {
        return orthoMetaPara;
    }

    @Override
    public boolean isGreekLetter() {
        // Greek letter locants are marked by the Util constants in value, unlike the greekLetter
        // field.
        return value == Util.ALPHA || value == Util.BETA || value == Util.OMEGA;
    }

    @Override
    public boolean isNumGreekLocant() {
        return greekLetter != 0;
    }

    @Override
    public String toString() {
        String res;
        // The Greek constants are checked before value > 100, so they are never printed as
        // lettered locants.
        if (value == Util.ALPHA) {
            res = "\u03b1";
        } else if (value == Util.BETA) {
            res = "\u03b2";
        } else if (value == Util.OMEGA) {
            res = "\u03c9";
        } else if (value > 100) {
            res = (value / 100) + "" + (char) ('a' + value % 100 - 1);
        } else {
            res = Integer.toString(value);
        }
        // One prime per parent level: value 3 with parent 2 prints "3''".
        for (int i = 0; i < parent; i++) {
            res += "'";
        }
        // A greekLetter other than 'a' or 'b' adds nothing.
        if (greekLetter == 'a') {
            res += "\u03b1";
        } else if (greekLetter == 'b') {
            res += "\u03b2";
        }
        return res;
    }
}
