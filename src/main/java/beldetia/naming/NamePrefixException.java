package beldetia.naming;

/**
 * Thrown when the parsed text is only the prefix of a name
 */
public class NamePrefixException extends NameFormatException {
    /**
     * What token was incomplete for the parser (if known)
     */
    public final String token;

    /**
     * What was parsed before hitting the part that is incomplete
     */
    private String prefix;

    /**
     * Construction without any infoes
     */
    public NamePrefixException() {
        super ("Name prefix");
        // The token stays null when the incomplete token is not known.
        token = null;
    }

    /**
     * Normal case
     * @param prefix the partial name
     */
    public NamePrefixException( String prefix ) {
        super( "Name prefix: " + prefix );
        this.prefix = prefix;
        token = null;
    }

    /**
     * @param prefix the partial name
     * @param incompleteToken what token needed this token to be parseable
     */
    public NamePrefixException( String prefix, String incompleteToken ) {
        super( "Name prefix: " + prefix );
        this.prefix = prefix;
        this.token = incompleteToken;
    }

    /**
     * Returns null when built with the no-argument constructor.
     */
    public String getParsed() {
        return prefix;
    }

}
