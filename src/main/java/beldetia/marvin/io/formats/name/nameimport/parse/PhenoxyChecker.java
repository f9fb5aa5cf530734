/*
 * When the root itself is named "phenoxy", gives its first suffix that has no locant a
 * SimpleLocant of 99 and reports true. Only the root is checked, and later suffixes are left
 * unchanged.
 */
package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Suffix;

public class PhenoxyChecker implements Refactoring<Structure> {


    @Override
    public boolean checkTree(Structure root) {
        
        if ("phenoxy".equals(root.getName())) { //give the first suffix without locant the locant 99
            for (int i = 0; i < root.suffixCount(); i++) {
                Suffix suffix = root.getSuffix(i);
                if (!suffix.hasLocant()) {
                    suffix.addLocant(new SimpleLocant(99));
                    return true;
                }
            }
        }
        return false;
    }
}
