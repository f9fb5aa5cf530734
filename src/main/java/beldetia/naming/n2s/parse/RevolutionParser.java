package beldetia.naming.n2s.parse;

import beldetia.marvin.io.formats.name.nameimport.lex.NameLexer;
import beldetia.marvin.io.formats.name.nameimport.parse.IUPACParserCore;
import beldetia.naming.NameFormatException;
import beldetia.naming.n2s.NameImportException;
import beldetia.naming.n2s.lex.data.StructureToken;
import beldetia.naming.n2s.lex.data.Str;
import beldetia.naming.n2s.lex.data.Token;

import java.util.ArrayList;

/**
 * Parses the tokens of a name into a structure. It hands the work on to the rewriting parser of
 * the name import (beldetia.marvin.io.formats.name.nameimport.parse.RevolutionParser), on the
 * text the tokens were read from, and gives its molecule as a structure.
 */
public class RevolutionParser {
    public Str parse(ArrayList<Token> tokens, boolean dataMining) {
        // Names are joined with nothing between them, so this is the text the lexer reads again.
        StringBuilder name = new StringBuilder();
        for (Token t : tokens) {
            name.append(t.getName());
        }
        try {
            // The name is lexed again from scratch; the given tokens are used only for their
            // names.
            String smiles = IUPACParserCore.parseTokens(NameLexer.parse(name.toString(), dataMining))
                    .getMolecule().toFormat("cxsmiles");
            // CXSMILES is the form in which StructureToken reads its |$...$| locant labels.
            return new StructureToken(name.toString(), smiles);
        } catch (NameFormatException e) {
            // Name errors are passed on unchecked.
            throw new NameImportException(e);
        }
    }
}
