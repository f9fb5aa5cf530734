/*
 * Rewrites a lexed token list in place so the parser sees a regular sequence. It drops ignorable
 * tokens and a "rac-" prefix, and normalizes the separators that follow simple locant lists. It
 * also moves hydro tokens ahead of their locants, merges neighbouring or comma-joined locant
 * lists, and attaches Roman numerals to a preceding element token. `fix` recurses into bracket
 * contents and finishes by appending an ion ending after a trailing ion numbering.
 * `canBeValidName` checks the last token against the dictionary shared through StructureLexer.
 */
package beldetia.naming.n2s.lex;

import beldetia.naming.NamePrefixException;
import beldetia.naming.n2s.lex.data.AtomLocant;
import beldetia.naming.n2s.lex.data.BondNumber;
import beldetia.naming.n2s.lex.data.BracketToken;
import beldetia.naming.n2s.lex.data.EndingToken;
import beldetia.naming.n2s.lex.data.Hydro;
import beldetia.naming.n2s.lex.data.Locant;
import beldetia.naming.n2s.lex.data.LocantList;
import beldetia.naming.n2s.lex.data.Separator;
import beldetia.naming.n2s.lex.data.SimpleLocant;
import beldetia.naming.n2s.lex.data.StereoNumber;
import beldetia.naming.n2s.lex.data.Str;
import beldetia.naming.n2s.lex.data.StructureToken;
import beldetia.naming.n2s.lex.data.Token;
import beldetia.naming.n2s.parse.ElementStr;

import java.util.ArrayList;

public class PostLexer {
    /**
     * Mutates and returns the same list. A rule that removes or reorders tokens moves i back
     * before `continue`, so the loop's increment lands on the changed position again. Because
     * `prev = t` runs only at the bottom of an iteration, a `continue` leaves prev naming the
     * token before the revisited position unless a rule sets it explicitly.
     */
    static ArrayList<Token> fix(ArrayList<Token> tokens, boolean dataMining) {
        Token prev = null;
        for (int i = 0; i < tokens.size(); i++) {
            Token t = tokens.get(i);
            // Bracket contents are normalized first, with the same dataMining flag, before any
            // rule below inspects the bracket itself.
            if (t instanceof BracketToken)
                fix(((BracketToken) t).inside, dataMining);

            // remove tokens marked as "IGNORE!"
            if (t.getValue().endsWith("IGNORE!")) {
                // In data-mining mode a trailing IGNORE! token is kept when it is not the only
                // token. Otherwise it is removed and i is stepped back so the next token is
                // examined at the same index; prev is not updated either way.
                if (dataMining && i == tokens.size() - 1 && i > 0)
                    continue;
                else
                    tokens.remove(i--);
                continue;
            }

            // clean up rac prefix
            if (t.is("rac") && i + 1 < tokens.size() && tokens.get(i + 1).is("-")) {
                // Both removals use index i because the hyphen shifts into position i once "rac"
                // is gone.
                tokens.remove(i);
                tokens.remove(i);
                i--;
                continue;
            }

            // simple locant lists: normalize what follows them
            if (t instanceof LocantList && t.getType() == LocantList.SIMPLE_LOCANTS && i + 2 < tokens.size()) {
                Token next1 = tokens.get(i + 1);
                Token next2 = tokens.get(i + 2);
                if (next1.is("-") || next1.is(","))
                {
                    // already separated
                }
                else if (next1.is(" "))
                {
                    // A space is handled in three ways: before a "-" it is dropped; before a list
                    // of the same type and stereo flag, as in "2 3", the two lists merge;
                    // otherwise the space becomes a '-' separator.
                    if (next2.is("-")) {
                        // drop the space before the separator
                        tokens.remove(i + 1);
                    } else if (next2 instanceof LocantList &&
                            t.getType() == next2.getType() &&
                            ((LocantList) t).isStereo() == ((LocantList) next2).isStereo()) {
                        // merge with the following compatible locant list
                        ((LocantList)t).tryAddLocant(((LocantList)next2));
                        // next2 is removed before next1 so that index i+1 still points at the
                        // space when it is removed.
                        tokens.remove(i + 2);
                        tokens.remove(i + 1);
                        // Stepping back one makes the loop revisit the merged list itself, so it
                        // can absorb a further list that follows.
                        i--;
                        continue;
                    }
                    else {
                        // replace the space with a separator
                        tokens.set(i + 1, new Separator('-'));
                        continue;
                    }
                }
                else {
                    // A list directly followed by a word or number, such as "2" then "chloro",
                    // gets a '-' inserted between them.
                    if (next1 instanceof Str || next1 instanceof beldetia.naming.n2s.lex.data.Number) {
                        // insert missing separator
                        tokens.add(i + 1, new Separator('-'));
                        continue;
                    }
                }
            }

            // hydro and locants
            if (t instanceof Hydro && prev instanceof LocantList) {
                tokens.set(i - 1, t);
                tokens.set(i, prev);
                    Token next = i + 1 < tokens.size() ? tokens.get( i + 1) : null;
                    if (next != null && !next.is("-") && !next.is(",") && !next.is(" ") && !(next instanceof Hydro)) {
                        i++;
                        tokens.add(i, new Separator('-'));
                    }
                prev = t;
                i--;
                continue;
            }

            // merge heterogeneous locants, e.g. 3,N
            if (t.is(",") && prev instanceof LocantList) {
                int nextIndex = i + 1;
                Token next = nextIndex < tokens.size() ? tokens.get(nextIndex) : null;
                if (next != null && next.is(" ") && nextIndex + 1 < tokens.size())
                    next = tokens.get(++nextIndex);
                // When no list follows, the comma is left in place and the later rules still apply
                // to it.
                if (next instanceof LocantList) {
                    LocantList l1 = (LocantList) prev;
                    LocantList l2 = (LocantList) next;
                    l1.tryAddLocant(l2);
                    tokens.subList(i, nextIndex + 1).clear();
                    // The comma (and space) and the list were removed, so stepping back by two
                    // revisits the merged list;
                    // prev is cleared because it is no longer the token before i.
                    i -= 2;
                    prev = null;
                    continue;
                }
            }

            // add separator between locants and a bracket
            if (t instanceof BracketToken && prev instanceof LocantList && prev.getType()!= LocantList.FUSED_LOCANTS)
                tokens.add(i++, new Separator('-'));

            // Looks four tokens back from an annulene marker; the i >= 4 guard keeps that index in
            // range, and a "benz" token there is replaced by the dictionary's "benzo" structure
            // token.
            if ("[ANNULENE]".equals(t.getValue()) && i >= 4) {
                if (tokens.get(i - 4).getName().equals("benz")) {
                    tokens.set(i - 4, StructureToken.create("benzo", StructureLexer.getDict().get("benzo")));
                }
            }

            // combine consecutive locant lists
            if (t instanceof LocantList && prev instanceof LocantList) {
                LocantList l1 = (LocantList) prev;
                LocantList l2 = (LocantList) t;
                Locant ll1 = l1.getLocant(l1.size() - 1);
                if (ll1 instanceof AtomLocant) {
                    AtomLocant al = (AtomLocant) ll1;
                    // This succeeds only when the atom locant had no index yet and l2 holds one
                    // locant with a positive simple value.
                    if (al.setLocantIndex(l2)) {
                        tokens.remove(i);
                        i--;
                        continue;
                    }
                }

                // After the removal and two insertions the order is l2, '-', l1; i++ points at l1,
                // so the loop resumes with the token after it.
                if (l2.hasLocant() && l2.getLocant(0) instanceof StereoNumber)
                {
                    tokens.remove(i);
                    tokens.add(i - 1, l2);
                    tokens.add(i, new Separator('-'));
                    i++;
                    continue;
                }

                Locant ll2 = l2.getSingleLocant();
                if (ll2 != null && ll1 instanceof SimpleLocant) {
                    SimpleLocant bondNumberStart = (SimpleLocant) ll1;
                    BondNumber bond = new BondNumber(bondNumberStart, (SimpleLocant) ll2);
                    l1.changeLastLocant(bond);
                    tokens.remove(i);
                    i--;
                    continue;
                }
            }

            // There is no `continue` here, so after the Roman numeral is removed, prev is set to
            // it at the bottom of the loop.
            if (t instanceof RomanNumber && prev instanceof ElementStr) {
                ElementStr e = (ElementStr) prev;
                e.setOxidationState((RomanNumber) t);
                tokens.remove(i);
                i--;
            }

            prev = t;
        }

        // Only lists of more than one token qualify. The last token must be an ion-numbering list,
        // directly or as the sole content of a bracket, and then a space and an ion ending are
        // appended.
        Token last = tokens.isEmpty() ? null : tokens.get(tokens.size() - 1);
        if (tokens.size() > 1 && isIonNumbering(last)) {
            tokens.add(new Separator(' '));
            tokens.add(new EndingToken("ion", "[ION]"));
        }

        return tokens;
    }

    /**
     * Returns false for an empty list. Otherwise it appends "a" to the last token's name and
     * reports the name invalid only if the dictionary maps that key to a value ending in "*".
     */
    static boolean canBeValidName(ArrayList<Token> tokenList, boolean dataMining) throws NamePrefixException {
        if (tokenList.isEmpty())
            return false;

        Token lastToken = tokenList.get(tokenList.size() - 1);
        String name = lastToken.getName();

        String value = StructureLexer.getDict().get(name + "a");
        if (value != null && value.endsWith("*"))
            return false;

        return true;
    }

    /**
     * A bracket counts through toNumbering, which unwraps doubled brackets and needs exactly one
     * list inside.
     */
    private static boolean isIonNumbering(Token token) {
        LocantList numbering = null;
        if (token instanceof LocantList)
            numbering = (LocantList) token;
        if (token instanceof BracketToken)
            numbering = ((BracketToken) token).toNumbering();
        return numbering != null && numbering.getType() == LocantList.ION_NUMBERING;
    }

}
