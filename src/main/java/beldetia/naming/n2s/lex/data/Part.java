package beldetia.naming.n2s.lex.data;

/**
 * A named part of a chemical name: the base of every token.
 */
public abstract class Part {
    protected String name;

    public Part() {
    }

    protected Part(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean is(String name) {
        // The argument must not be null; a part without a name matches nothing.
        return name.equals(this.name);
    }

    public boolean endsWith(String suffix) {
        // Accepts a part without a name, unlike is.
        return name != null && name.endsWith(suffix);
    }
}
