package beldetia.naming.n2s.lex.data;

import beldetia.naming.n2s.NameImportException;

//!?! conceptually it may make sense to make two classes from Token:
//!?! Part and ParsedPart, where the latter also keeps all parsing related information apart from name (like this class does at this moment)

public abstract class Token extends Part implements Cloneable {

    public Token() { }
    protected Token(String name) {
        super(name);
    }

    public abstract String getValue();

    /**
     * Tokens are immutable by default; subclasses that allow editing override this.
     */
    public void setValue(String value) {
        throw new NameImportException.Failure("Not supported");
    }

    void  resetValue(String value) {  //!?! hack, it would be better to allow resetting value, but not editing it generally
        throw new NameImportException.Failure("Not supported");
    }

    @Override public String toString() {
        return name;
    }

    /**
     * The clone is shallow, so fields holding objects are shared with the original.
     */
    @Override public Token clone() {
        try {
            return (Token)super.clone();
        } catch ( CloneNotSupportedException e ) {
            throw new RuntimeException(e);
        }
    }

    /**
     * -2 is the type of a token that reports no specific type.
     */
    public int getType() {
        return -2;
    }

    public String getTypeInString() {
        return "";
    }

    public boolean hasLocant(Locant l) {
        return false;
    }

    public String display() {
        StringBuilder res = new StringBuilder();
        display("", res);
        return res.toString();
    }

    public void display(String prefix, StringBuilder res) {
        res.append(prefix).append(toString());
    }

    public boolean cannotBeParent() {
        return false;
    }

    /** Produces the parent structure based on the characteristics of this Token.
     * Shouldn't be called if this Token doesn't represent a structure. */
    public Str toStructure() {
        throw new RuntimeException(this + " is not a structure but a " + getClass());
    }

    public boolean isEsterParent() {
        return false;
    }


    // needed for (E)-1,1,1-trichloro-2,3-dimethyl-2,3-diazidobutane:
    //  any locants from "dimethyl" would be influenced by the locants of "diazido" without this.
    private int position = -1;
    /**
     * Stays -1 until set; an unset position never counts as neighbouring.
     */
    public void setPosition(int p) {
        position = p;
    }

    /**
     * True when both positions are set and differ by at most maxDistance, e.g. positions 3 and 5
     * with maxDistance 2.
     */
    public boolean neighbours(Token that, int maxDistance) {
        if ( position == -1 || that.position == -1 )
            return false;
        return Math.abs(position - that.position) <= maxDistance;
    }
}
