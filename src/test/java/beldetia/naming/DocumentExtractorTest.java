/*
 * Tests DocumentExtractor on plain text and HTML, and Extractor.trimWord, which strips punctuation
 * around a word. Each hit is written as position:text. The position is one more than the name's
 * zero-based index in the input. For example, "benzoic" starts at index 5 of "with benzoic acid,
 * then" and is reported as 6. In the HTML case, the N after "<p><i>" is at index 6 and is reported
 * as 7.
 */
package beldetia.naming;

import beldetia.naming.document.Extractor;
import org.junit.Test;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class DocumentExtractorTest {
    /**
     * Calls processHTML for markup or process for plain text, then renders the hits as strings so
     * that a test can compare whole lists.
     */
    private static List<String> hits(String text, boolean html) throws Exception {
        DocumentExtractor x = new DocumentExtractor(new StringReader(text));
        if (html) {
            x.processHTML();
        } else {
            x.process();
        }
        List<String> res = new ArrayList<String>();
        for (DocumentExtractor.Hit h : x.getHits()) {
            res.add(h.position + ":" + h.text);
        }
        return res;
    }

    @Test
    public void theLongestRunOfWordsThatConvertsIsOneName() throws Exception {
        assertEquals(List.of("6:benzoic acid"), hits("with benzoic acid, then", false));
    }

    @Test
    public void markupInsideANameStaysInItsSourceText() throws Exception {
        // The hit text keeps the inline tags between the parts of the name as they appear in the
        // source, and it ends before the escaped ampersand.
        assertEquals(List.of("7:N</i>,<i>N</i>-dimethylethanamine"),
                hits("<p><i>N</i>,<i>N</i>-dimethylethanamine &amp; water</p>", true));
    }

    @Test
    public void commonWordsAreNotNames() throws Exception {
        // "lead" and "tin" are element names that are also ordinary words, and no hit is expected.
        assertEquals(List.of(), hits("lead and tin", false));
    }

    @Test
    public void punctuationIsTrimmedButBracketsOfTheNameStay() {
        assertEquals("ethanol", Extractor.trimWord("(ethanol),"));
        // The trailing period is dropped, but the leading stereo bracket, which belongs to the
        // name, is kept.
        assertEquals("(E)-but-2-ene", Extractor.trimWord("(E)-but-2-ene."));
        assertEquals("benzoic acid", Extractor.trimWord("\"benzoic acid\""));
    }
}
