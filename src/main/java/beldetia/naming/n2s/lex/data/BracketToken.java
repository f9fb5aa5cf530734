/*
 * Token for a bracketed group, holding the open and close characters, the inner token list and
 * whether the bracket was closed. `getValue` rebuilds the text from the inner list. `getInside`
 * sees through a bracket whose only content is another bracket, and `toNumbering` and `toEnding`
 * return the sole locant list or ending inside, if any.
 */
package beldetia.naming.n2s.lex.data;

import java.util.ArrayList;
import java.util.Arrays;

public class BracketToken extends Token {
    public final char open;
    public final char close;
    public final ArrayList<Token> inside;
    public final boolean closed;

    public BracketToken(char open, char close, ArrayList<Token> inside, boolean closed) {
        this.open = open;
        this.close = close;
        this.inside = inside;
        this.closed= closed;
        // For example, a closed round bracket is named "(..)" and an unclosed one "(..".
        name = open +".." + (closed? close:"");
    }

    /**
     * Pairs two structures in a closed square bracket backed by a new modifiable list.
     */
    public BracketToken(Str s1, Str s2){
        this('[', ']', new ArrayList<>(Arrays.asList(new Str[]{s1, s2})), true);
    }

    public String getValue() {
        String content = inside.toString();
        // Strips the square brackets that ArrayList.toString adds; an unclosed bracket repeats the
        // opening character at the end instead of the closing one.
        content = content.substring(1, content.length() - 1);
        return open + content + (closed ? close : open);
    }

    public String toString() {
        return getValue();
    }

    /**
     * Unwrapping repeats for each nested level, so ((x)) yields the list holding x.
     */
    public ArrayList<Token> getInside() {
        if (isDoubleBracket())
            return ((BracketToken)inside.get(0)).getInside();
        else
            return inside;
    }

    public int getInsideLength() {
        if (getInside() == null)
            return 0;
        else
            return getInside().size();
    }

    /**
     * Returns a list only when the unwrapped content is exactly one locant list.
     */
    public LocantList toNumbering() {
        if (getInside() != null && getInside().size() == 1)
        {
            if (getInside().get(0) instanceof LocantList)
            return (LocantList) getInside().get(0);
            else return null;
        }
        else
            return null;
    }


    public EndingToken toEnding() {
        if (getInside() != null && getInside().size() == 1)
        {
            if (getInside().get(0) instanceof EndingToken)
            return (EndingToken) getInside().get(0);
            else return null;
        }
        else
            return null;
    }

    private boolean isDoubleBracket(){
        return (inside != null && inside.size() == 1 && inside.get(0) instanceof BracketToken);
    }

}
