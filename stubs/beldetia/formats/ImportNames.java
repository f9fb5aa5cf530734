/*
 * Example of the host's side of the "name" import format, standing in for the toolkit program that
 * loads it: opens a file of names with MolImporter in the "name" format (options after a colon, as
 * in "name:ignoreErrors") and prints each molecule as SMILES with its properties. Not the maker's code.
 * Usage: ImportNames FILE [FORMAT]
 */
package beldetia.formats;

import beldetia.license.LicenseException;
import beldetia.struc.Molecule;

import java.io.File;
import java.io.IOException;

public class ImportNames {
    public static void main(String[] args) throws IOException {
        try {
            MolImporter importer = new MolImporter(new File(args[0]), args.length > 1 ? args[1] : "name");
            Molecule m;
            while ((m = importer.read()) != null) {
                System.out.println(m.toFormat("smiles") + "\t" + m.getName() + "\t" + m.properties());
            }
        } catch (LicenseException e) {
            System.out.println("Refused: " + e.getMessage());
            System.exit(2);
        }
    }
}
