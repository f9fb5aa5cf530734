/*
 * Holds the shared name dictionary, built lazily on the first `getDict` call from two bundled
 * resources plus a user dictionary file. `reloadDictionary` clears it so the next `getDict` builds
 * it again.
 */
package beldetia.naming.n2s.lex;

import beldetia.naming.n2s.DictionaryTable;
import beldetia.util.DotfileUtil;

public class StructureLexer {
    private static final String path = "/beldetia/naming/n2s/";

    public static final String functionalgroupPath = "/beldetia/marvin/templates/functionalgroups";

    private static DictionaryTable _dict;

    static String PREFIX = "[PREFIX]";

    private static void loadDictionary() {
        DictionaryTable tmpDict = new DictionaryTable();

        tmpDict.addDictionary(path + "dictionary", false, false);
        tmpDict.addDictionary(path + "nonSmilesDict", false, false);

        try {
            // If access to the user directory is refused, the two bundled dictionaries are still
            // used.
            tmpDict.addUserDictionaryFile(DotfileUtil.getDotFile("/name_dictionary_substitutable.smi"));
        } catch (SecurityException sex) {
            System.err.println("Cannot access user dir");
        }

        // The table is assigned only after it is fully built, so getDict returns a table that
        // already holds all of its sources.
        _dict = tmpDict;
    }

    public static void reloadDictionary(){
        _dict = null;
    }

    public static DictionaryTable getDict() {
        if (_dict == null)
            loadDictionary();
        return _dict;
    }

}
