/*
 * Holds one parsed name ending: an int type code from the constants below, the raw value string, a
 * locant list, a multiplicity, how many tokens produced it, a name, an optional Structure, a
 * radical bond count and whether a space preceded it. SuffixFactory fills these fields after
 * walking the tokens, and later steps read them or adjust them in place. getRadicalMultiplicity
 * and buildStructure derive bonding and a SimpleStructure from the value string's leading
 * characters.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;

/**
 * Class represents a suffix of the name
 * 
 */

public class Suffix {

    /**
     * The type codes are plain ints; NOT_SET is what SuffixFactory.getSuffixType returns when none
     * of its rules match.
     */
    public static final int NOT_SET = -1;

    public static final int ACID = 0;

    public static final int AMINE = 1;

    public static final int RADICAL = 2;

    public static final int SALT = 3;

    public static final int ACETATE = 4;

    public static final int AMIDE = 5;

    public static final int POLYRINGSYSTEM = 6;

    public static final int ION = 7;

    public static final int FROMSTRUCTURE = 8;

    protected int type;

    protected String value;

    /**
     * Starts as an empty list, so hasLocant is false until one is added; setLocant(LocantList) may
     * store null, which is why hasLocant and getLocantCount test for null.
     */
    protected LocantList locant = new LocantList();

    protected int multiplicity;

    /**
     * Number of tokens consumed to build this suffix, the ending included.
     */
    protected int tokenCount;

    protected boolean locantCalculated = false;

    protected String name;

    protected Structure structure = null;

    /**
     * Defaults to 1; SuffixFactory sets 0, 2 or 3 from a value prefix or a "Radical:" flag.
     */
    protected int radical = 1;

    protected boolean spaceSeparated = false;

    public Suffix(String value, LocantList locant, int mul, int type,
            int tokenCount) {
        this.value = value;
        // The given list is merged into this object's own fresh list rather than stored, and a
        // null list leaves it empty.
        if (locant != null) {
            this.locant.tryAddLocant(locant);
        }
        multiplicity = mul;
        this.type = type;
        this.tokenCount = tokenCount;
    }

    public Suffix(String value, LocantList locant, int mul, int type,
            int tokenCount, int radical) {
        this(value, locant, mul, type, tokenCount);
        this.radical = radical;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public LocantList getLocant() {
        return locant;
    }

    public void setLocant(LocantList locant) {
        this.locant = locant;
    }

    /**
     * The incoming list is expanded to the current locant count and accepted only if the result
     * has exactly that many entries; otherwise nothing changes and false is returned.
     */
    public boolean setLocantIfExpectedSize(LocantList locant) {
        locant = locant.expandOMP(this.locant.size());
        if (locant.size() == this.locant.size()) { //checking the size
            this.locant = locant;
            return true;
        } else {
            return false;
        }
    }

    public void setLocant(Locant locant) {
        this.locant = new LocantList();
        this.locant.addLocant(locant);
    }

    public void addLocant(Locant locant) {
        this.locant.tryAddLocant(locant);
    }

    public int getMultiplicity() {
        return multiplicity;
    }

    public void setMultiplicity(int mul) {
        multiplicity = mul;
    }

    public boolean isLocantCalculated() {
        return locantCalculated;
    }

    public void setLocantCalculated(boolean locantCalculated) {
        this.locantCalculated = locantCalculated;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean is(String name) {
        // A null argument throws NullPointerException, while a null stored name just gives false.
        return name.equals(this.name);
    }

    public boolean is(String name, int multiplicity) {
        return is(name) && this.multiplicity == multiplicity;
    }
    
    public int tokenCount() {
        return tokenCount;
    }

    public int getRadical() {
        return radical;
    }

    public void setRadical(int radical) {
        this.radical = radical;
    }

    public boolean isSpaceSeparated() {
        return spaceSeparated;
    }

    public void setSpaceSeparated(boolean spaceSeparated) {
        this.spaceSeparated = spaceSeparated;
    }

    /**
     * Copies value, locants, multiplicity, type, token count, radical and name; structure,
     * spaceSeparated and locantCalculated keep their defaults in the copy.
     */
    public Suffix cloneSuffix() {
        Suffix suffix = new Suffix(this.value, this.locant, this.multiplicity,
                this.type, this.tokenCount, this.radical);
        suffix.setName(getName());
        return suffix;
    }

    public boolean hasLocant() {
        return getLocant() != null && getLocant().size() != 0;
    }

    public int getLocantCount() {
        if (getLocant() == null) {
            return 0;
        } else {
            return getLocant().size();
        }
    }

    public String toString() {
        if (this.type == FROMSTRUCTURE) {
            return this.locant + " " + this.structure;
        }
        return this.locant + " " + name + " " + value;
    }

    /*
     * Returns the radical multiplicity of this suffix: 0 - nothing,
     * 1 - single, 2 - double, 3 - triple, -1 - ion.
     */
    protected int getRadicalMultiplicity() {
        // Prefixes override the stored radical and are tested in order, so a value "#N" gives 3
        // even for an ION suffix; here only a bare "&" gives 0, not "|&".
        int mul = getRadical();
        if (value.startsWith("=") || value.startsWith("|=")) {
            mul = 2;
        } else if (value.startsWith("#") || value.startsWith("|#")) {
            mul = 3;
        } else if (value.startsWith("&")) {
            mul = 0;
        } else if (type == ION) {
            mul = -1;
        }
        return mul;
    }

    public Structure getStructure() {
        return structure;
    }

    public void setStructure(Structure structure) {
        this.structure = structure;
    }
    
    SimpleStructure buildStructure() {
        String value = this.getValue();
        // Values starting with "|" yield no structure, and neither does a null value.
        if (value != null && !value.startsWith("|")) {
            return new SimpleStructure(value, this.getName());
        }
        return null;
    }

    public void parentIsCyclic() {
        // Only the "oyl" suffix is rewritten, to a carbonyl value with a single radical; every
        // other name is left unchanged.
        if (this.is("oyl")) {
            value = "C(=O)";
            radical = 1;
        } 
    }
    
}
