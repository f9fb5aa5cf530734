package beldetia.marvin.io.formats.name.dictionaries;

import beldetia.marvin.io.formats.name.nameimport.Dictionary;
import beldetia.naming.n2s.Standardize;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class BuildBlacklist {

    /**
     * args[0] is required; the dictionary path is taken only when exactly two arguments are given,
     * and the words are then checked against that file instead of the built-in table.
     */
    public static void main(String[] args) throws IOException {
        String wordFile = args[0];
        String dictionary; 
        if (args.length == 2) {
            dictionary = args[1];
        } else {
            dictionary = "./beldetia/marvin/io/formats/name/dictionaries/traditional-dict.smi";
        }
        // Opened in append mode and never written, so it only creates the file if absent.
        FileWriter blacklist = new FileWriter("blacklist.txt", true);
        BufferedReader words = new BufferedReader(new FileReader(wordFile));
        for (String word; (word = words.readLine()) != null;) {
            // Common language words are skipped; remaining traditional names go to standard
            // output.
            if (Blacklist.isCommonLanguageWord(word)) {
                continue;
            }
            if (args.length == 2 ? Dictionary.getUserDict(dictionary).find(Standardize.get(word)) != null
                    : Dictionary.isTraditionalName(word)) {
                System.out.println(word);
            }
        }
        words.close();
        blacklist.close();
    }

}
