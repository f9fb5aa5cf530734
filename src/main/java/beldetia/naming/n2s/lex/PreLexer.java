/*
 * Normalizes a name string before lexing by trimming it and applying fixed literal replacements
 * through one rewriter built when the class loads. `undo` realigns a prefix of the rewritten name
 * with the original spelling. `main` prints a single argument before and after rewriting.
 */
package beldetia.naming.n2s.lex;

import beldetia.marvin.io.formats.name.util.StringRewriter;

public class PreLexer {
    static String preParseName(String IUPACName) {
        IUPACName = IUPACName.trim();
        IUPACName = rewriter.rewrite(IUPACName);
        return IUPACName;
    }

    private static StringRewriter rewriter = getRewriter();

    private static StringRewriter getRewriter() {
        StringRewriter res = new StringRewriter();
        // For example, "2 -chloro" becomes "2-chloro", "iso-propyl" becomes "isopropyl" and
        // "sulphate" becomes "sulfate".
        res.replaceLiteral(" -", "-");
        res.replaceLiteral("iso-", "iso");
        res.replaceLiteral("sulph", "sulf");

        return res;
    }

    public static void main(String[] args) {
        String input = args[0];
        System.out.println();
        System.out.println("Original name : " + input);
        System.out.println();
        System.out.println("Preparsed name: " + preParseName(input));
        System.out.println();
    }

    /**
     * Walks the rewritten prefix, and where the original character differs but the following
     * original character matches, it also copies the skipped original character. For example,
     * original "2 -chloro" with name "2-ch" gives "2 -ch".
     */
    static String undo(String originalName, String name) {
        if (originalName.startsWith(name))
            return name;
        StringBuilder res = new StringBuilder();
        int from = 0;
        for (int to = 0; to < name.length(); to++) {
            char c = name.charAt(to);
            char oc = originalName.charAt(from);
            if (oc != c && from < originalName.length() - 1 && originalName.charAt(from + 1) == c) {
                res.append(oc);
                from++;
            }
            res.append(c);
            from++;
        }
        return res.toString();
    }

}
