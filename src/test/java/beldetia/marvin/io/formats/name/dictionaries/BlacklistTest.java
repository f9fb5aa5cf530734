/*
 * Exercises the blacklist of names that are also ordinary words. BuildBlacklist.main reads a word
 * list and optionally a SMILES dictionary and prints words. Blacklist.isCommonLanguageWord judges
 * single words, and its two boolean arguments change the outcome.
 */
package beldetia.marvin.io.formats.name.dictionaries;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BlacklistTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String run(String... args) throws Exception {
        // BuildBlacklist.main may write blacklist.txt in the working directory; the file is
        // removed afterwards only if it did not exist before, so an existing one is kept.
        File blacklist = new File("blacklist.txt");
        boolean existed = blacklist.exists();
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The output is captured by swapping System.out, and finally restores it even when main
        // throws.
        System.setOut(new PrintStream(out, true));
        try {
            BuildBlacklist.main(args);
        } finally {
            System.setOut(old);
            if (!existed) {
                blacklist.delete();
            }
        }
        return out.toString();
    }

    @Test
    public void withoutTheTraditionalDictionaryNoWordIsPrintedButAGivenDictionaryIsRead() throws Exception {
        File words = folder.newFile("words.txt");
        Files.write(words.toPath(), "lead\nDNA\nethanol\n".getBytes("UTF-8"));
        // With only the word list, nothing is printed.
        assertEquals("", run(words.getPath()));
        File dict = folder.newFile("names.smi");
        Files.write(dict.toPath(), "CCO\tethanol\n[Pb]\tlead\n".getBytes("UTF-8"));
        // With a dictionary given as SMILES, tab, name, only "ethanol" is printed; "lead" and
        // "DNA" are not.
        assertEquals("ethanol" + System.lineSeparator(), run(words.getPath(), dict.getPath()));
    }

    @Test
    public void acronymsAndCommonWordsAreBlacklistedButTrueNamesAndVernacularOnesNot() {
        assertTrue(Blacklist.isCommonLanguageWord("lead"));
        assertTrue(Blacklist.isCommonLanguageWord("THC"));
        assertFalse(Blacklist.isCommonLanguageWord("DNA"));
        assertFalse(Blacklist.isCommonLanguageWord("ethanol"));
        assertTrue(Blacklist.isCommonLanguageWord("water"));
        // The flags decide the outcome: "water" is not blacklisted with (true, false), nor "THC"
        // with (false, true).
        assertFalse(Blacklist.isCommonLanguageWord("water", true, false));
        assertFalse(Blacklist.isCommonLanguageWord("THC", false, true));
    }
}
