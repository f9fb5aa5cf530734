/*
 * Tests Sort, which loads records of a file through a SeekableInputStream and writes them out
 * reordered by name length, and also tests Util.levenshteinDistance.
 */
package beldetia.naming.tools;

import beldetia.marvin.io.SeekableInputStream;
import beldetia.marvin.io.formats.name.nameexport.Util;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

public class SortTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void recordsAreCopiedByteForByteInOrderOfNameLength() throws Exception {
        File in = folder.newFile("in.smi");
        // Mixed line ends and a double space check that each record's bytes are copied as they
        // stand.
        Files.write(in.toPath(), "CCO ethanol\r\nC  methane\nCC ethane\nOCC(O)CO glycerol\n".getBytes("UTF-8"));
        Sort sort = new Sort();
        sort.load(new SeekableInputStream(in));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        sort.output(out);
        // Ethane, the shortest name, comes first, and glycerol, the longest, comes last.
        assertEquals("CC ethane\nCCO ethanol\r\nC  methane\nOCC(O)CO glycerol\n", out.toString("UTF-8"));

        // a stream that hands out a few bytes a read
        sort = new Sort();
        // Reads of at most three bytes check that loading still works when a read returns less
        // than was asked.
        sort.load(new SeekableInputStream(in) {
            @Override
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                return super.read(b, off, Math.min(len, 3));
            }
        });
        out.reset();
        sort.output(out);
        assertEquals("CC ethane\nCCO ethanol\r\nC  methane\nOCC(O)CO glycerol\n", out.toString("UTF-8"));
    }

    @Test
    public void levenshteinDistanceCountsSingleCharacterEdits() {
        // Two substitutions and one insertion turn kitten into sitting.
        assertEquals(3, Util.levenshteinDistance("kitten", "sitting"));
        assertEquals(4, Util.levenshteinDistance("", "name"));
    }
}
