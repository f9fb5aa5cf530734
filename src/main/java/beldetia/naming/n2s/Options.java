package beldetia.naming.n2s;

/**
 * Settings of a name to structure conversion: which converters run and how lenient they are.
 */
public class Options {
    /** A switch that may also be left to the converter's default. */
    public enum OnOffDefault {
        On, Off, Default;

        /**
         * Never gives Default; that value is only set directly.
         */
        public static OnOffDefault create(boolean on) {
            return on ? On : Off;
        }
    }

    /** Path of a user dictionary (a custom_names.smi in the dot-directory when null). */
    public String userDictPath;
    public boolean candidate;
    /** Names are searched in running text: prefixes of names are reported. */
    public boolean dataMining;
    public boolean valenceCheck;
    public boolean ocrCorrection;
    public boolean systematic = true;
    public boolean common = true;
    public OnOffDefault convertElements = OnOffDefault.Default;
    public boolean convertIons = true;
    public boolean convertGroups = false;
    public boolean casNumbers = true;
    public boolean casNames = true;
    public boolean useRGroupAttachments = false;
    public boolean expectGroup = false;
    public boolean displayEnglish = false;
    public String webservice;
    /**
     * Set only through setAmbiguous, which the constructor also calls.
     */
    Ambiguity.Settings ambiguitySettings;

    /**
     * @param ambiguous 0 allows no ambiguous name, higher values more kinds (see Ambiguity)
     */
    public Options(String userDictPath, boolean candidate, boolean dataMining, int ambiguous,
                   boolean valenceCheck, boolean ocrCorrection) {
        this.userDictPath = userDictPath;
        this.candidate = candidate;
        this.dataMining = dataMining;
        this.valenceCheck = valenceCheck;
        this.ocrCorrection = ocrCorrection;
        // The level is turned into settings here; a later change needs setAmbiguous.
        setAmbiguous(ambiguous);
    }

    public void setAmbiguous(int ambiguous) {
        ambiguitySettings = new Ambiguity.Settings(ambiguous);
    }
}
