/*
 * Loads several word sets once, when the class is first used, and answers whether a candidate
 * molecule name is an everyday word. Common-language words and true chemical names come from
 * classpath resources, English words come from an optional system dictionary, and a few vernacular
 * names are fixed in code. A missing resource throws an Error during class loading, so no lookup
 * can run on partly built sets.
 */
package beldetia.marvin.io.formats.name.dictionaries;

import beldetia.naming.n2s.Standardize;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Common language words, blacklisted when used as
 * trivial names for molecules. This class simply
 * contains the blacklist words.
 */

public class Blacklist {
    
    /**
     * The checks run in order. With acceptVernacularNames, "water" is accepted before anything
     * else. Without acceptAcronyms, "ABC" is blacklisted even if the common-word list lacks it.
     */
    public static boolean isCommonLanguageWord(String name, boolean acceptVernacularNames,
                                               boolean acceptAcronyms) {
        if (acceptVernacularNames && vernacularNames.contains(name)) return false;
        if (!acceptAcronyms && isAcronym(name)) return true;
        return commonLanguageWords.contains(name);
    }

    /**
     * The strictest form: vernacular names get no exemption and three-capital acronyms count as
     * blacklisted.
     */
    public static boolean isCommonLanguageWord(String name) {
        return isCommonLanguageWord(name, false, false);
    }

    /**
     * Only 3 character acronyms consisting all capitals are recognized.
     *
     * @param name the name to check
     */
    private static boolean isAcronym(String name) {
        // "NaCl" fails on length and "CO2" fails on the digit.
        if (name.length() != 3) return false;
        for (int i = 0; i < name.length(); ++i) {
            char c = name.charAt(i);
            if (c < 'A' || c > 'Z') return false;
        }
        // A capitals triple listed as a true name is not treated as an acronym.
        if (trueNames.contains(name)) return false;
        return true;
    }

    /**
     * This initializer runs before the static block because static initializers run in textual
     * order. Declared below the block, the set would still be null when loadWords fills it.
     */
    private static HashSet<String> commonLanguageWords = new HashSet<String>();

    private static HashSet<String> trueNames;
    static HashSet<String> englishWords;

    //initializing the standard common word dictionary
    static {
        String resource = "/beldetia/marvin/io/formats/name/dictionaries/common-words.txt";
        InputStream words = Blacklist.class.getResourceAsStream(resource);
        if (words == null) {
            throw new Error("Common language word list not found: " + resource);
        }
        loadWords(words, commonLanguageWords);
       
        // list of true chemical names
        trueNames = new HashSet<String>();
        String resource2 = "/beldetia/marvin/io/formats/name/dictionaries/true-names.txt";
        InputStream words2 =  Blacklist.class.getResourceAsStream(resource2);
        if (words2 == null) {
            throw new Error("True names list not found: " + resource2);
        }
        loadWords(words2, trueNames);

        // list of English words
        englishWords = new HashSet<String>();
        // The English dictionary is optional, and its lines are stored without standardizing. A
        // read error is only printed, so the set keeps the words read so far.
        File dict = new File("/usr/share/dict/words");
        if (dict.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(dict))) {
                String word;
                while ((word = reader.readLine()) != null) {
                    englishWords.add(word);
                }
            } catch (IOException e) {
                System.err.println("Error reading english dictionary: " + dict);
            }
        }

        // vernacularNames is declared later but has no initializer, so this assignment stays in
        // place.
        vernacularNames = new HashSet<String>(Arrays.asList("water", "waters", "steam", "ice"));        
    }

    /**
     * Skips lines starting with '#' and stores the rest standardized. Wrapping an IOException in
     * an Error makes class loading fail.
     */
    private static void loadWords(InputStream source, HashSet<String> words) {
        BufferedReader r = new BufferedReader(new InputStreamReader(source));
        try {
            try {
                for (String word; (word = r.readLine()) != null;) {
                    if (word.startsWith("#")) continue;
                    word = Standardize.get(word);
                    words.add(word);
                }
            } finally {
                r.close();
            }
        } catch (IOException e) {
            throw new Error(e);
        }
    }




    private static HashSet<String> vernacularNames;
}
