/*
 * Checks the fused-ring numbering that NamingCentral.getNumbering gives each atom. Each result is
 * written as element symbol plus locant, in locant order, so heteroatom placement, lettered fusion
 * atoms and ring orientation can be read off one string.
 */
package beldetia.marvin.io.formats.name.nameexport;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import org.junit.Test;

import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The numbering of fused ring systems, read as element symbol and locant for each atom.
 */
public class NamingCentralTest {
    private static String numbering(String smiles) throws Exception {
        Molecule m = MolImporter.importMol(smiles, "smiles");
        // One entry per atom; 0 marks an atom outside the numbering, and Util.locant turns a
        // number into a locant string such as "4a".
        int[] numbering = NamingCentral.getNumbering(m, true);
        TreeMap<String, String> byLocant = new TreeMap<String, String>();
        for (int i = 0; i < numbering.length; i++) {
            if (numbering[i] != 0) {
                String locant = Util.locant(numbering[i]);
                // The key pads the locant's digits to three characters, then appends the whole
                // locant, so "4" gives "  44" and "4a" gives "  44a", which sort before "10" as "
                // 1010". A plain string sort would put "10" before "4".
                byLocant.put(String.format("%3s", locant.replaceAll("[a-z]", "")) + locant, m.getAtom(i).getSymbol() + locant);
            }
        }
        return String.join(" ", byLocant.values());
    }

    @Test
    public void fusionCarbonsTakeTheLetterOfThePrecedingNumber() throws Exception {
        assertEquals("C1 C2 C3 C4 C4a C5 C6 C7 C8 C8a", numbering("c1ccc2ccccc2c1"));
    }

    @Test
    public void fusionCarbonsGetLowLocantsSoNumberingStartsInTheSmallerRing() throws Exception {
        assertEquals("C1 C2 C3 C3a C4 C5 C6 C7 C7a", numbering("C1C=Cc2ccccc21"));
    }

    @Test
    public void heteroatomsGetLowLocantsOxygenAndSulfurBeforeNitrogen() throws Exception {
        assertEquals("N1 C2 C3 C4 C4a C5 C6 C7 C8 C8a", numbering("c1ccc2ncccc2c1"));
        assertEquals("S1 C2 C3 C3a C4 C5 C6 N7 C7a", numbering("c1cnc2sccc2c1"));
    }

    @Test
    public void aFusionHeteroatomTakesANumberOfItsOwn() throws Exception {
        // The nitrogen at a fusion position gets the plain number 4 instead of a lettered locant.
        assertEquals("C1 C2 C3 N4 C5 C6 C7 C8 C8a", numbering("c1ccn2cccc2c1"));
    }

    @Test
    public void threeRingsAreOrientedInARowBeforeFusionCarbonsGetLowLocants() throws Exception {
        assertEquals("C1 C2 C3 C4 C4a C5 C5a C6 C7 C8 C9 C9a C10 C10a", numbering("c1ccc2cc3ccccc3cc2c1"));
    }

    @Test
    public void aSingleRingHasNoFusedNumbering() throws Exception {
        // A single ring gets null rather than an array.
        assertNull(NamingCentral.getNumbering(MolImporter.importMol("c1ccccc1", "smiles"), true));
    }
}
