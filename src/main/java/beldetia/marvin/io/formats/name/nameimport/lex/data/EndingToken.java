/*
 * Holds a name ending with a numeric category (salt, acid, ion, amine, radical, bond or unset) and
 * a structural flag. The two-argument constructor trims trailing dots and infers the category from
 * the ending text and the name. The three-argument constructor takes the category as given and
 * leaves the token structural.
 */
package beldetia.marvin.io.formats.name.nameimport.lex.data;

public class EndingToken extends Token {
    public static final int NOT_SET = 0;

    public static final int SALT_ENDING = 1;

    public static final int ACID_ENDING = 2;

    public static final int ION_ENDING = 3;

    public static final int AMINE_ENDING = 4;

    public static final int RADICAL_ENDING = 5;

    public static final int BOND_ENDING = 6;
    
    private static final int MAXTYPE = 6;

    private String ending = "";

    private int type = NOT_SET;
    
    private boolean structural = true;

    public EndingToken() {
        this.name = "";
        this.ending = "";
        this.type = NOT_SET;
        // An empty token is non-structural, unlike the other constructors, whose field default is
        // true.
        structural = false;
    }

    public EndingToken(String name, String ending) {
        this.name = name;
        // Every trailing dot is removed here, whereas the three-argument constructor removes at
        // most one.
        while(ending.endsWith(".")) {
            ending = ending.substring(0, ending.length()-1);
        }
        this.ending = ending;
        setTypes(ending);
    }

    public EndingToken(String name, String ending, int type) {
        this.name = name;
        if(ending.endsWith(".")) {
            ending = ending.substring(0, ending.length()-1);
        }

        this.ending = ending;
        // The type is stored without the range check that setType applies, so getTypeInString may
        // report "ERROR n".
        this.type = type;
    }
    
    public String getData() {
        return ending;
    }
    
    public void setData(String ending) {
        this.ending = ending;
    }
    
    @Override
    public int getType() {
        return type;
    }
    
    public void setType(int type) {
        // Out-of-range values such as 7 or -1 fall back to NOT_SET instead of being stored.
        if(type < NOT_SET || type > MAXTYPE) {
            type = NOT_SET;
        }
        this.type = type;
    }

    @Override
    public String getValue() {
        return ending;
    }

    @Override
    public void setValue(String value) {
        this.ending = value;
    }
    
    public String getTypeInString() {
        switch(type) {
            case NOT_SET: return "NOT_SET";
            case SALT_ENDING: return "SALT_ENDING";
            case ACID_ENDING: return "ACID_ENDING";
            case ION_ENDING: return "ION_ENDING";
            case AMINE_ENDING: return "AMINE_ENDING";
            case RADICAL_ENDING: return "RADICAL_ENDING";
            case BOND_ENDING: return "BOND_ENDING";
        }

        return "ERROR "+type;
    }
    
    private void setTypes(String ending) {
        // An empty ending keeps type NOT_SET and stays structural.
        if(ending.length() < 1) {
            return;
        }
        // Leading '=', '#' and '|' markers are stripped; any '|' makes the type RADICAL_ENDING.
        type = ending.startsWith("|") ? RADICAL_ENDING : NOT_SET;
        // Example: "=|" starts as NOT_SET and loses '=' to become "|", which switches it to
        // RADICAL_ENDING; it then empties and stays radical. A bare "=" or "#" ends as
        // BOND_ENDING.
        while(ending.startsWith("=") || ending.startsWith("#") || ending.startsWith("|")) {
            ending = ending.substring(1);
            if(ending.startsWith("|")) {
                type = RADICAL_ENDING;
            }
        }
        
        // An ending made only of markers is non-structural and, unless radical, a BOND_ENDING.
        if(ending.length() == 0) {
             structural = false;
             if(type != RADICAL_ENDING) {
                type = BOND_ENDING;
             }
        }
        
        // Matches a three-character pattern such as "+h-" and marks an ION_ENDING.
        if(ending.matches("[+|-]h[+|-]")) {
            structural = false;
            type = ION_ENDING;
        }
        
        // Later checks overwrite earlier ones, so a name ending in "acid" wins over every category
        // set above.
        if(ending.equals("[SALT]")) {
            type = SALT_ENDING;
        }
        
        if(name.endsWith("acid")) {
            type = ACID_ENDING;
        }

    }
    
    /**
     * Is type of ending is structural
     * 
     * @return 
     */
    public boolean isStructural() {
        return structural;
    }

    /**
     * Compares case-insensitively while tolerating a missing final "e" on one side, so "amine"
     * matches "AMIN". When neither name ends in "e", it is a plain case-insensitive match.
     */
    public boolean equalsName(String name) {
        if(this.name.endsWith("e")) {
            return equalsName(this.name, name);
        } else if(name.endsWith("e")) {
            return equalsName(name, this.name);
        }
        return this.name.equalsIgnoreCase(name);
    }

    private boolean equalsName(String n1, String n2) {
        if(n2.endsWith("e")) {
            return n1.equalsIgnoreCase(n2);
        }
        return n1.equalsIgnoreCase(n2+"e");
    }
}
