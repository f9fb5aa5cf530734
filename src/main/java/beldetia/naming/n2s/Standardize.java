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
        String s = Normalizer.normalize(name, Normalizer.Form.NFKC);
        StringBuilder b = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\u2010': case '\u2011': case '\u2012': case '\u2013': case '\u2014': case '\u2212':
                    b.append('-');
                    break;
                case '\u2032': case '\u2019': case '\u00b4': case '`':
                    b.append('\'');
                    break;
                case '\u2033':
                    b.append("''");
                    break;
                case '\u00ad':
                    break;
                default:
                    b.append(Character.isWhitespace(c) ? ' ' : c);
            }
        }
        s = b.toString().trim().replaceAll(" {2,}", " ");
        char[] chars = s.toCharArray();
        for (int i = 0; i + 2 < chars.length; i++) {
            if (Character.isUpperCase(chars[i]) && (i == 0 || !Character.isLetter(chars[i - 1]))
                    && Character.isLowerCase(chars[i + 1]) && Character.isLowerCase(chars[i + 2])) {
                chars[i] = Character.toLowerCase(chars[i]);
            }
        }
        return new String(chars);
    }
}
