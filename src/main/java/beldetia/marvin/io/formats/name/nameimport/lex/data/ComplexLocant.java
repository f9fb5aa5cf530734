package beldetia.marvin.io.formats.name.nameimport.lex.data;

public class ComplexLocant extends Locant {
    SimpleLocant firstLocant;
    
    SimpleLocant secondLocant;

    /**
     * create a complex locant
     *
     * @param firstLocant the first part of the locant
     * @param secondLocant the second part of the locant
     */
    public ComplexLocant(SimpleLocant firstLocant, SimpleLocant secondLocant) {
        this.firstLocant = firstLocant;
        this.secondLocant = secondLocant;
    }

    /**
     * get the first part of the locant
     *
     * @return the first part of the locant
     */
    public SimpleLocant getFirstLocant() {
        return firstLocant;
    }

    /**
     * set the first part of the locant
     *
     * @param firstLocant
     */
    public void setFirstLocant(SimpleLocant firstLocant) {
        this.firstLocant = firstLocant;
    }

    /**
     * give back the second part of the complex locant
     *
     * @return the second part of the locant
     */
    public SimpleLocant getSecondLocant() {
        return secondLocant;
    }

    /**
     * set the second part of the locant
     *
     * @param secondLocant
     */
    public void setSecondLocant(SimpleLocant secondLocant) {
        this.secondLocant = secondLocant;
    }

    /**
     * Get the value of the first part of the locant
     *
     * @return The getValue of the instance
     */
    public int getValue() {
        return firstLocant.getValue();
    }

    /**
     * Set the value of the first part of the locant
     *
     * @param value
     */
    public void setValue(int value) {
        firstLocant.setValue(value);
    }

    public String toString() {
        // String.valueOf prints "null" rather than throwing when the second locant is absent.
        return firstLocant.toString() + ","+String.valueOf(secondLocant);
    }
    
    public boolean equals(Object o) {
        if(!(o instanceof ComplexLocant)) {
            return false;
        }
        ComplexLocant oo = (ComplexLocant) o;
        return firstLocant.equals(oo.firstLocant) && java.util.Objects.equals(secondLocant, oo.secondLocant);
    }

    @Override
    public int getMaxParent() {
        return Math.max(firstLocant.getMaxParent(), secondLocant.getMaxParent());
    }
}
