package beldetia.marvin.io.formats.name.nameexport;

import beldetia.marvin.io.formats.name.nameimport.NameImportException;
import beldetia.struc.Molecule;

/**
 * Numbering of ring systems for naming.
 */
public class NamingCentral {
    /**
     * The IUPAC numbering of a fused polycyclic system: for each atom its number, fusion atoms
     * taking the letter of the preceding number. Not done yet: fused systems are refused.
     */
    public static int[] getNumbering(Molecule molecule, boolean fused) {
        throw new NameImportException("Numbering of fused ring systems is not supported yet");
    }
}
