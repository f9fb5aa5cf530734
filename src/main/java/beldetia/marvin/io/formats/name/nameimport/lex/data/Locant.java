package beldetia.marvin.io.formats.name.nameimport.lex.data;

public abstract class Locant {
    protected int value = 0;
    
    protected int parent = 0;

    /**
     *
     * @return
     */
    public int getValue() {
        return value;
    }
    
    /**
     *
     * @param value
     */
    public void setValue(int value) {
        this.value = value;
    }
    
    /**
     * get the parent index should be overwritten in class if the instance can
have parent value;
     *
     * @return 
     */
    public int getParent() {
        return parent;
    }
    
    /**
     * get maximum perent index that must be setup to this locant 
     * 
     * @return 
     */
    public int getMaxParent() {
        return parent;
    }

    /**
     * set the parent of the locant
     * should be overwritten by class which can be parented
     *
     * @param parent with this index will be parented by the locant
     */
    public void setParent(int parent) {
        this.parent = parent;
    }

    /**
     * return true if the locant is from Gree alphabet
     * should be overwritten by class which can be Greek letters
     *
     * @return true if the locant is from Greek alphabet
     */
    public boolean isGreekLetter() {
        return false;
    }

    /**
     * String to interger value convertion except letters which will be mapped
to numbers. Used to get locant and aza locant from string.
     *
     * @param string text of the locant
     * @return int version of locant
     */
    protected static int stringToInt(String string) {
        // Digits accumulate in base ten; the first lowercase letter adds a two-digit slot with 'a'
        // as 1 and ends parsing, e.g. "4a" gives 401. Other characters are skipped.
        int value = 0;
        char[] chArr = string.toCharArray();
        for (int i = 0; i < chArr.length; i++) {
        	if(Character.isDigit(chArr[i])) {
        		value = value * 10;
        		value += Character.getNumericValue(chArr[i]);
        	} else if(Character.isLowerCase(chArr[i])) {
        		value= value * 100;
                value += chArr[i] - 'a' + 1;
                break;
            }
        }     
        return value;
    }
    
    public boolean equals(Object o) {
        if(o == null) {
            return false;
        }
        // Exact class match, so a subclass never equals its parent class even with equal value and
        // parent.
        if(o.getClass() != this.getClass()) {
            return false;
        }
        
        Locant oo = (Locant) o;
        // Uses the getters, so subclasses that override getValue or getParent compare by those.
        return this.getValue() == oo.getValue() && this.getParent() == oo.getParent();
    }
    
    /**
     * Uses fields directly; subclasses that compare other fields in equals still hash consistently
     * because equal objects share these fields only where those overrides agree.
     */
    public int hashCode() {
        return 100*value + parent;
    }
    
    /**
     * Marvin specific CIS information based on the locants
     * At this moment CIS, TRANS information of simplelocants preserving in this way
     * should be overwriten in class which can preserve tu information
     *
     * @return true if the locant is CIS
     */
    boolean isCis() {
        return false;
    }
    
    /**
     * Marvin specific CIS information based on the locants
     * At this moment CIS, TRANS information of simplelocants preserving in this way
     * should be overwriten in class which can preserve tu information
     *
     * @return true if the locant is TRANS
     */
    boolean isTrans() {
        return false;
    }

    /**
     * Locant represent Omto, Meta ort PARA patern, should be before simplelocant
  It helps to avoid the Locants lock to right oriented
     *
     * @return ture if the Locant represent Omto, Meta ort PARA patern
     */
    public boolean isOrthoMetaPara() {
        return false;
    }

    /**
     * A place holder Blank Locant will be used as a patern in OMPInstruction
     *
     * @return true if the locant is blank
     */
    public boolean isEmpty() {
        return false;
    }
   
    public static final Locant One = new SimpleLocant(1);
    /**
     * Same value 1 as One, with parent 1 set in the static block.
     */
    public static final Locant OnePrime = new SimpleLocant(1); static {
        OnePrime.setParent(1);
    }

    public boolean isNumGreekLocant() {
        return false;
    }
}
