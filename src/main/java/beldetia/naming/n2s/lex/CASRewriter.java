/*
 * Rewrites a token list from inverted, comma-separated form into a single name. Trailing stereo or
 * locant lists are first moved off the end, and the part before the first splitting comma becomes
 * the parent. Each later comma-delimited fragment is then either prepended (prefixes, esters) or
 * appended (names ending in "ide" or "hydrate"). All helpers share the input list, the result list
 * and the scan position pos, so nextComma must run only after pos has been set past the previous
 * split. reorder also strips spaces around dashes in the result and inside its brackets.
 */
package beldetia.naming.n2s.lex;

import beldetia.naming.n2s.lex.data.BracketToken;
import beldetia.naming.n2s.lex.data.LocantList;
import beldetia.naming.n2s.lex.data.Separator;
import beldetia.naming.n2s.lex.data.Token;

import java.util.ArrayList;
import java.util.List;

/**
 * Rewrites names in CAS format into IUPAC format.
 */
public class CASRewriter {
    /**
     * In data mining mode, extra checks reject inputs that only look inverted, either by throwing
     * or by leaving the input unchanged.
     */
    private final boolean dataMining;
    private final ArrayList<Token> tokens;
    /**
     * Result built by prepending and appending; the parent goes in first, so prefix fragments end
     * up in front of it.
     */
    private final ArrayList<Token> res;
    /**
     * Start index for nextComma; it stays 0 for the parent search and is then set just past each
     * split point.
     */
    int pos;
    boolean firstFragment;

    public CASRewriter(ArrayList<Token> tokens, boolean dataMining) {
        this.tokens = tokens;
        this.dataMining = dataMining;
        res = new ArrayList<Token>(tokens.size());
    }

    public ArrayList<Token> reorder() {
        if (dbg)
            System.out.println("CAS input : " + tokens);
        // This is either the result list or, for unsupported inputs, the input list itself; the
        // dash cleanup runs on it in both cases.
        ArrayList<Token> res = reorder0();
        if (dbg)
            System.out.println("CAS output: " + res);

        removeSpaceAroundDash(res);
        return res;
    }

    private ArrayList<Token> reorder0() {
        while (copyStereoAtEnd()); // Move trailing stereo descriptors to the front of the result

        // With pos still 0, this finds the end of the parent name; it also deletes a space that
        // follows the chosen comma.
        int endParent = nextComma(false);
        // A split at index 0 leaves no parent, so the input is returned as it is.
        if (endParent == 0)
            return tokens; // unsupported CAS variant

        List<Token> parent = tokens.subList(0, endParent);
        if (!canBeCAS(parent)) // It's probably not a CAS name:
            return tokens;       // just 3,3-

        // Scan the fragments from the end for an unclosed bracket; the first one found takes the
        // tokens moved so far plus the parent, so the parent stays inside that bracket while
        // fragments are placed around it.
        int i = tokens.size();
        while (--i >= endParent)
            // Add parent modifiers to parent:
            if ((tokens.get(i) instanceof BracketToken)) {
                BracketToken bracket = (BracketToken) tokens.get(i);
                if (!bracket.closed) {
                    bracket.inside.addAll(res);
                    res.clear();
                    bracket.inside.addAll(parent);
                    parent = null;
                    break;
                }
            }

        if (parent != null)
            res.addAll(parent);

        if (dbg)
            System.out.println("CAS parent: " + res);

        firstFragment = true;
        int endFragment = endParent;
        while (endFragment != tokens.size()) {
            // Skip the comma or dash at the previous split; when that split was the last token,
            // pos reaches the end and the next fragment is empty.
            this.pos = endFragment + 1;
            endFragment = nextComma(true);
            List<Token> fragment = tokens.subList(pos, endFragment);
            handleFragment(fragment);
            firstFragment = false;
        }

        // Remove the zero width spaces at both ends
        if (res.get(0).is("\u200B"))
            res.remove(0);

        if (res.get(res.size() - 1).is("\u200B"))
            res.remove(res.size() - 1);

        // Remove a trailing space
        if (res.get(res.size() - 1).is(" "))
            res.remove(res.size() - 1);
        
        return res;
    }

    private boolean canBeCAS(List<Token> parent) {
        // Only in data mining mode: a parent such as "3,3-" (a locant list, then a dash) in an
        // input that also ends in a dash is treated as a plain name, not an inverted one.
        if (dataMining && parent.size() >= 3)
            if (parent.get(1).is("-") && (parent.get(0) instanceof LocantList))
                if (tokens.get(tokens.size() - 1).is("-"))
                    return false;

        return true;
    }

    private void handleFragment(List<Token> fragment) {
        if (fragment.isEmpty())
            return;

        Token first = fragment.get(0);
        if (first.is("ester with")) { // Move "ester with" and the rest of the fragment to the front
            // Skip the spaces after "ester with"; the remaining tokens go in order before " ester
            // with ". Fragment [ester with, " ", X, Y] with res [P] gives [X, Y, " ", ester with,
            // " ", P].
            int start = 0;
            while (fragment.get(start + 1).is(" ")) {
                start++;
            }
            res.add(0, Separator.space());
            res.add(0, first);
            res.add(0, Separator.space());
            int i = fragment.size();
            while (--i > start)
                res.add(0, fragment.get(i));

            return;
        }

        // Names ending with -ane etc are not CAS
        Token last = fragment.get(fragment.size() - 1);
        if (last.is("ane") || last.is("ene") || last.is("yne"))
            throw new RuntimeException("Invalid CAS name");

        // In data mining mode, a fragment must end with a dash or one of the listed endings;
        // anything else means the name is not inverted.
        if (dataMining && !last.is("-")) {
            if (!last.endsWith("ester") && !last.endsWith("acid")
                    && !last.endsWith("alcohol") && !last.endsWith("acetate")
                    && !last.endsWith("ether") && !last.endsWith("hydroxide")
                    && !last.endsWith("o") && !last.endsWith(")"))
                throw new RuntimeException("Invalid CAS name, fragment ends with: " + last);
        }

        // Salt-like endings are appended after the parent, separated by a space when res already
        // holds tokens.
        if (last.is("ide") || last.endsWith("ide") || last.is("hydrate")) {
            if (!res.isEmpty())
                res.add(Separator.space());

            res.addAll(fragment);
        } else { // Add prefix name to beginning of MAIN NAME
            // Prefix fragments go in front, followed by a zero width space marking the join and,
            // for esters and "ate" names, a real space. Fragment [X, Y] ending in "ate" with res
            // [P] gives [X, Y, ZWSP, " ", P].
            if (last.is("ester") || last.endsWith("ate"))
                res.add(0, Separator.space());

            res.add(0, new Separator('\u200B'));

            int end = fragment.size();
            // For the first fragment only, a final dash right after a bracket is dropped so it is
            // not carried into the joined name.
            if (firstFragment && fragment.get(end - 1).is("-")
                    && fragment.get(end - 2) instanceof BracketToken) {
                end--;
            }

            int i = end;
            while (--i >= 0)
                res.add(0, fragment.get(i));
        }
    }

    /**
     * Works in place and recurses into bracket contents; a dash at index 0 keeps the spaces that
     * follow it.
     */
    private void removeSpaceAroundDash(ArrayList<Token> tokens) {
        for (int i = 0; i < tokens.size(); i++) {
            Token t = tokens.get(i);
            if (t instanceof BracketToken) { // handle the bracket contents too
                removeSpaceAroundDash(((BracketToken) t).inside);
                continue;
            }
            // Remove spaces near dash. 
            if ((i != 0) && t.is("-")) {
                // Removing the spaces before the dash shifts it left, so i is decremented to keep
                // pointing at it.
                while (i > 0) {
                    if (tokens.get(i - 1).is(" ")) {
                        tokens.remove(--i);
                    } else {
                        break;
                    }
                }

                while (i < tokens.size() - 1) {
                    if (tokens.get(i + 1).is(" ")) {
                        tokens.remove(i + 1);
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Moves one trailing stereo or all-numeric/Greek locant list, with its trailing dash if
     * present, from the input to the front of res, and drops a comma or space before it. A dash is
     * added when the input had none. Returns false when nothing moved, which ends the caller's
     * loop.
     */
    private boolean copyStereoAtEnd() {
        if (tokens.size() <= 2)
            return false;

        int start = tokens.size() - 1;
        Token last = tokens.get(start);
        if (last.is("-")) // a trailing dash: look at the token before it
            last = tokens.get(start = tokens.size() - 2);

        if (!(last instanceof LocantList))
            return false;

        LocantList locants = (LocantList) last;
        if (!locants.isStereo() && !locants.isAllNumGreek())
            return false;

        // start is decremented so that, once the separator is removed, it again points at the
        // locant list.
        if (tokens.get(start - 1).is(",") || tokens.get(start - 1).is(" "))
            tokens.remove(--start);

        if (!tokens.get(tokens.size() - 1).is("-"))
            res.add(0, Separator.dash());

        int i = tokens.size();
        while (--i >= start)
            res.add(0, tokens.remove(i));

        return true;
    }

    /**
     * Returns the index of the next splitting comma from pos: a comma in the last position, one
     * followed by a space (that space is removed) or one followed by a bracket. Other commas are
     * passed over. With dashSpace, a dash whose following space leads to an "ide" token before any
     * comma also splits. Returns the list size when nothing splits.
     */
    int nextComma(boolean dashSpace) {
        int cur;
        for (cur = pos; cur < tokens.size(); cur++) {
            Token t = tokens.get(cur);
            // For names like "O-methylhydroxylamine hydrochloride" it would be nice to put this space to later than
            // the first dash. Easier solution is to include the dash in the space handling.
            if ((dashSpace && t.is("-") && hasSpaceIde(tokens, cur + 1))
                    || (t == Separator.comma)) {
                if (cur == tokens.size() - 1)
                    return cur; // last comma

                Token next = tokens.get(cur + 1);
                if (next.is(" ")) { // remove space after comma: ", methyl ester"  
                    tokens.remove(cur + 1);
                    return cur;
                }

                if (next instanceof BracketToken)
                    return cur;

            }
        }
        return cur;
    }

    /**
     * True when cur holds a space and an "ide" token follows it before any comma or the end of the
     * list.
     */
    private boolean hasSpaceIde(ArrayList<Token> tokens, int cur) {
        if (cur == tokens.size())
            return false;

        if (!tokens.get(cur).is(" "))
            return false;

        do {
            cur++;
            if (cur >= tokens.size())
                return false;

            Token t = tokens.get(cur);
            if (t.is("ide")) {
                return true;
            }
            if (t.is(",")) {
                return false;
            }

        } while (true);
    }

    public static boolean dbg = false;
}
