/*
 * Tests CountTokens in two ways. First, loadFile reads a file of names and getTokens returns word
 * tokens with their counts, the highest count first. Second, the static listTextTokensNames splits
 * a single name into its word tokens.
 */
package beldetia.marvin.io.formats.name.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class CountTokensTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void countsTheWordsOfEachNamePartMostFrequentFirst() throws Exception {
        File names = folder.newFile("names.txt");
        // Three lines of input, one of which holds two names joined by a semicolon.
        Files.write(names.toPath(), "ethanol\n2-chloropropane;propan-2-ol\nCCO ethanol\n".getBytes("UTF-8"));
        CountTokens counter = new CountTokens();
        counter.loadFile(names.getPath());
        List<Map.Entry<String, Integer>> tokens = counter.getTokens();
        // "ol" comes first with a count of three, and five distinct tokens are expected in all.
        assertEquals("ol", tokens.get(0).getKey());
        assertEquals(3, tokens.get(0).getValue().intValue());
        assertEquals(5, tokens.size());
    }

    @Test
    public void bracketsAreFlattenedAndAnUnknownWordCountsAsItself() {
        // Locants, hyphens and brackets give no tokens, so only the word parts come back, in
        // order, with "ethyl" split as "eth" and "yl".
        assertEquals(Arrays.asList("chloro", "eth", "yl", "propane"), CountTokens.listTextTokensNames("2-(2-chloroethyl)propane"));
        // Here the single unrecognised part is the whole result.
        assertEquals(Arrays.asList("qqqz"), CountTokens.listTextTokensNames("2-chloroqqqz"));
    }
}
