package beldetia.marvin.io.formats.name.nameimport.lex.data;

import beldetia.marvin.io.formats.name.nameimport.NameImportException;

import java.util.ArrayList;

public class LocantList extends Token {
    
    /** For numbering type not set*/
    public static final int NOT_SET = -1;
    
    /** Cycle ring numbering: [] */
    public static final int RING_NUMBERING = 0;

    /** Fusion bond numbering: () */
    public static final int BOND_NUMBERING = 1;

    /** Simple locants: , */
    public static final int SIMPLE_LOCANTS = 2;

    /** Complex locants: : */
    public static final int COMPLEX_LOCANTS = 3;
    
    public static final int ION_NUMBERING = 4;

    public static final int FUSED_LOCANTS = 5;

    /** when numbering is compound of one atom locant and one parents atom locants */
    public static final int ATOM_LOCANT = 6;

    /** Type of the numbering: RING, FUSION, ION  */
    private int type = NOT_SET;

    private ArrayList<Locant> locantList;

    public boolean isStereo() {
        return getLocant(0) instanceof StereoNumber;
    }

    /**
     * locant combination isOrtoMetaPara or not. e.g.: 2,3-Dichloro vs 2,meta
     */
    boolean isOrthoMetaPara = false;

    public boolean isOrthoMetaPara() {
        return isOrthoMetaPara;
    }
    
    /**
     * Expands OMP (ortho, meta, para orientation) keyword to proper # of locants.
     * If two locants are expected and this list is a single OMP locant,
     * locant 1 is put in front of it.
     * 
     * @param expectedSize: expected # of locants
     * @return clone of this locant list if expanded, else itself
     */
    public LocantList expandOMP (int expectedSize) {
    	if(expectedSize != 2) {
    		return this;
    	}
    	// An OMP keyword alone becomes two locants by prefixing locant 1; the result is a copy, so
    	// this list is left unchanged.
    	if (isOrthoMetaPara() && size() == 1) {
    		LocantList res = clone();
    		res.locantList.add(0, new SimpleLocant(1));
    		return res;
    	}
    	return this;
    }

    public LocantList() {
        name = "";
        type = NOT_SET;
        locantList = new ArrayList<Locant>();
    }

    //Clone the locant number (return with shallow copy)

    public LocantList clone() {
        LocantList res = new LocantList();
        // Shares the locant objects, so changing a locant in the copy changes it here too.
        res.tryAddLocant(this);
        return res;
    }

    public boolean hasLocant() {
        return locantList.size() > 0;
    }
    
    //Get the type of numbering (NOT_SET, RING_NUMBERING, BOND_NUMBERING, ...)


    public int getType() {
        return type;
    }
    
    public ArrayList<Locant> getLocantsList() {
        return locantList;
    }
    
    public Locant getLocant(int index) {
        if(locantList.size() > index) {
            return locantList.get(index);
        }
        return null;
    }
    
    public Locant removeLocant(int index) {
        if(locantList.size() > index) {
            // Removing the last locant resets the type so the next added locant can set a new
            // type.
            if(locantList.size() == 1) {
                type = NOT_SET;
            }
            return locantList.remove(index);
        }
        return null;
    }

    public void addLocant(Locant locant) {
        setOrthoMetaPara(locant);
        // In a bond numbering list a plain simple locant is wrapped so it matches the list type.
        if(getType() == BOND_NUMBERING && locant instanceof SimpleLocant) {
            locant = new BondNumber((SimpleLocant) locant);
        }

        //Switch type to bond numbering
        if(getType() == SIMPLE_LOCANTS && locant instanceof BondNumber) {
            type = BOND_NUMBERING;
                
            ArrayList<Locant> oldList = locantList;
            locantList = new ArrayList<Locant>();
            for(Locant old : oldList) {
                locantList.add(new BondNumber((SimpleLocant) old));
            }
        }
        
        // A stereo number after one simple locant merges both into one stereo number over a
        // complex locant, replacing the list content.
        if(locantList.size() == 1
            && locant instanceof StereoNumber
            && locantList.get(0) instanceof SimpleLocant)
        {
            StereoNumber stereo = (StereoNumber) locant;
            SimpleLocant prev = (SimpleLocant) locantList.get(0);
            Locant complex = new ComplexLocant(prev, (SimpleLocant) stereo.getLocant());
            locantList.clear();
            locant = new StereoNumber(complex, stereo.getStereoData());
        }
        
        // A locant whose type differs from the list type is rejected with an exception.
        if(!tryAddLocant(locant)) {
            throw new NameImportException("Invalid locant: " + locant);
        }
    }
    
    /**
     * Try add locant to its end if the given locant is convertable to the locant set's type
     * 
     * @param locant
     * @return 
     */
    public boolean tryAddLocant(Locant locant) {
        // The first locant added fixes the list type; unknown kinds give -1, which then also locks
        // the list.
        int type = getLocantType(locant);
        setOrthoMetaPara(locant);
        if(this.type == NOT_SET) {
            this.type = type;
        }
        if(this.type != NOT_SET && this.type == type) {
            locantList.add(locant);
            return true;
        }
        return false;
    }
    
    public boolean tryAddLocant(LocantList list) {
        // A null list counts as successfully added.
        if(list == null) {
            return true;
        }
        // The OMP flag is copied only into an empty list, since it describes the first locant.
        if(locantList.isEmpty()) {
            isOrthoMetaPara = list.isOrthoMetaPara;
        }
        if(type == NOT_SET) {
            type = list.type;
        }
        // Type is compared after the empty-type case is filled, so mixing list types fails without
        // adding anything.
        if(type != list.type) {
            return false;
        }
        locantList.addAll(list.locantList);
        return true;
    }
    
    /**
     * Put a locant at the begenin of locantlist
     * @param locant 
     */
    public void addFirstLocant(Locant locant) {
        // Bypasses type checks and the OMP flag.
        locantList.add(0, locant);
    }

    private void setOrthoMetaPara(Locant locant) {
        if(locantList.isEmpty() && locant instanceof SimpleLocant) {
            isOrthoMetaPara = locant.isOrthoMetaPara();
        }
    }

    /**
     * Get the maximum parent index of the locants in the list
     *
     * @return
     */
    public int getMaxParentIndex() {
        int max = 0;
        for(int i=0; i < locantList.size(); i++) {
            max = Math.max(max, locantList.get(i).getMaxParent());
        }
        return max;
    }
    
    public void setParentIndex(int parentIndex) {
        for(int i=0; i < locantList.size(); i++) {
            locantList.get(i).setParent(parentIndex);
        }
    }

//Get the type of the numbering (RING_NUMBERING, BOND_NUMBERING, ...)


    private static int getLocantType(Locant locant) {
        // Exact class checks come before instanceof checks, so a subclass of these falls through
        // to later tests.
        if(locant.getClass() == FusedLocant.class) {
            return FUSED_LOCANTS;
        }
        if(locant.getClass() == RingNumber.class) {
            return RING_NUMBERING;
        }
        if(locant.getClass() == BondNumber.class) {
            return BOND_NUMBERING;
        }
        // AzaLocant is tested before the AtomLocant fallback, so aza locants count as simple
        // locants and only other atom locants become ATOM_LOCANT.
        if(locant instanceof SimpleLocant
                || locant instanceof AzaLocant
                || locant instanceof StereoNumber)
        {
            return SIMPLE_LOCANTS;
        }
        if(locant.getClass() == ComplexLocant.class) {
            return COMPLEX_LOCANTS;
        }
        if(locant.getClass() == IonNumber.class) {
            return ION_NUMBERING;
        }
        
        if(locant instanceof AtomLocant) {
            return ATOM_LOCANT;
        }

        return -1;
    }
    
    public int size() {
        return locantList == null ? 0 : locantList.size();
    }

    public String toString() {
        String stringValue = "";
        char separator = ',';
        // Ion, fused and atom lists fall back to ',' as separator.
        switch(type) {
            case NOT_SET: return "";
            case RING_NUMBERING: separator = '.';
                break;
            case BOND_NUMBERING: separator = ',';
                break;
            case SIMPLE_LOCANTS: separator = ',';
                break;
            case COMPLEX_LOCANTS: separator = ':';
                break;
        }

        for(int i=0; i < locantList.size(); i++) {
            if(i > 0) {
                stringValue += separator;
            }
            stringValue += locantList.get(i).toString();
        }
        // Only ring numbering is wrapped in square brackets, e.g. "[1.2]".
        if(separator == '.') {
            stringValue = "[" + stringValue + "]";
        }
        // A list led by a stereo number is wrapped in parentheses.
        if(size() > 0
                && getLocant(0) instanceof StereoNumber)
        {
            stringValue = "(" + stringValue + ")";
        }
        return stringValue;
    }
    
    public String getValue() {
        return toString();
    }
    
    public String getName() {
        return toString();
    }
    
    public String getTypeInString() {
        switch(type) {
            case NOT_SET: return "NOT_SET";
            case RING_NUMBERING: return "RING_NUMBERING";
            case BOND_NUMBERING: return "BOND_NUMBERING";
            case SIMPLE_LOCANTS: return "SIMPLE_LOCANTS";
            case COMPLEX_LOCANTS: return "COMPLEX_LOCANTS";
            case ION_NUMBERING: return "ION_NUMBERING";
            case FUSED_LOCANTS: return "FUSED_LOCANTS";
            case ATOM_LOCANT: return "ATOM_LOCANT";
        }
        return "ERROR "+type;
    }

    public boolean contains(Locant locant) {
        return locantList.contains(locant);
    }
    
    public boolean containsAll(LocantList locantList) {
        return this.locantList.containsAll(locantList.locantList);
    }
    
    /**
     * if there is Marvin specific locant it will return the CIS value of this Locant
     *
     * @return true if the locant is CIS
     */
    public boolean isCis() {
        // Cis or trans is read only from a single simple-type locant; otherwise false.
        if(type == SIMPLE_LOCANTS && size() == 1) {
            return getLocant(0).isCis();
        } else {
            return false;
        }
    }
    
    /**
     * if there is Marvin specific locant it will return the TRANS value of this Locant
     *
     * @return true if the locant is TRANS
     */
    public boolean isTrans() {
        if(type == SIMPLE_LOCANTS && size() == 1) {
            return getLocant(0).isTrans();
        } else {
            return false;
        }
    }

    /**
     * is the list contains only one locant which is not OMP patern
     *
     * @return 
     */
    public boolean isSingleLocant() {
        return locantList.size() == 1 && !isOrthoMetaPara;
    }
    
    /**
     * return simple one locant or null if the locantlist is not contains one simple locant
     *
     * @return
     */
    public SimpleLocant getSimpleLocant() {
        if(locantList.size() != 1) {
            return null;
        } else {
            Locant l = locantList.get(0);
            if(l instanceof SimpleLocant) {
                return (SimpleLocant) l;
            } else {
                return null;
            }
        }
    }

    /**
     * Create a locant list from the given integers
     * 
     * @param locants
     * @return 
     */
    public static LocantList simpleList(int ... locants) {
        LocantList res = new LocantList();
        for(int locant : locants) {
            // Each number becomes a simple locant with parent 0; with no arguments the list stays
            // NOT_SET.
            res.tryAddLocant(new SimpleLocant(locant));
        }
        return res;
    }
    
    /**
     * Create a locant list from the given Locant
     * 
     * @param l
     * @return 
     */
    public static LocantList simpleList(Locant l) {
        LocantList res = new LocantList();
        res.tryAddLocant(l);
        return res;
    }

    /**
     * An empty list returns true.
     */
    public boolean isAllNumGreek() {
        for(Locant l : locantList) {
            if(!l.isNumGreekLocant()) {
                return false;
            }
        }
        return true;
    }
}
