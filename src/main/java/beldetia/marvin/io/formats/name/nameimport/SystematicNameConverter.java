/*
 * Converts a chemical name to a Molecule by lexing it, parsing the tokens, rebuilding the molecule
 * from its own CXSMILES, and rejecting valence errors. Any RuntimeException from lexing or parsing
 * becomes a NamePrefixException in data-mining mode, or a NameFormatException otherwise. The
 * prefixMode field, set through setPrefixMode, switches on the lexer's lenient flag for later
 * convert calls.
 */
package beldetia.marvin.io.formats.name.nameimport;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.formats.name.nameimport.lex.NameLexer;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.marvin.io.formats.name.nameimport.parse.IUPACParserCore;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;
import beldetia.naming.NameConverter;
import beldetia.naming.NameFormatException;
import beldetia.naming.NamePrefixException;
import beldetia.naming.n2s.N2S;
import beldetia.struc.Molecule;

import java.util.ArrayList;

class SystematicNameConverter implements NameConverter {

    private boolean prefixMode;

    @Override
    public Molecule convert(String name) throws NameFormatException {
        // Blacklisted words return null rather than throwing, so callers must handle a null
        // result.
        if (blackListed(name)) {
            return null;
        }
        Molecule mol;
        try {
            // The lexer flag is true when prefix mode is on or the global OCR-correction option is
            // enabled.
            ArrayList<Token> tokens = NameLexer.parse(name, prefixMode || N2S.getOptions().ocrCorrection);
            Structure root = IUPACParserCore.parseTokens(tokens);
            mol = root.getMolecule();
        } catch (RuntimeException e) {
            if (N2S.getOptions().dataMining) {
                throw new NamePrefixException(name);
            } else {
                throw new NameFormatException(e);
            }
        }
        // The parsed molecule is written to CXSMILES and read back, so the caller gets a freshly
        // imported molecule. An import failure is reported as a NameFormatException.
        String smi = mol.toFormat("cxsmiles");
        try {
            mol = MolImporter.importMol(smi, "cxsmiles");
        } catch (MolFormatException e) {
            throw new NameFormatException(e);
        }

        if (mol.hasValenceError()) {
            throw new NameFormatException("Valence error");
        }
        return mol;
    }

    @Override
    public boolean setPrefixMode(boolean prefixMode) {
        this.prefixMode = prefixMode;
        return true;
    }

    /**
     * Matching ignores case, so "Voltage" is rejected, as is any name ending in " but", such as
     * "acid but".
     */
    private static boolean blackListed(String name) {
        name = name.toLowerCase();
        if (name.endsWith(" but")) {
            return true;
        } else if (
                   name.equals("tell") ||
                   name.equals("formal") ||
                   name.equals("germ") ||
                   name.equals("voltage")
                   ) {
            return true;
        }
        return false;
    }
}
