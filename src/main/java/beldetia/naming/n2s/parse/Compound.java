/*
 * Splits a name at its ratio token into two parts and parses each with RevolutionParser. If the
 * two connect (acid with alcohol, or "bor" with an amine) and the token's ratio2 is 1, ratio1
 * copies of the second part become substituents of the first. Otherwise a Compound holds both
 * parts, and its parent molecule is the repeated copies of each part placed side by side.
 */
package beldetia.naming.n2s.parse;

import beldetia.naming.n2s.Util;
import beldetia.naming.n2s.lex.data.Locant;
import beldetia.naming.n2s.lex.data.RatioToken;
import beldetia.naming.n2s.lex.data.Str;
import beldetia.naming.n2s.lex.data.Token;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

/**
 * Compound ::= Str " " Str
 *              | Str "/" Str
 */
public class Compound extends Str {

    /**
     * Only the first RatioToken is used, because the loop returns there. null means the tokens
     * hold no ratio.
     */
    public static Str parseRatio(List<Token> tokens, boolean dataMining) {
        for ( int i = 0; i<tokens.size() ; i++ ) {
            if ( !(tokens.get(i) instanceof RatioToken) )
                continue;
            RatioToken ratioToken = (RatioToken)tokens.get(i);
            Str s1, s2;
            int startS1, endS1, startS2, endS2;
            // A ratio token at the end: step back over separators, then split at "/". For [A, /,
            // B, " ", ratio], s2 ends after B, and findRatioSeparator finds "/" at 1, giving
            // s1=[A] and s2=[B].
            if ( i == tokens.size()-1 ) {
                do {
                    --i;
                } while ( separator(tokens.get(i)) );
                endS2 = i + 1;
                int ratioSeparator = findRatioSeparator(tokens, i-1);
                startS2 = ratioSeparator+1;
                endS1 = ratioSeparator;
                startS1 = 0;
            } else {
                // A ratio token in the middle separates s1 before it from s2 after it.
                endS1 = i;
                startS1 = 0;
                startS2 = i + 1;
                endS2 = tokens.size();
            }
            // Skip whitespace and separators around the two parts, they are not influential with regard to parsing.
            while ( tokens.get(startS1).getName().equals(" ") )
                ++ startS1;
            while ( separator(tokens.get(endS1-1)) )
                -- endS1;
            while ( tokens.get(startS2).getName().equals(" ") )
                ++ startS2;
            s1 = new RevolutionParser().parse(new ArrayList<Token>(tokens.subList(startS1, endS1)), dataMining);
            s2 = new RevolutionParser().parse(new ArrayList<Token>(tokens.subList(startS2, endS2)), dataMining);
            if ( connected(s1, s2) && ratioToken.ratio2 == 1 ) {
                // attach a copy of s2 to s1 as a substituent for each unit of the ratio
                s2.spaceSeparated = true; // don't create e.g. amide
                int n = ratioToken.ratio1;
                // Adds ratio1 copies of s2, each cloned, with a null locant.
                while ( --n >= 0)
                    s1.addSubstituent(null, s2.cloneMe());
                return s1;
            }

            // The token's ratio2 goes into the ratio1 parameter, so s1 is repeated by ratio2 and
            // s2 by ratio1.
            return new Compound(s1, s2, ratioToken.ratio2, ratioToken.ratio1);
        }
        return null;
    }

    private static boolean separator(Token token) {
        // Space and "salt" tokens both count as separators between parts.
        if ( ! (token.is(" ") || token.is("salt")) ) // disulphuric acid -> sulphuric|space|acid|disulfate|anhydride -> disulphate salt
            return false;
        return true;
    }

    private static boolean connected(Str s1, Str s2) {
        if ( s1.is("bor") && s2.isAmine() ) // TODO more general
            return true;
        if ( ! s1.isAcid() )
            return false;
        if ( ! s2.isAlcohol() )
            return false;
        return true;
    }

    /**
     * Searches backwards from end+1 for "/". If none is found at an index above 0, it steps back
     * from end+1 to the nearest separator instead.
     */
    private static int findRatioSeparator(List<Token> tokens, int end) {
        int i = end + 1;
        while ( i > 0 ) {
            --i;
            if ( tokens.get(i).is("/") )
                break;
        }
        if ( i > 0 )
            return i;
        i = end+1;
        do {
            --i;
        } while ( !separator(tokens.get(i)) );
        return i;
    }

    Str s1, s2;
    int ratio1, ratio2;

    Compound(Str s1, Str s2, int ratio1, int ratio2) {
        name = "compound";
        this.s1 = s1;
        this.s2 = s2;
        this.ratio1 = ratio1;
        this.ratio2 = ratio2;
    }

    @Override
    public boolean hasLocant(Locant loc, boolean strictGreek) {//!?! maybe yes, only if the given locant is in either of the sides of the form 2,2'-*
        return false;
    }

    @Override
    public Str clone() {
        // Returns this same instance, so a "clone" shares s1 and s2.
        return this;
    }

    @Override
    public Molecule createParentMolecule() {
        Molecule res = Util.newMolecule();
        Molecule m1 = s1.getCompleteStructure();
        Molecule m2 = s2.getCompleteStructure();
        int i;
        // A ratio of -1 means none was given, and one copy is made.
        int r1 = ratio1 == -1 ? 1 : ratio1;
        for (i=0 ; i<r1 ; i++) { // TODO use addarray
            // Each copy is a fresh clone, so the same atoms are never fused twice.
            res.fuse(m1.cloneMolecule());
        }
        int r2 = ratio2 == -1 ? 1 : ratio2;
        for (i=0 ; i<r2 ; i++) { // TODO use addarray
            res.fuse(m2.cloneMolecule());
        }
        return res;
    }

}
