/*
 * Converts polyamine names with the older parser (revolution off) and compares unique SMILES.
 * Alkylenes between nitrogens must make one chain, while a single diamine and a multiplied alkyl
 * stay as they are. The @After restores the static flag that convert leaves set.
 */
package beldetia.marvin.io.formats.name.nameimport.parse;

import org.junit.After;
import org.junit.Test;

import static beldetia.marvin.io.formats.name.nameimport.NameImportDebuggerTest.convert;
import static beldetia.marvin.io.formats.name.nameimport.NameImportDebuggerTest.unique;
import static org.junit.Assert.assertEquals;

public class MultiAmineCheckerTest {
    @After
    public void restoreDefaultMode() {
        IUPACParserCore.revolution = true;
    }

    @Test
    public void alkylenesBetweenTheNitrogensOfAPolyamineFormOneChain() throws Exception {
        assertEquals(unique("NCCNCCN"), convert("diethylenetriamine", false));
    }

    @Test
    public void aDiamineOnOneAlkyleneAndMultipliedAlkylsStayAsTheyAre() throws Exception {
        assertEquals(unique("NCCN"), convert("ethylenediamine", false));
        assertEquals(unique("CCN(CC)CC"), convert("triethylamine", false));
    }
}
