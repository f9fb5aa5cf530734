/*
 * Checks that D2SRecordReader.parseOptions reads a comma-separated option string into D2S.Options.
 * Some names go to the nested name-conversion options, and bad input throws
 * IllegalArgumentException.
 */
package beldetia.marvin.io.formats.d2s;

import beldetia.naming.document.D2S;
import beldetia.naming.n2s.Options;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class D2SRecordReaderTest {
    @Test
    public void optionsSetTheFieldsOfTheDocumentAndNameOptions() {
        // A leading '-' clears a flag and a bare name sets it, "pages=2-5" splits into start and
        // end page, and "cas" and "elements" land in n2sOptions.
        D2S.Options o = D2SRecordReader.parseOptions("-enableText,timeout=30,contentType=text/html,pages=2-5,cas,enableOSRA=Off,elements");
        assertFalse(o.enableText);
        assertEquals(30, o.timeout);
        assertEquals("text/html", o.contentType);
        assertEquals(2, o.startPage);
        assertEquals(5, o.endPage);
        assertTrue(o.n2sOptions.casNumbers);
        assertEquals(D2S.Options.OnOffDefault.Off, o.enableOSRA);
        assertEquals(Options.OnOffDefault.On, o.n2sOptions.convertElements);
    }

    @Test
    public void unknownOptionsAndValuesOfTheWrongKindAreRejected() {
        // The cases are an unknown name, a numeric option with no value, a non-numeric value, and
        // a flag given a value it does not take.
        for (String bad : new String[]{"colour", "timeout", "timeout=soon", "enableText=yes"}) {
            try {
                D2SRecordReader.parseOptions(bad);
                fail("accepted " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
