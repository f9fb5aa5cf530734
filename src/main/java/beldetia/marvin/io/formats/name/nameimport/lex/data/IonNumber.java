/*
 * Stores an ion's signed magnitude in value and only its sign, as -1, 0 or 1, in charge; for
 * example, IonNumber(-2) keeps value -2 and charge -1 and prints "-2".
 */
package beldetia.marvin.io.formats.name.nameimport.lex.data;

public class IonNumber extends Locant{
    //Ions charge
    int charge;
    
    public IonNumber(int charge) {
        value = charge;
        this.charge = charge > 0 ? 1 : charge < 0 ? -1 : 0;
    }
        
    public int getCharge() {
        return charge;
    }
    
    /**
     * Stored as given, without reduction to a sign.
     */
    public void setCharge(int charge) {
        this.charge = charge;
    }
    
    //Get the string representation of ion numbering token


    public String toString() {
        String val = charge > 0 ? "+" : "-";
        val += Integer.toString(Math.abs(value));
        return val;
    }
    
    public boolean equals(Object o) {
        if(!(o instanceof IonNumber)) {
            return false;
        }
        IonNumber oo = (IonNumber) o;
        return super.equals(o) && charge == oo.charge;
    }
}
