package beldetia.marvin.io.formats.name.nameimport;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

/**
 * Reads IUPAC name and returns the structure as a Molecule object. 
 */
public class IUPACNameReader {
    
	/**
	 * Constant true; code that reads it can be assumed to always apply spelling fixes.
	 */
	public static final boolean fixSpelling = true;
    
    @Deprecated
	public static Molecule importName(String str) throws MolFormatException {
		// Goes through the general importer with the "name" format.
		return MolImporter.importMol(str, "name");
	}
	
    public static SystematicNameConverter systematicNameConverter = new SystematicNameConverter();
}
