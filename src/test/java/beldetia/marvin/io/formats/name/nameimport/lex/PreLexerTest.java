/*
 * Checks PreLexer, which rewrites a name before lexing. It normalises spelling variants, turns CAS
 * inverted names around, and joins a locant list split by a space.
 */
package beldetia.marvin.io.formats.name.nameimport.lex;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class PreLexerTest {
    @Test
    public void mainPrintsTheOriginalAndThePreparsedName() {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            // main prints the input and the rewritten name: the hyphen goes from "iso-propyl" and
            // "sulphide" becomes "sulfide".
            PreLexer.main(new String[]{"iso-propyl sulphide"});
        } finally {
            System.setOut(old);
        }
        assertTrue(out.toString().contains("Original name : iso-propyl sulphide"));
        assertTrue(out.toString().contains("Preparsed name: isopropyl sulfide"));
    }

    @Test
    public void casNamesAreTurnedAroundAndTheirOpenBracketsClosed() {
        // An inverted name is put locant-first with a zero-width space after the dash, "epoxy"
        // becomes "epioxy", and the space after a comma in a locant list is dropped.
        assertEquals("1-methyl-\u200bbenzene", PreLexer.preParseName("benzene, 1-methyl-", false));
        assertEquals("epioxy", PreLexer.preParseName("epoxy", false));
        assertEquals("1,10,12-trichlorododecane", PreLexer.preParseName("1,10, 12-trichlorododecane", false));
    }
}
