package beldetia.naming.n2s.lexer;

/**
 * A word that the Lexer recognises.
 */
public interface Token {
    /**
     * The word as it was matched in the name.
     */
    String getName();

    /**
     * @param nextCharacter the character after the word, -1 at the end of the text
     * @return whether the word may end before it
     */
    boolean acceptableBefore(int nextCharacter);
}
