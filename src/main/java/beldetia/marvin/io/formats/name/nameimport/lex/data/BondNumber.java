package beldetia.marvin.io.formats.name.nameimport.lex.data;

public class BondNumber extends Locant{
    private SimpleLocant firstLocant;
    private SimpleLocant secondLocant;

    /**
     * Create bond number with only one locant
     *
     * @param firstLocant
     */
    public BondNumber(SimpleLocant firstLocant) {
        this.firstLocant = firstLocant;
        this.secondLocant = null;
    }
    
    /**
     * Create bond number with two locants
     *
     * @param firstLocant
     * @param secondLocant
     */
    public BondNumber(SimpleLocant firstLocant, SimpleLocant secondLocant) {
        this.firstLocant = firstLocant;
        this.secondLocant = secondLocant;
    }

    /**
     * Get the first locant of this bond number
     *
     * @return
     */
    public SimpleLocant getFirstLocant() {
        return firstLocant;
    }

    public void setFirstLocant(int value, int parent) {
        firstLocant = new SimpleLocant(value, parent);
    }

    /**
     * Get the second locant if this bond number, can be null
     *
     * @return
     */
    public SimpleLocant getSecondLocant() {
        return secondLocant;
    }
    
    public void setSecondLocant(int value, int parent) {
        secondLocant = new SimpleLocant(value, parent);
    }
 
    /**
     * Get the value of the first locant
     *
     * @return The getValue of the instance
     */
    public int getValue() {
        return firstLocant.getValue();
    }

    /**
     * Set the value of the first locant
     *
     * @param value 
     */
    public void setValue(int value) {
        firstLocant.setValue(value);
    }

    /**
     * Convert the instance to a string represenation.
     *
     * @return The instance into string
     */
    public String toString() {
        // A second locant is shown in parentheses, e.g. "4a(8a)".
        String val = firstLocant.toString();
        if(secondLocant != null) {
            val += "(" + secondLocant.toString() + ")";
        }
        return val;
    }
    
    public boolean equals(Object o) {
        if(!(o instanceof BondNumber)) {
            return false;
        }
        BondNumber oo = (BondNumber) o;
        // Inherited value and parent fields are not compared; only the two locants are.
        return firstLocant.equals(oo.firstLocant)
                && ((secondLocant == null && oo.secondLocant == null)
                    || (secondLocant != null && secondLocant.equals(oo.secondLocant)));
    }
}
