package beldetia.naming.n2s;

import beldetia.formats.MolFormatException;
import beldetia.license.LicenseHandler;
import beldetia.marvin.io.formats.name.nameimport.IUPACNameReader;
import beldetia.naming.NameConverter;
import beldetia.naming.NameFormatException;
import beldetia.struc.Molecule;

/**
 * Name to structure: converts a name with the converters that the options allow, and keeps the
 * options and the state of the conversion running on this thread.
 */
public class N2S {
    static final String PRODUCT = "Name to Structure";

    /**
     * What one conversion found out about the name, besides the structure.
     */
    public static class State {
        /** Relative stereo ("rel-") was given. */
        public boolean rel;
        public boolean structureMatches;
        /** The name was found in the user dictionary. */
        public boolean custom;
        /** The name was found in the traditional dictionary. */
        public boolean common;
        /** An ambiguous name was accepted. */
        public boolean ambiguous;
        /** Why the structure only approximates the name, or null. */
        public String approximation;
        /** The name in the dictionaries' spelling. */
        String english;

        public void warnApproximation(String reason) {
            approximation = approximation == null ? reason : approximation + "; " + reason;
        }
    }

    /**
     * Each thread has its own State and Options, so conversions on different threads do not share
     * them.
     */
    private static final ThreadLocal<State> state = ThreadLocal.withInitial(State::new);
    /**
     * Defaults: no user dictionary path, no candidates, no data mining, ambiguity level 5, valence
     * check on, no OCR correction.
     */
    private static final ThreadLocal<Options> options =
            ThreadLocal.withInitial(() -> new Options(null, false, false, 5, true, false));

    public static State getState() {
        return state.get();
    }

    public static Options getOptions() {
        return options.get();
    }

    /**
     * Runs the work with the options as this thread's conversion options, which the converters
     * read (the document job's name conversion).
     */
    public static void withOptions(Options opts, Runnable work) {
        // The previous options come back even when work throws, so nested calls unwind correctly.
        Options previous = options.get();
        options.set(opts);
        try {
            work.run();
        } finally {
            options.set(previous);
        }
    }

    /**
     * Converts a name after the licence check.
     *
     * @param licenseEnvironment the environment the licence is checked in
     */
    public static Molecule importName(String name, Options options, String licenseEnvironment) throws MolFormatException {
        checkLicense(licenseEnvironment);
        return convert(name, options);
    }

    static void checkLicense(String licenseEnvironment) {
        LicenseHandler.getInstance().checkLicense(PRODUCT, licenseEnvironment);
    }

    /**
     * The conversion behind the licence check: the name is standardized, then the user
     * dictionary, the traditional dictionary, element names, CAS numbers and the systematic
     * parser are tried in turn, as the options allow; the first structure found wins.
     *
     * @throws NameFormatException when no converter knows the name
     */
    static Molecule convert(String name, Options opts) throws NameFormatException {
        // Options are set for this call and restored in finally. State is replaced, so getState
        // afterwards describes only this conversion, also after a failure.
        Options previous = options.get();
        options.set(opts);
        state.set(new State());
        try {
            String standard = Standardize.get(name);
            if (opts.displayEnglish) {
                // The english form comes from the standardized name, before any converter runs.
                getState().english = LanguageRewriter.rewrite(standard);
            }
            for (NameConverter converter : converters(opts)) {
                // In data mining mode, converters that support prefix mode report known prefixes
                // with NamePrefixException, which passes to the caller.
                converter.setPrefixMode(opts.dataMining);
                Molecule m = converter.convert(standard);
                if (m != null) {
                    // A type the converter set is kept. Otherwise the systematic parser gives
                    // "systematic", a user dictionary hit "custom" and anything else "common".
                    if (m.getProperty("type") == null) {
                        m.setProperty("type", converter == IUPACNameReader.systematicNameConverter ? "systematic"
                                : getState().custom ? "custom" : "common");
                    }
                    // The molecule keeps the name as given, not the standardized form.
                    m.setName(name);
                    setStateProperties(m);
                    return m;
                }
            }
            throw new NameFormatException("Cannot convert name: " + name);
        } finally {
            options.set(previous);
        }
    }

    private static NameConverter[] converters(Options opts) {
        // Null entries are filtered out below, so a disabled systematic parser is simply skipped.
        NameConverter systematic = opts.systematic ? IUPACNameReader.systematicNameConverter : null;
        // The order sets priority: the first converter that returns a structure wins.
        NameConverter[] all = {Dictionary.getUserDict(opts.userDictPath), Dictionary.getTraditionalDict(),
                new ElementConverter(), new CASNumberConverter(), systematic};
        return java.util.Arrays.stream(all).filter(c -> c != null).toArray(NameConverter[]::new);
    }

    /** Writes what the last conversion on this thread found out onto the molecule's properties. */
    public static void setStateProperties(Molecule m) {
        State s = getState();
        m.setProperty("Approximate", s.approximation);
        m.setProperty("Ambiguous", s.ambiguous ? "true" : null);
        m.setProperty("english", s.english);
    }
}
