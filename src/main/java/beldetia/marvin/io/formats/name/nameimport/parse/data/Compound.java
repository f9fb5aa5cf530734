/*
 * Represents a mixture of two named structures in a stated ratio such as 6:1. parseRatio finds the
 * first ratio token, splits the token list around it into two spans and parses each one on its own
 * through IUPACParserCore. It then returns a Compound holding both results. When built, the
 * compound fuses repeated copies of each part's molecule into one molecule.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.RatioToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Separator;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.marvin.io.formats.name.nameimport.parse.IUPACParserCore;
import beldetia.struc.Molecule;

import java.util.ArrayList;

/**
 *         Class to represent compound between named structures, e.g. with a ratio like 6:1.
 *         It contains two structures for which a fraction is assigned that
 *         indicates in what ratio the structures are in the compound.
 */
public class Compound extends Structure {
    Structure s1, s2;

    int ratio1, ratio2;

    /**
     * Returns null when no RatioToken is present, so callers can fall back to ordinary parsing.
     */
    public static Structure parseRatio(ArrayList<Token> tokens) {
        for (int i = 0; i < tokens.size(); i++) {
            if (tokens.get(i) instanceof RatioToken) {
                Structure s1, s2;
                RatioToken r = (RatioToken) tokens.get(i);
                int endS2, endS1, startS2;
                // A trailing ratio means the second structure is the last run of non-separator
                // tokens. For tokens [X, Sep, Y, Ratio], the first loop stops at Y (endS2 = 3) and
                // the second stops at Sep, giving startS2 = 2 and endS1 = 1. So s1 = [X] and s2 =
                // [Y]. A ratio in the middle instead splits the list at its own position.
                if (i == tokens.size() - 1) {
                    do {
                        i--;
                    } while (tokens.get(i) instanceof Separator);
                    endS2 = i + 1; // index after last s2 token
                    do {
                        i--;
                    } while (!(tokens.get(i) instanceof Separator));
                    startS2 = i + 1; // index of first s2 token
                    endS1 = i;
                } else {
                    endS1 = i;
                    startS2 = i + 1;
                    endS2 = tokens.size();
                }
                // Only tokens named by a single space are trimmed here: leading ones of s1,
                // trailing ones of s1 and leading ones of s2. Trailing spaces of s2 stay in its
                // span.
                int startS1 = 0;
                while (tokens.get(startS1).getName().equals(" ")) {
                    startS1++;
                }
                while (tokens.get(endS1 - 1).getName().equals(" ")) {
                    endS1--;
                }
                while (tokens.get(startS2).getName().equals(" ")) {
                    startS2++;
                }
                s1 = IUPACParserCore.parseTokens(
                        new ArrayList<Token>(
                                tokens.subList(startS1, endS1)
                        )
                );
                s2 = IUPACParserCore.parseTokens(
                        new ArrayList<Token>(
                                tokens.subList(startS2, endS2)
                        )
                );
                // The token's second ratio becomes the count for s1 and its first ratio the count
                // for s2.
                return new Compound(s1, s2, r.ratio2, r.ratio1);
            }
        }
        return null;
    }

    /**
     * Both parts are also entered as substituents, in order s1 then s2.
     */
    Compound(Structure s1, Structure s2, int ratio1, int ratio2) {
        this.s1 = s1;
        this.s2 = s2;
        this.ratio1 = ratio1;
        this.ratio2 = ratio2;
        this.substituentList.add(s1);
        this.substituentList.add(s2);
    }

    @Override
    public boolean checkSyntax(ArrayList<Token> tokenlist) {
        return false;
    }

    @Override
    public Structure cloneStructure() {
        return null;
    }

    @Override
    protected Molecule getMol() {
        // A ratio of -1 counts as one copy. For ratio1 = 6 and ratio2 = 1, six clones of m1 and
        // one clone of m2 are fused. Each part is built once and cloned per copy.
        Molecule res = new Molecule();
        Molecule m1 = s1.buildMolecule();
        Molecule m2 = s2.buildMolecule();
        int r1 = ratio1==-1 ? 1 : ratio1;
        for (int i = 0; i < r1; i++) {
            res.fuse(m1.cloneMolecule());
        }
        int r2 = ratio2==-1 ? 1 : ratio2;
        for (int i = 0; i < r2; i++) {
            res.fuse(m2.cloneMolecule());
        }
        return res;
    }

    /**
     * Goes straight to getMol, so every call assembles a new mixture molecule.
     */
    @Override
    protected Molecule buildMolecule() {
        return getMol();
    }

    @Override
    protected Structure getStructure(int index) {
        return null;
    }

    @Override
    protected String printValue() {
        return null;
    }

    @Override
    public boolean hasAtom(String atomSymbol) {
        return false;
    }

    @Override
    public boolean hasLocant(Locant loc) {
        return false;
    }

    @Override
    protected String toSmiles() {
        return null;
    }
}
