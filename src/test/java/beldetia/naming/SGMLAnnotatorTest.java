/*
 * Runs SGMLAnnotator.main on files in a temporary folder and checks both of its outputs. One is
 * the annotated text, with each name wrapped in chemical-structure tags. The other is an HTML
 * preview that embeds one base64 PNG per name. A second test starts a child JVM whose default
 * charset is US-ASCII, and checks that a non-ASCII character still comes through in the annotated
 * file. A third test expects the -d check of already tagged names to throw LicenseException.
 */
package beldetia.naming;

import beldetia.license.LicenseException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SGMLAnnotatorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    @Test
    public void namesAreTaggedAndPreviewedWithAnImageEach() throws Exception {
        // The output names come from the input name: doc.txt gives doc_annot.txt and
        // doc_beldetia.html in the same folder.
        File doc = new File(folder.getRoot(), "doc.txt");
        Files.write(doc.toPath(), "Ethanol and (2-chloropropane) with <i>benzoic acid</i>.\n".getBytes("UTF-8"));
        SGMLAnnotator.main(new String[]{doc.getPath()});
        // The tags wrap only the name, so they sit inside the surrounding brackets and inside the
        // existing <i> element.
        assertEquals("<chemical-structure>Ethanol</chemical-structure> and (<chemical-structure>2-chloropropane"
                        + "</chemical-structure>) with <i><chemical-structure>benzoic acid</chemical-structure></i>.\n",
                read(new File(folder.getRoot(), "doc_annot.txt")));
        String preview = read(new File(folder.getRoot(), "doc_beldetia.html"));
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one equals
        // the number of image prefixes: three names give three images.
        assertEquals(3, preview.split("<img src='data:image/png;base64,", -1).length - 1);
        assertTrue(preview.endsWith("</body>\n</html>\n"));
    }

    @Test
    public void underAnAsciiDefaultCharsetTheAnnotatedTextKeepsItsUtf8Characters() throws Exception {
        File doc = new File(folder.getRoot(), "cafe.txt");
        Files.write(doc.toPath(), "Ethanol in caf\u00e9 water.\n".getBytes("UTF-8"));
        // The child gets the same dot directory and class path as this JVM, and its combined
        // output goes to log.txt.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=US-ASCII",
                "-Dbeldetia.dotdir=" + System.getProperty("beldetia.dotdir"), "-cp", System.getProperty("java.class.path"),
                SGMLAnnotator.class.getName(), doc.getPath())
                .redirectErrorStream(true).redirectOutput(new File(folder.getRoot(), "log.txt")).start();
        // An exit code of 0 is required before the annotated file is read.
        assertEquals(0, p.waitFor());
        assertEquals("<chemical-structure>Ethanol</chemical-structure> in caf\u00e9 water.\n",
                read(new File(folder.getRoot(), "cafe_annot.txt")));
    }

    @Test
    public void checkingTaggedNamesGoesThroughTheLicensedNameFormat() throws Exception {
        File doc = new File(folder.getRoot(), "tagged.txt");
        Files.write(doc.toPath(), "<chemical-structure>ethanol</chemical-structure>\n".getBytes("UTF-8"));
        try {
            SGMLAnnotator.main(new String[]{doc.getPath(), "-d"});
            fail("checked without a licence");
        } catch (LicenseException expected) {
        }
    }
}
