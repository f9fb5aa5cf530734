/*
 * Represents a hydro or dehydro prefix, or a locant-plus-H token such as "2H" whose locant is
 * parsed from the text before the final H. The type field defaults to HYDRO, so constructors that
 * take only a locant produce a hydro token named "H".
 */
package beldetia.marvin.io.formats.name.nameimport.lex.data;

import beldetia.marvin.io.formats.name.nameimport.lex.LocantLexer;

public class Hydro extends Token {
    public static final int HYDRO = 0;

    public static final int DEHYDRO = 1;
    
    private int type;

    private SimpleLocant locant;

    //Create hydro/dehydro entity with cohesion locant
    
    public Hydro(SimpleLocant locant) {
        this.locant = locant;
        name = "H";
    }
    
    public Hydro(int locant) {
        this(locant, 0);
    }
    
    public Hydro(int locant, int parent) {
        this.locant = new SimpleLocant(locant, parent);
        name = "H";
    }

    /**
     * A name of "hydro" or "dehydro" in any case gives a token without a locant. Otherwise the
     * string must end in h or H, and for "2H" the prefix "2" goes to
     * LocantLexer.parseSimpleLocant. If neither holds, no field is set here and the locant stays
     * null.
     */
    public Hydro(String name, String hydroString) {
        if(name.equalsIgnoreCase("hydro")) {
            this.name = name;
            type = HYDRO;
            this.locant = null;
        } else if(name.equalsIgnoreCase("dehydro")) {
            this.name = name;
            type = DEHYDRO;
            this.locant = null;
        } else if(hydroString.endsWith("h") || hydroString.endsWith("H")) {
            this.name = "H";
            type = HYDRO;
            String locant = hydroString.substring(0, hydroString.length() - 1);
            this.locant = LocantLexer.parseSimpleLocant(locant);
        }
    }

    public SimpleLocant getLocant() {
        return locant;
    }

    public void setLocant(SimpleLocant locant) {
        this.locant = locant;
    }

    //Get the type of hydro (HYDRO or DEHYDRO)


    public int getType() {
        return type;
    }

    //Set the type of hydro (HYDRO or DEHYDRO)

    
    public void setType(boolean isHydro) {
        if(isHydro) {
            type = HYDRO;
        } else {
            type = DEHYDRO;
        }
    }

    //Get the string representation of hydro token

    public String toString() {
        if(locant == null) {
            return name;
        }
        String loc = locant.toString();
        // A locant that renders as "0" is dropped, so only the name is printed.
        return loc.equals("0") ? name : locant.toString() + name;
    }

    //Get the string representation of hydro token


    public String getValue() {
        return toString();
    }
    
    public String getTypeInString() {
        switch(type) {
            case HYDRO: return "HYDRO";
            case DEHYDRO: return "DEHYDRO";
        }
        return "ERROR "+type;
    }

    public Hydro cloneToken() {
        // The string "H" only satisfies the constructor; locant and type are then copied over, so
        // the clone shares the same SimpleLocant object.
        Hydro h = new Hydro(this.name, "H");
        h.locant = this.locant;
        h.type = this.type;
        return h;
    }
}
