package beldetia.naming.n2s;

import java.text.Normalizer;

/**
 * Brings the spelling of a name to the standard form that the dictionaries and the lexer use.
 */
public class Standardize {
    /**
     * Unicode compatibility forms, dashes, primes and white space made plain; the capital first
     * letter of a lower-case word is lowered ("Ethanol" becomes "ethanol"), while capitals that
     * stand alone ("N,N-", "(E)-", "1H-") stay.
     */
    public static String get(String name) {
        // NFKC comes first, so compatibility forms such as full-width letters are plain before the
        // mapping below.
        String s = Normalizer.normalize(name, Normalizer.Form.NFKC);
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                // Hyphen, non-breaking hyphen, figure dash, en and em dash and the minus sign all
                // become an ASCII hyphen.
                case '\u2010': case '\u2011': case '\u2012': case '\u2013': case '\u2014': case '\u2212':
                    b.append('-');
                    break;
                case '\u2032': case '\u2019': case '\u00b4': case '`':
                    b.append('\'');
                    break;
                case '\u2033':
                    // A double prime becomes two apostrophes.
                    b.append("''");
                    break;
                // Soft hyphens are dropped.
                case '\u00ad':
                    break;
                default:
                    b.append(Character.isWhitespace(c) ? ' ' : c);
            }
        }
        // Runs of spaces collapse to one after trimming.
        s = b.toString().trim().replaceAll(" {2,}", " ");
        char[] chars = s.toCharArray();
        for (int i = 0; i + 2 < chars.length; i++) {
            // A capital is lowered only when no letter precedes it and two lower-case letters
            // follow. "Ethanol" becomes "ethanol", while "CoCl2" keeps both capitals.
            if (Character.isUpperCase(chars[i]) && (i == 0 || !Character.isLetter(chars[i - 1]))
                    && Character.isLowerCase(chars[i + 1]) && Character.isLowerCase(chars[i + 2])) {
                chars[i] = Character.toLowerCase(chars[i]);
            }
        }
        return new String(chars);
    }

    /**
     * Joins a name broken over lines: a line-end hyphen between letters goes, other line breaks
     * and runs of white space become one space.
     */
    public static String normalize(String name) {
        // A line-end hyphen between letters goes with the break when a lower-case letter follows:
        // "eth-\n anol" gives "ethanol". Before a capital the hyphen stays.
        return name.replaceAll("(?<=\\p{L})-\\s*\\n\\s*(?=\\p{Ll})", "").replaceAll("\\s+", " ").trim();
    }

    /** Decodes the character references and the common named entities of HTML. */
    public static String decodeHTML(String text) {
        StringBuilder b = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            int end = text.indexOf(';', i);
            // The entity between & and ; has 1 to 8 characters, so "&amp;" qualifies and "&;" does
            // not. Otherwise the & is copied as it is.
            if (text.charAt(i) == '&' && end > i + 1 && end - i < 10) {
                String entity = text.substring(i + 1, end);
                String decoded = entity(entity);
                if (decoded != null) {
                    b.append(decoded);
                    i = end + 1;
                    continue;
                }
            }
            b.append(text.charAt(i++));
        }
        return b.toString();
    }

    private static String entity(String e) {
        try {
            if (e.startsWith("#x") || e.startsWith("#X")) {
                // Bad digits or a code point beyond Unicode throw IllegalArgumentException, and
                // the text is then kept as it is. "&#x41;" gives "A".
                return new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
            }
            if (e.startsWith("#")) {
                return new String(Character.toChars(Integer.parseInt(e.substring(1))));
            }
        } catch (IllegalArgumentException ex) {
            return null;
        }
        switch (e) {
            case "amp": return "&";
            case "lt": return "<";
            case "gt": return ">";
            case "quot": return "\"";
            case "apos": return "'";
            // nbsp becomes a plain space.
            case "nbsp": return " ";
            case "hyphen": return "-";
            case "prime": return "'";
            case "alpha": return "\u03b1";
            case "beta": return "\u03b2";
            default: return null;
        }
    }
}
