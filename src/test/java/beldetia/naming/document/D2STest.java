/*
 * Checks that both entry points into document-to-structure throw LicenseException when no licence
 * is present: building a D2S on a stream, and calling TextToStructure.extract. Both use
 * TikaParserTest's sample text.
 */
package beldetia.naming.document;

import beldetia.license.LicenseException;
import org.junit.Test;

import java.io.ByteArrayInputStream;

import static org.junit.Assert.fail;

public class D2STest {
    @Test
    public void documentToStructureNeedsItsLicence() throws Exception {
        try {
            new D2S(new ByteArrayInputStream(TikaParserTest.TEXT.getBytes("UTF-8")));
            fail("started without a licence");
        } catch (LicenseException expected) {
        }
        try {
            TextToStructure.extract(TikaParserTest.TEXT, "cas");
            fail("started without a licence");
        } catch (LicenseException expected) {
        }
    }
}
