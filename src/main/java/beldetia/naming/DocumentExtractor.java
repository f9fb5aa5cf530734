package beldetia.naming;

import beldetia.formats.MolImporter;
import beldetia.marvin.io.formats.name.dictionaries.Blacklist;
import beldetia.marvin.io.formats.name.nameimport.IUPACNameReader;
import beldetia.naming.document.D2S;
import beldetia.naming.document.Extractor;
import beldetia.naming.n2s.CASNumberConverter;
import beldetia.naming.n2s.Dictionary;
import beldetia.naming.n2s.N2S;
import beldetia.naming.n2s.Standardize;
import beldetia.struc.Molecule;
import io.github.dan2097.jnainchi.InchiStatus;
import org.openscience.cdk.inchi.InChIToStructure;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the chemical names in a text: words and runs of words that the name converters (the user
 * and traditional dictionaries, CAS numbers when asked for, the systematic parser) accept. The
 * longest run that converts wins, so "benzoic acid" is one name. Converters are asked in prefix
 * mode, the data-mining mode of the lexer. Common-language words are not taken as names. With the
 * document job's options, the names are converted with the converters its name conversion
 * options select, and SMILES and InChI strings in the text are structures too.
 */
public class DocumentExtractor {
    /** A name found in the text. */
    public static class Hit {
        /** The position of the name in the source text, counted from 1. */
        public final int position;
        /** The name as the source text has it (with any markup inside it). */
        public final String text;
        public final Molecule structure;

        Hit(int position, String text, Molecule structure) {
            this.position = position;
            this.text = text;
            this.structure = structure;
        }
    }

    /** The most words one name may take. */
    private static final int MAX_WORDS = 5;

    private final Reader reader;
    private final List<Hit> hits = new ArrayList<Hit>();
    private boolean casNumbers;
    private D2S.Options options;

    public DocumentExtractor(Reader reader) {
        this.reader = reader;
    }

    /**
     * The document job's options: the name conversion options (n2sOptions, CAS numbers among
     * them), vernacular names and acronyms, and the SMILES and InChI search.
     */
    public void setOptions(D2S.Options options) {
        this.options = options;
        casNumbers = options.n2sOptions.casNumbers;
    }

    public List<Hit> getHits() {
        return hits;
    }

    /** Finds the names of a plain text. */
    public void process() throws IOException {
        String source = readAll();
        int[] map = new int[source.length()];
        for (int i = 0; i < map.length; i++) {
            map[i] = i;
        }
        find(source, source, map);
    }

    /** Finds the names of an HTML or SGML text: markup is skipped, entities are read as characters. */
    public void processHTML() throws IOException {
        String source = readAll();
        StringBuilder text = new StringBuilder();
        List<Integer> map = new ArrayList<Integer>();
        int i = 0;
        while (i < source.length()) {
            char c = source.charAt(i);
            int end;
            if (c == '<' && (end = source.indexOf('>', i)) > 0) {
                text.append('\u0000');
                map.add(i);
                i = end + 1;
            } else if (c == '&' && (end = source.indexOf(';', i)) > 0 && end - i < 10) {
                String decoded = Standardize.decodeHTML(source.substring(i, end + 1));
                for (char d : decoded.toCharArray()) {
                    text.append(d);
                    map.add(i);
                }
                i = end + 1;
            } else {
                text.append(c);
                map.add(i);
                i++;
            }
        }
        find(source, text.toString(), map.stream().mapToInt(Integer::intValue).toArray());
    }

    private String readAll() throws IOException {
        StringBuilder b = new StringBuilder();
        char[] buf = new char[8192];
        for (int n; (n = reader.read(buf)) > 0; ) {
            b.append(buf, 0, n);
        }
        return b.toString();
    }

    /**
     * Finds the names of text, whose character i stands at map[i] in the source; a NUL in the
     * text is markup, which may stand inside a name but does not separate words.
     */
    private void find(String source, String text, int[] map) {
        if (options != null && N2S.getOptions() != options.n2sOptions) {
            N2S.withOptions(options.n2sOptions, () -> find(source, text, map));
            return;
        }
        List<int[]> words = new ArrayList<int[]>();
        int i = 0;
        while (i < text.length()) {
            while (i < text.length() && isSpace(text.charAt(i))) i++;
            int start = i;
            while (i < text.length() && !isSpace(text.charAt(i))) i++;
            if (i > start) {
                words.add(new int[]{start, i});
            }
        }
        for (int w = 0; w < words.size(); ) {
            Hit best = null;
            int bestEnd = w;
            boolean marked = w > 0 && Extractor.trimWord(text.substring(words.get(w - 1)[0], words.get(w - 1)[1]))
                    .replace("\u0000", "").matches("(?i)smiles:?");
            for (int e = w; e < words.size() && e < w + MAX_WORDS; e++) {
                StringBuilder clean = new StringBuilder();
                List<Integer> at = new ArrayList<Integer>();
                for (int k = words.get(w)[0]; k < words.get(e)[1]; k++) {
                    if (text.charAt(k) != '\u0000') {
                        clean.append(text.charAt(k));
                        at.add(k);
                    }
                }
                String trimmed = Extractor.trimWord(clean.toString());
                if (trimmed.isEmpty()) {
                    continue;
                }
                Molecule structure = e == w ? structure(trimmed, marked) : null;
                Molecule m = structure != null ? structure : convert(trimmed.replaceAll("\\s+", " "));
                if (m != null) {
                    int first = clean.indexOf(trimmed);
                    int from = map[at.get(first)], to = map[at.get(first + trimmed.length() - 1)];
                    best = new Hit(from + 1, source.substring(from, to + 1), m);
                    bestEnd = e;
                }
                if (structure != null) {
                    break;
                }
            }
            if (best != null) {
                hits.add(best);
                w = bestEnd + 1;
            } else {
                w++;
            }
        }
    }

    private static boolean isSpace(char c) {
        return Character.isWhitespace(c) || c == '\u00a0';
    }

    /** The structure of the name, or null when no converter accepts it. */
    private Molecule convert(String name) {
        if (options != null && !options.enableText
                || name.length() < 2 || !Character.isLetterOrDigit(name.charAt(0))) {
            return null;
        }
        String standard = Standardize.get(name);
        if (options == null ? Blacklist.isCommonLanguageWord(standard)
                : Blacklist.isCommonLanguageWord(standard, options.enableVernacular, options.enableAcronyms)) {
            return null;
        }
        boolean systematic = options == null || options.n2sOptions.systematic;
        NameConverter[] converters = {Dictionary.getUserDict(), Dictionary.getTraditionalDict(),
                casNumbers ? new CASNumberConverter() : null,
                systematic ? IUPACNameReader.systematicNameConverter : null};
        for (NameConverter c : converters) {
            if (c == null) {
                continue;
            }
            try {
                c.setPrefixMode(true);
                Molecule m = c.convert(standard);
                if (m != null) {
                    return m;
                }
            } catch (NameFormatException | RuntimeException e) {
                // not a name, or only the start of one
            } finally {
                c.setPrefixMode(false);
            }
        }
        return null;
    }

    /** The characters a SMILES is written with. */
    private static final String SMILES = "[A-Za-z0-9@+\\-\\[\\]()=#$/\\\\%.:*]+";

    /**
     * The structure of a SMILES or InChI string of the text, or null. An InChI is marked by its
     * prefix; a SMILES is taken where the word before marks it ("SMILES:") or, unless only marked
     * structures are asked for, where it has a bond, branch, ring or bracket that a word or a
     * formula does not have.
     */
    public Molecule structure(String word, boolean marked) {
        try {
            if (options == null) {
                return null;
            } else if (word.startsWith("InChI=")) {
                if (!options.enableInChI) {
                    return null;
                }
                InChIToStructure inchi = InChIToStructure.fromInChI(word, SilentChemObjectBuilder.getInstance());
                if (inchi.getStatus() == InchiStatus.ERROR) {
                    return null;
                }
                String smiles = new SmilesGenerator(SmiFlavor.Isomeric).create(inchi.getAtomContainer());
                return MolImporter.importMol(smiles, "smiles");
            } else if (options.enableSmiles && word.matches(SMILES) && (marked || !options.strictStructureFormats
                    && word.matches(".*[\\[\\]()=#$/\\\\%@0-9].*") && word.matches(".*[A-Za-z].*"))) {
                return MolImporter.importMol(word, "smiles");
            }
        } catch (Exception e) {
            // not a structure
        }
        return null;
    }
}
