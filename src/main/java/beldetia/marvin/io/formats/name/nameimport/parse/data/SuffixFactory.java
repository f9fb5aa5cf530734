/*
 * Builds Suffix objects from a lexed token list by starting at an ending token and walking left,
 * one index at a time, while the index stays above an exclusive lower bound. Each consumed token
 * is prepended to a working list whose size becomes the suffix's token count. The ending's type is
 * classified first, and type-specific tokens are taken next: a salt atom and hydro prefix,
 * polyacid parts via AcidGenerator, ion numbering, or a chalcogen before "peroxol". After those
 * come a multiplying number, a dash and a locant, in that fixed order. The radical flag is then
 * read from the value and stripped. Smaller helpers create suffixes directly from values and
 * classify tokens.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Atom;
import beldetia.marvin.io.formats.name.nameimport.lex.data.BracketToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.EndingToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Hydro;
import beldetia.marvin.io.formats.name.nameimport.lex.data.IonNumber;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Number;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Separator;
import beldetia.marvin.io.formats.name.nameimport.lex.data.StructureToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.marvin.io.formats.name.nameimport.parse.IUPACParserCore;

import java.util.ArrayList;

/**
 * Class which create suffix objects. Calls factory methods of modified
 * radicals.
 */

public class SuffixFactory {

    /**
     * Method create a new suffix or modified radical object.
     * 
     * @param parts
     *            List of the name parts
     * @param start
     *            Index of the ending token.
     * @param indexOfLastToken
     *            Exclusive lower bound of the token indices that may belong
     *            to the suffix.
     * @return Suffix
     */

    public static Suffix createSuffix(ArrayList<Token> parts, int start,
            int indexOfLastToken) {
        Token token;
        Suffix suffix = null;
        token = parts.get(start);
        // Returns null when the token at start is not an EndingToken, so callers must handle null.
        if (token instanceof EndingToken) {
            boolean step = false;
            String value = token.getValue();
            String name = token.getName();

            Token tokenBefore;
            if (start > 0) {
                tokenBefore = parts.get(start - 1);
            } else {
                tokenBefore = null;
            }
            // The third argument counts tokens between the bound and the ending: start 5 with
            // indexOfLastToken 2 gives 2, and a salt is only recognised when it is above 0.
            int type = getSuffixType(token, tokenBefore, start
                    - indexOfLastToken - 1);
            ArrayList<Token> t = new ArrayList<Token>();
            t.add(0, token);
            // From here start points at the next unread token to the left; getNextToken returns
            // null once it reaches the bound.
            start--; // start from before the ending

            int mul = 1;

            // checking salt
            String atom = null;
            boolean hydro = false;

            token = getNextToken(parts, start, indexOfLastToken);

            if (token != null && type == Suffix.SALT) {//checking for [SALT][Atom]

                atom = token.getValue();
                t.add(0, token);
                // Tested before the decrement, so start - 1 is the token left of the atom.
                hydro = ((start - 1 > indexOfLastToken) && (parts
                                .get(start - 1) instanceof Hydro));
                step = true;
                start--;
                if (hydro) {
                    t.add(0, parts.get(start));
                    start--;
                }
            } else if (token != null && type == Suffix.ACID) { //checking for polyacids
                // i is the working list's size with the ending included; after the generator fills
                // the list, start moves left by how much it outgrew that size. For example, three
                // tokens move start back by 2, and step is set only if the list grew.
                int i = t.size();
                t.remove(0);
                if (token.getValue().equalsIgnoreCase("carbonic acid") ) {
                    value = AcidGenerator.createPolyCarbonicAcid(parts, start + 1, t);
                } else {
                    value = AcidGenerator.createAcid(parts, start + 1, t);
                }
                start -= t.size() - i;
                step = (t.size() - i) > 0;
            } else if (value.equalsIgnoreCase("[ION]") || name.endsWith("ion") && type == Suffix.ION) {
                //method checks ion numbering: [2+]
                boolean validToken = false;
                validToken = start > 0 && start > indexOfLastToken;
                Token token1 = validToken ? parts.get(start - 1) : null;
                // Needs a space separator immediately left and ion numbering left of that; then
                // the count becomes the multiplicity and the charge sign the value. These tokens
                // are appended, not prepended, which only matters for the list's size.
                if (token instanceof Separator && token.getType() == Separator.SPACE && Util.isIonNumbering(token1)) {
                    LocantList numbering = Util.getNumbering(token1);
                    IonNumber ionNumber = (IonNumber)numbering.getLocant(0);
                    mul = ionNumber.getValue();
                    value = ionNumber.getCharge() > 0 ? "+" : "-";
                    t.add(token);
                    t.add(token1);
                    start -= 2;                               
                } else if (start > indexOfLastToken) {
                    value = "";
                    t.add(token);
                    start--;                    
                }
            } else if (name.equalsIgnoreCase("peroxol")) {//handling of thio, seleno, telluro
                Token t0 = start > -1 ? parts.get(start) : null;
                if (start > -1 && t0 != null && (t0.getName().equals("thio") || t0.getName().equals(
                        "seleno") || t0.getName().equals("telluro"))) {
                    t.add(0, t0);
                    start--; //for t0
                    boolean validToken = false;
                    // start > 1 keeps start - 2 a valid index for the three-token lookback below.
                    validToken = start > 1 && start > indexOfLastToken;
                    Token t1 = validToken ? parts.get(start) : null;
                    Token t2 = validToken ? parts.get(start - 1) : null;
                    Token t3 = validToken ? parts.get(start - 2) : null;
                    if (start > 1 && t1 instanceof Separator  && t2 instanceof Atom && t3 instanceof Atom) {
                        // The two atom values are joined left to right, e.g. atoms "S" and "e"
                        // would give "Se".
                        value = t3.getValue() + t2.getValue();
                        t.add(0, t1);
                        t.add(0, t2);
                        t.add(0, t3);
                        start -= 3;                        
                    }
                }
            }//thio,seleno,telluro
            // After a salt or a grown acid start has moved, so the token is re-read.
            if (step) {
                token = getNextToken(parts, start, indexOfLastToken);
                step = false;
            }

            if (token != null && token instanceof Number && token.getType() != Number.LENGTH) {//int
                mul = ((Number)token).getData();
                t.add(0, token);
                start--;
                step = true;
            }
            
            token = getNextToken(parts, start, indexOfLastToken);            
            
            // Only a dash is consumed; any other separator stays for the space check below.
            if (token instanceof Separator) {//[-]
                if (token.getType() == Separator.DASH) {
                    t.add(0, token);
                    start--;
                }
            }
            
            token = getNextToken(parts, start, indexOfLastToken);
            
            LocantList locantLst = null;
            if (Util.isNumbering(token)) {//checking for locant
                t.add(0, token);
                start--;
                // A locant is either a LocantList itself or a bracket whose first inner element is
                // the list.
                locantLst = token instanceof LocantList ? (LocantList)token : (LocantList)((BracketToken)token).getInside().get(0);
            }
            
            int radical = getRadical(value);
            // Stripping happens only for non-single radicals; "=O" gives 2 and, having no '{',
            // stays "=O".
            if (radical != 1) {
                value = remRadicalFlag(value);
            }
            
            token = getNextToken(parts, start, indexOfLastToken);            
            boolean spaceSep = false;
            // A space is recorded only when the next unread token exists at an index above 0.
            if (start > 0) {
                spaceSep = isSpace(token);
            }
            
            // A captured atom makes a SaltEnding unless the whole list holds exactly two tokens,
            // in which case a plain Suffix of type SALT is built.
            if (atom != null && parts.size() != 2) {
				suffix = new SaltEnding(value, mul, atom, t.size(), hydro, radical);
				} else {
				suffix = new Suffix(value, locantLst, mul, type, t.size(), radical);				
			}
            // Only one trailing 'e' is dropped, e.g. "amine" becomes "amin".
            if (name.endsWith("e")) { //to get rid of the ending e
                name = name.substring(0, name.length() - 1);
            }
            suffix.setName(name);
            suffix.setSpaceSeparated(spaceSep);
        }
        return suffix;
    }

    /*
     * Extract the radical flag from value. Eg.: [-{Radical:2}]Br -> 2
     */    
    public static int getRadical(String value) {
        int start = -1;
        // A "Radical:" label found at index 0 is ignored; otherwise the single character after the
        // 8-character label is parsed, so a non-digit there throws NumberFormatException.
        if ((start = value.indexOf("Radical:")) > 0) {
            return Integer.parseInt(value.substring(start + 8, start + 9));
        } else {
            // Without the label, the first character decides, with or without a leading "|".
            if (value.startsWith("&") || value.startsWith("|&")) {
                return 0;
            } else if (value.startsWith("=") || value.startsWith("|=")) {
                return 2;
            } else if (value.startsWith("#") || value.startsWith("|#")) {
                return 3;
            }
        }
        return 1;
    }

    /**
     * Removes the part of the flag up to and including the first ';' after
     * '{', or, if there is no ';', everything from '{' on.
     * Eg.: [-{r;Radical:2}]Br -> [-{Radical:2}]Br
     */
    public static String remRadicalFlag(String value) {
        int start = value.indexOf('{') + 1;
        // indexOf returns -1 when there is no '{', making start 0, so the value comes back
        // unchanged.
        if(start < 1) {
            return value;
        }
        String begin = value.substring(0, start); //"[-{"
        if (value.indexOf(';', start) < 0) {
            // Only the first ';' after the brace counts; with none, the result is everything
            // before '{', trimmed.
            return value.substring(0, start - 1).trim();
        }
        String end = value.substring(value.indexOf(';', start) + 1);
        return begin + end;
    }

    /**
     * Method returns a token or null.
     * 
     * @param start
     * @param indexOfLastToken
     * @return Token
     */
    private static Token getNextToken(ArrayList<Token> from, int start, int indexOfLastToken) {
        Token next = null;
        // indexOfLastToken is an exclusive lower bound, so null marks the end of the suffix's
        // range as well as the list start.
        if (start > -1 && start > indexOfLastToken) {
            next = from.get(start);
        }
        return next;
    }

    /**
     * Method determines the suffix type of the actual ending.
     */
    public static int getSuffixType(Token actToken, Token tokenBefore, int startIndexOfName) {
        // Returns NOT_SET when no rule matches; the salt and acid checks come last and
        // replace any earlier type.
        int type = Suffix.NOT_SET;
        // The first matching rule wins, so a value starting with "|" is RADICAL whatever its name.
        if (actToken.getValue().startsWith("|")) {
            type = Suffix.RADICAL;
        } else if (actToken.getName().endsWith("ate")
                && !actToken.getName().equals("hydrate")) {
            type = Suffix.ACETATE;
        } else if (actToken.getName().indexOf("amid") > -1
                || actToken.getName().indexOf("hydrazide") > -1) {
            type = Suffix.AMIDE;
        } else if (actToken.getName().indexOf("imin") > -1
                || actToken.getName().indexOf("amin") > -1) {
            type = Suffix.AMINE;
        } else if (isPolyRingSystemEnding(actToken)) {
            type = Suffix.POLYRINGSYSTEM;
        } else if (actToken.getValue().matches("([+|-]h[+|-])|\\+|-")
                || actToken.getName().equals("[ION]")) {
            type = Suffix.ION;
        }

        // Salt needs the ending not to be first in range, a "[SALT]" value, and either the global
        // revolution flag or a StructureToken just before; failing that, a name ending "acid"
        // still overrides.
        if (startIndexOfName > 0 && actToken.getValue().equalsIgnoreCase("[SALT]")
                && (IUPACParserCore.revolution || tokenBefore != null && tokenBefore instanceof StructureToken)) {
            type = Suffix.SALT;
        } else if (actToken.getName().endsWith("acid")) {
            type = Suffix.ACID;
        }
        return type;
    }

    public static Suffix createSuffix(String value, String name,
            LocantList locant, int mul, int type) {
        // Token count is fixed at 1, and the radical is read from the value without stripping any
        // flag.
        Suffix suffix = new Suffix(value, locant, mul, type, 1);
        suffix.setName(name);
        suffix.setRadical(getRadical(value));
        return suffix;
    }

    public static Suffix createSuffix(String value, String name,
            LocantList locant, int mul, int type, int radical) {
        Suffix suffix = new Suffix(value, locant, mul, type, 1, radical);
        suffix.setName(name);
        return suffix;
    }

    public static Suffix createSuffix(String value, String name,
            Locant locant, int mul, int type) {
        // The single locant is wrapped in a new one-element list.
        LocantList locants = new LocantList();
        locants.addLocant(locant);
        Suffix suffix = new Suffix(value, locants, mul, type, 1);
        suffix.setName(name);
        suffix.setRadical(getRadical(value));
        return suffix;
    }

    public static boolean isPolyCane(String s) {
        // Exact, case-sensitive matches on four spellings only.
        return s.equals("can") || s.equals("cane") || s.equals("cen")
                || s.equals("cene");
    }

    public static boolean isPolyRingSystemEnding(Token token) {
        if (token != null && token instanceof EndingToken) {
            String value = token.getValue();
            return value.startsWith("[POLY_");
        }
        return false;
    }

    private static boolean isSpace(Token token) {
        if (token == null) {
            return false;
        }
        return (token instanceof Separator) && token.getType() == Separator.SPACE;
    }
}
