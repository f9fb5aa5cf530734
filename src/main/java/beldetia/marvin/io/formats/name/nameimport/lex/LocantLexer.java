package beldetia.marvin.io.formats.name.nameimport.lex;

import beldetia.marvin.io.formats.name.nameimport.NameImportException;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;

import java.util.ArrayList;

/**
 * Lexer that can exclusively parse locants in convenience functions
 * Will not modify the input string.
 */
public class LocantLexer {

    /**
     * Parses a space-separated locant list; spaces are treated as commas.
     */
    public static LocantList parseSpaceSeparatedLocants(String spaceLocants) {
        // Turning spaces into commas lets the normal comma-separated locant parser handle "1 2 3"
        // as "1,2,3".
        String locants = spaceLocants.replace(' ', ',');
        ArrayList<Token> tokens = new ArrayList<Token>();
        new NameLexer(locants).parseLocantList(tokens, '\0');
        // Exactly one LocantList token is accepted; anything else, including no tokens, raises
        // NameImportException.
        if (tokens.size() == 1) {
            Token t = tokens.get(0);
            if (t instanceof LocantList) {
                return (LocantList) t;
            }
        }
        throw new NameImportException("Wrong locant list format: " + spaceLocants);
    }

    /**
     * Parse one locant like 4'
     */
    public static SimpleLocant parseSimpleLocant(String locant) {
        // The cast fails with ClassCastException when the text parses to a locant other than
        // SimpleLocant, or to null.
        return (SimpleLocant) new NameLexer(locant).parseLocant();
    }
}
