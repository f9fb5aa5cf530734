/*
 * Drives NameImport the way the host does, through MolImporter and the "name" format. No licence
 * is present, so every conversion throws LicenseException. The tests therefore check the work done
 * before that point: option parsing, mapping option flags onto Options, and storing the
 * tab-separated fields of an input line as properties.
 */
package beldetia.marvin.io.formats.name;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.formats.MolInputStream;
import beldetia.license.LicenseException;
import beldetia.marvin.io.formats.name.nameimport.IUPACNameReader;
import beldetia.naming.n2s.Options;
import beldetia.struc.Molecule;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * NameImport as the host loads it: through MolImporter and its "name" format.
 */
public class NameImportTest {
    @Test
    public void theHostLoadsTheFormatAndTheLicenceIsRefused() throws Exception {
        // Both entry points must refuse: MolImporter with a "name:" format string carrying
        // options, and IUPACNameReader.
        try {
            MolImporter.importMol("ethanol", "name:-common,ignoreErrors");
            fail("imported without a licence");
        } catch (LicenseException expected) {
        }
        try {
            IUPACNameReader.importName("ethanol");
            fail("imported without a licence");
        } catch (LicenseException expected) {
        }
        assertFalse(new NameImport().isLicensed());
    }

    /** Reads one line with the options; the licence stops the conversion after the fields are read. */
    private static Molecule readLine(String options, String line) throws Exception {
        // The steps run in order: options first, then initMolImport on an in-memory UTF-8 stream,
        // then createMol; readMol needs the stream set up.
        NameImport imp = new NameImport();
        imp.setOptions(options);
        imp.initMolImport(new MolInputStream(new ByteArrayInputStream(line.getBytes(StandardCharsets.UTF_8)), "name", "UTF-8"));
        Molecule m = imp.createMol();
        // readMol is expected to throw only after it has stored the line's fields on m, which is
        // why m, not a result, is returned.
        try {
            imp.readMol(m);
            fail("converted without a licence");
        } catch (LicenseException expected) {
        }
        return m;
    }

    @Test
    public void fieldsAfterTheNameBecomePropertiesNamedByTheFOptions() throws Exception {
        // The line is name, tab, fields. "fid" and "fsource" name fields 1 and 2; the unnamed
        // third field becomes field_3, and with no options the first field becomes field_1.
        Molecule m = readLine("fid,fsource", "benzene\t12\tlab\tx");
        assertEquals("12", m.getProperty("id"));
        assertEquals("lab", m.getProperty("source"));
        assertEquals("x", m.getProperty("field_3"));
        assertEquals("1", readLine(null, "benzene\t1").getProperty("field_1"));
    }

    @Test
    public void unknownAndMalformedOptionsAreRejected() {
        NameImport imp = new NameImport();
        try {
            // The message must quote the unknown option.
            imp.setOptions("dataMining,xyz");
            fail("accepted an unknown option");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("xyz"));
        }
        try {
            // ambiguous passes with no value or with =0 (see the last call), but =1 must fail, and
            // its message must show the bad value.
            imp.setOptions("ambiguous=1");
            fail("accepted ambiguous=1");
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("=1"));
        }
        try {
            // An unknown option's value must not be repeated in the error message.
            imp.setOptions("xlicense=secret");
            fail("accepted an unknown option");
        } catch (IllegalArgumentException e) {
            assertFalse("the licence text is echoed", e.getMessage().contains("secret"));
        }
        // A mixed list that must be accepted without any exception.
        imp.setOptions("ambiguous,ambiguous=0,nextgen,ignoreErrors,licenseEnvironment=lab");
    }

    @Test
    public void optionFlagsSetOrClearTheConverterSettings() {
        Options o = new Options(null, false, false, 5, true, false);
        // applyOption returns true when the option maps onto Options; "+" and "-" set or clear a
        // flag, and "-candidate" is expected to leave candidate true.
        assertTrue(NameImport.applyOption("-systematic", o));
        assertFalse(o.systematic);
        assertTrue(NameImport.applyOption("+systematic", o));
        assertTrue(o.systematic);
        assertTrue(NameImport.applyOption("elements", o));
        assertEquals(Options.OnOffDefault.On, o.convertElements);
        assertTrue(NameImport.applyOption("-cas", o));
        assertFalse(o.casNumbers);
        assertTrue(NameImport.applyOption("-candidate", o));
        assertTrue(o.candidate);
        assertTrue(NameImport.applyOption("dict=/tmp/my.smi", o));
        assertEquals("/tmp/my.smi", o.userDictPath);
        // "fid" names an input field rather than a converter setting, so applyOption returns false
        // for it.
        assertFalse(NameImport.applyOption("fid", o));
        assertNull(o.webservice);
    }

    @Test
    public void importNamePassesTheLicenceRefusalOnUnwrapped() throws Exception {
        NameImport imp = new NameImport();
        try {
            // LicenseException must come out as is; the separate MolFormatException catch turns a
            // wrapped refusal into a failure.
            imp.importName("ethanol");
            fail("converted without a licence");
        } catch (LicenseException expected) {
        } catch (MolFormatException e) {
            fail("the licence refusal was wrapped: " + e);
        }
    }
}
