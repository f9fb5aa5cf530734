package beldetia.marvin.io.formats.name.nameimport.lex.data;

/**
 * A piece of a lexed name: a word from a dictionary, a locant list, a separator, a bracket.
 */
public abstract class Token {
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The meaning of the token: a structure, an ending, a number... */
    public abstract String getValue();

    /**
     * By default the value cannot be changed. Subclasses whose value can change override this.
     */
    public void setValue(String value) {
        throw new UnsupportedOperationException("The value of " + getClass().getSimpleName() + " is fixed");
    }

    /** The kind of the token within its class; -1 when the class has no kinds. */
    public int getType() {
        return -1;
    }

    public String getTypeInString() {
        return getClass().getSimpleName();
    }

    /**
     * A null argument throws here, while endsWith accepts a null name.
     */
    public boolean is(String name) {
        return name.equals(this.name);
    }

    public boolean endsWith(String suffix) {
        return name != null && name.endsWith(suffix);
    }

    public boolean hasLocant(Locant locant) {
        return false;
    }

    @Override
    public String toString() {
        return name;
    }
}
