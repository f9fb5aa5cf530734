package beldetia.naming.n2s;

/**
 * Name to structure: the options and the state of the conversion running on this thread.
 */
public class N2S {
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

        public void warnApproximation(String reason) {
            approximation = approximation == null ? reason : approximation + "; " + reason;
        }
    }

    private static final ThreadLocal<State> state = ThreadLocal.withInitial(State::new);
    private static final ThreadLocal<Options> options =
            ThreadLocal.withInitial(() -> new Options(null, false, false, 5, true, false));

    public static State getState() {
        return state.get();
    }

    public static Options getOptions() {
        return options.get();
    }
}
