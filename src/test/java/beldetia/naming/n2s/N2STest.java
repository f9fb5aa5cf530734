/*
 * Tests N2S name-to-structure conversion with Options built the way NameImport builds them.
 * importName is expected to throw LicenseException without a licence. convert is called directly
 * for the other cases: systematic names, CAS numbers, a user dictionary file, element names,
 * ambiguity levels, the English spelling, and CAS numbers resolved over HTTP from a local server.
 * Results are compared as unique SMILES along with their "type" property. A failure may surface as
 * NameFormatException or as NameImportException.
 */
package beldetia.naming.n2s;

import beldetia.formats.MolImporter;
import beldetia.license.LicenseException;
import beldetia.naming.NameFormatException;
import beldetia.struc.Molecule;
import beldetia.util.DotfileUtil;
import com.sun.net.httpserver.HttpServer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import resolvers.CasResolvers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The conversion behind the licence check, with the options NameImport sets.
 */
public class N2STest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The fourth argument is the ambiguity level, 5 here, as the ambiguity test below shows.
     */
    private static Options nameImportOptions() {
        return new Options(null, false, false, 5, true, false);
    }

    private static String unique(String smiles) throws Exception {
        return MolImporter.importMol(smiles, "smiles").toFormat("smiles:u");
    }

    /**
     * Either exception counts as a failed conversion, and any result at all fails the test.
     */
    private static void assertFails(String name, Options options) {
        try {
            N2S.convert(name, options);
            fail(name + " converted");
        } catch (NameFormatException | beldetia.marvin.io.formats.name.nameimport.NameImportException expected) {
        }
    }

    @Test
    public void importNameChecksTheLicenceFirst() throws Exception {
        try {
            N2S.importName("ethanol", nameImportOptions(), "");
            fail("converted without a licence");
        } catch (LicenseException expected) {
        }
    }

    @Test
    public void systematicNamesCasNumbersAndUnknownNames() throws Exception {
        Molecule m = N2S.convert("ethanol", nameImportOptions());
        assertEquals(unique("CCO"), m.toFormat("smiles:u"));
        // The "type" property tells which conversion matched: "systematic" here, "CAS#" for a
        // number, "custom" for a dictionary entry, and "element" for an atom.
        assertEquals("systematic", m.getProperty("type"));
        assertEquals("ethanol", m.getName());

        Molecule cas = N2S.convert("64-17-5", nameImportOptions());
        assertEquals(unique("CCO"), cas.toFormat("smiles:u"));
        assertEquals("CAS#", cas.getProperty("type"));

        assertFails("xyzzy", nameImportOptions());
        try {
            // An unbalanced bracket must raise NameFormatException in particular.
            N2S.convert("ethane)", nameImportOptions());
            fail("ethane) converted");
        } catch (NameFormatException expected) {
        }
        Options noCas = nameImportOptions();
        // With casNumbers false, the same CAS number fails.
        noCas.casNumbers = false;
        assertFails("64-17-5", noCas);
    }

    @Test
    public void theUserDictionaryComesBeforeTheParser() throws Exception {
        File dict = folder.newFile("custom_names.smi");
        // The dictionary maps "Ethanol" to propanol and lists "my alcohol" twice, first as
        // glycerol and then as methanol.
        Files.write(dict.toPath(), "CCCO\tEthanol\nc1ccncc1\tmy base\nOCC(O)CO\tmy alcohol\nCO\tmy alcohol\n"
                .getBytes("UTF-8"));
        Options options = nameImportOptions();
        options.userDictPath = dict.getPath();
        // "ethanol" matches the "Ethanol" entry, and the result is typed "custom".
        Molecule m = N2S.convert("ethanol", options);
        assertEquals(unique("CCCO"), m.toFormat("smiles:u"));
        assertEquals("custom", m.getProperty("type"));
        assertEquals(unique("c1ccncc1"), N2S.convert("my base", options).toFormat("smiles:u"));
        // For a name listed twice, the later line wins, so "my alcohol" gives methanol.
        assertEquals(unique("CO"), N2S.convert("my alcohol", options).toFormat("smiles:u"));

        // With common off the dictionary is skipped and the parser gives ethanol. With systematic
        // also off, nothing converts.
        options.common = false;
        assertEquals(unique("CCO"), N2S.convert("ethanol", options).toFormat("smiles:u"));
        options.systematic = false;
        assertFails("ethanol", options);
    }

    @Test
    public void elementNamesConvertOnlyWhenElementsAreOn() throws Exception {
        Options options = nameImportOptions();
        // Under both the default and an explicit Off, elements are not converted. Only On turns
        // "carbon atom" into a lone carbon, [C].
        assertFails("carbon atom", options);
        options.convertElements = Options.OnOffDefault.Off;
        assertFails("carbon atom", options);
        options.convertElements = Options.OnOffDefault.On;
        Molecule c = N2S.convert("carbon atom", options);
        assertEquals("[C]", c.toFormat("smiles"));
        assertEquals("element", c.getProperty("type"));
        assertEquals("[Fe]", N2S.convert("iron", options).toFormat("smiles"));
        // Empty and blank names fail even with elements on.
        assertFails("", options);
        assertFails("  ", options);
    }

    @Test
    public void ambiguitySettingsAllowMoreKindsAtHigherLevels() {
        // Level 0 allows no ambiguity kinds. Level 5 allows "suspicious" but not "missingLocant",
        // which setAmbiguous(10) adds.
        assertTrue(new Options(null, false, false, 0, true, false).ambiguitySettings.allowed.isEmpty());
        Options five = new Options(null, false, false, 5, true, false);
        assertTrue(five.ambiguitySettings.allowed.contains(Ambiguity.suspicious.name));
        assertFalse(five.ambiguitySettings.allowed.contains(Ambiguity.missingLocant.name));
        five.setAmbiguous(10);
        assertTrue(five.ambiguitySettings.allowed.contains(Ambiguity.missingLocant.name));
    }

    @Test
    public void theEnglishSpellingIsReportedWhenAsked() throws Exception {
        Options options = nameImportOptions();
        options.displayEnglish = true;
        File dict = folder.newFile("custom_names.smi");
        Files.write(dict.toPath(), "OS(O)(=O)=O\tsulfuric acid\n".getBytes("UTF-8"));
        options.userDictPath = dict.getPath();
        // The input uses the spelling "sulphuric", and displayEnglish is expected to store
        // "sulfuric acid" in the "english" property.
        Molecule m = N2S.convert("sulphuric acid", options);
        assertEquals("sulfuric acid", m.getProperty("english"));
    }

    @Test
    public void uncachedCasNumbersAreResolvedOnlineThenCached() throws Exception {
        // A number taken from the clock, below 10^8, makes CAS numbers that are unlikely to be
        // left in the cache by earlier runs.
        long n = System.nanoTime() % 100000000L;
        String both = n + "-11-1", pubchemOnly = n + "-22-2";
        File table = folder.newFile("cas-table.txt");
        // Each line of the server's table is a CAS number, a tab and a SMILES. The second line has
        // a third column, "pubchem".
        Files.write(table.toPath(), (both + "\tCCCl\n" + pubchemOnly + "\tCCBr\tpubchem\n").getBytes("UTF-8"));
        // Port 0 lets the system choose a free port, which is then read back from the server's
        // address.
        HttpServer server = CasResolvers.start(0, table.toPath());
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        // The resolver's base address is taken from this property, and the previous value is put
        // back in finally.
        String previous = System.setProperty("beldetia.casResolver", address);
        try {
            // A number that is not in the table fails to convert.
            assertFails(n + "-33-3", nameImportOptions());
            assertEquals(unique("CCCl"), N2S.convert(both, nameImportOptions()).toFormat("smiles:u"));
            // After the online lookup, the number and its SMILES are written to the cache file in
            // the dot directory, separated by a tab.
            File cache = DotfileUtil.getDotFile("naming/cas.cache");
            assertTrue(Files.readAllLines(cache.toPath()).contains(both + "\tCCCl"));
            // An entry marked only "pubchem" also resolves.
            assertEquals(unique("CCBr"), N2S.convert(pubchemOnly, nameImportOptions()).toFormat("smiles:u"));
        } finally {
            System.setProperty("beldetia.casResolver", previous);
            server.stop(0);
        }
    }
}
