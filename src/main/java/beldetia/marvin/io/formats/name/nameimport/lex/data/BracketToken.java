/*
 * Wraps the tokens found between one pair of brackets and remembers which bracket characters
 * enclosed them. Accessors look through redundant nesting, so a group wrapped twice is read as its
 * inner group. The conversion methods return the single enclosed token only when it is a locant
 * list or an ending.
 */
package beldetia.marvin.io.formats.name.nameimport.lex.data;

import java.util.ArrayList;

public class BracketToken extends Token {

    //Form of the brack (,[,{
    public final char open;
    
    //Form of the brack ),],}
    public final char close;
    
    //Token list within the brackets
    public final ArrayList<Token> inside;
    
    public BracketToken(char open, char close, ArrayList<Token> inside) {
        this.open = open;
        this.close = close;
        this.inside = inside;
        name = open + ".." + close;
    }

    //Get the string representation of bracked token contence

    public String getValue() {
        String content = inside.toString();
        // ArrayList.toString yields "[a, b]"; dropping the first and last characters leaves "a,
        // b", which is then enclosed again in the real bracket characters.
        content = content.substring(1, content.length()-1);
        return open + content + close;
    }

    //Get the string representation of bracked token


    public String toString() {
        return getValue();
    }
    
    public ArrayList<Token> getInside() {
        // Recursive, so "((2,3))" unwraps every single-bracket layer down to the list holding the
        // locant list.
        if(isDoubleBracket()) {
            return ((BracketToken)inside.get(0)).getInside();
        }
        return inside;
    }
    
    public int getInsideLength() {
        if(getInside() == null) {
            return 0;
        }
        return getInside().size();
    }
    
    public LocantList toNumbering() {
        // Returns null unless exactly one token remains after unwrapping.
        if(getInside() == null || getInside().size() != 1) {
            return null;
        }
        if(getInside().get(0) instanceof LocantList) {
            return (LocantList) getInside().get(0);
        } else {
            return null;
        }
    }
    
    public EndingToken toEnding() {
        if(getInside() == null || getInside().size() != 1) {
            return null;
        }
        if(getInside().get(0) instanceof EndingToken) {
            return (EndingToken) getInside().get(0);
        } else {
            return null;
        }
    }

    private boolean isDoubleBracket() {
        return inside != null && inside.size() ==1 &&
                inside.get(0) instanceof BracketToken;
    }
}
