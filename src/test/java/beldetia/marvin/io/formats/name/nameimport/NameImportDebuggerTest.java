/*
 * Lexes and parses names the way NameImportDebugger joins NameLexer and IUPACParserCore. The names
 * are compared as unique SMILES with the parser's static revolution flag set either way. Other
 * test classes reuse convert and unique.
 */
package beldetia.marvin.io.formats.name.nameimport;

import beldetia.formats.MolImporter;
import beldetia.marvin.io.formats.name.nameimport.lex.NameLexer;
import beldetia.marvin.io.formats.name.nameimport.parse.IUPACParserCore;
import beldetia.naming.n2s.Standardize;
import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The debugger's job: lex a name and parse it with both parser modes, as NameImportDebugger joins
 * NameLexer and IUPACParserCore.
 */
public class NameImportDebuggerTest {
    /** The structure a name gives in one parser mode, as unique SMILES. */
    public static String convert(String name, boolean revolution) throws Exception {
        // revolution is static shared state and stays set after the call, which is why the @After
        // below and in other classes resets it.
        IUPACParserCore.revolution = revolution;
        String smiles = IUPACParserCore.parseTokens(NameLexer.parse(Standardize.get(name), true))
                .getMolecule().toFormat("smiles");
        return unique(smiles);
    }

    public static String unique(String smiles) throws Exception {
        // Rewriting through the "smiles:u" format gives one spelling per structure, so different
        // writings of the same molecule compare equal.
        return MolImporter.importMol(smiles, "smiles").toFormat("smiles:u");
    }

    @After
    public void restoreDefaultMode() {
        // Restores the default: revolution on and debug off, so later tests in the same JVM are
        // not affected.
        IUPACParserCore.revolution = true;
        IUPACParserCore.debug = false;
    }

    @Test
    public void namesGiveTheirStructuresInBothModes() throws Exception {
        String[][] cases = {
                {"ethanol", "CCO"},
                {"2-chloropropane", "CC(C)Cl"},
                {"propan-2-one", "CC(=O)C"},
                {"3-Phenyl-5-ureido-1,2,4-oxadiazole", "NC(=O)Nc1nc(no1)-c1ccccc1"},
        };
        for (String[] c : cases) {
            assertEquals(c[0], unique(c[1]), convert(c[0], false));
            assertEquals(c[0], unique(c[1]), convert(c[0], true));
        }
    }

    @Test
    public void mainReportsTheLexerErrorForAnUnknownWord() throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            // For an unknown word, main must print the lexer's UnknownTokenException and print
            // nothing for the REVOLUTION stage.
            NameImportDebugger.main(new String[]{"2-chloroqqqz"});
        } finally {
            System.setOut(old);
        }
        assertTrue(out.toString(), out.toString().contains("UnknownTokenException: Unknown token: qqqz"));
        assertTrue(out.toString(), !out.toString().contains("REVOLUTION"));
    }
}
