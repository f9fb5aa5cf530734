package beldetia.naming.n2s;

import beldetia.marvin.io.formats.name.util.StringRewriter;

/**
 * Rewrites the spelling variants of a name to the spelling of the dictionaries (the IUPAC one),
 * so that "sulphuric acid" or "aluminum chloride" are found as "sulfuric acid" and
 * "aluminium chloride". This form is also the "english" name N2S reports.
 */
class LanguageRewriter {
    /**
     * Shared by all threads and configured once in the static block.
     */
    private static final StringRewriter rewriter = new StringRewriter();

    static {
        // Literal substring replacements, so "sulphate" and "sulphonic" also get the f spelling.
        rewriter.replaceLiteral("sulph", "sulf");
        rewriter.replaceLiteral("aluminum", "aluminium");
        rewriter.replaceLiteral("cesium", "caesium");
        rewriter.replaceLiteral("aether", "ether");
        rewriter.replaceLiteral("oestr", "estr");
    }

    static String rewrite(String name) {
        return rewriter.rewrite(name);
    }
}
