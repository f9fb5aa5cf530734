/*
 * Turns an oxime prefix into an edit of the carbonyl suffix it comes from. preProcess runs
 * derivationCheck, which tries IUPAC style first, looking for a ketone or aldehyde suffix on one
 * of the oxime's substituents, and then CAS style, looking on the oxime's parent. On a match the
 * oxime's value becomes NO or C=NO and the suffix's value becomes =NO or C=NO. getOximeNumbering
 * then splits the suffix's locants between the oxime and the remaining carbonyls, and a radical yl
 * suffix joins the parts.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.common.util.IntVector;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.struc.Molecule;

import java.util.HashMap;

public class Oxime extends SimpleStructure {

    int multiplicity = 1;

    public Oxime(String value, int multiplicity, String name) {
        super(value,name);
        this.multiplicity = multiplicity;
    }

    /**
     * A multiplicity above 1 is shown as an (n*) tag, for example (2*) for a multiplicity of 2.
     */
    protected String printValue() {
        String res = super.printValue();
        if (multiplicity == 1) {
            return res; 
        } else {
            return res + "(" + multiplicity + "*)";
        }
    }

    
    protected void preProcess() {
        derivationCheck();
    }

    protected Molecule getMol() {
        Molecule mol = super.getMol();        
        if (substituentCount() == 1 && rgroups.size() == 2) {
           rgroups.remove(1);
        }
        return mol;
    }


    protected boolean derivationCheck() {
        if (checkAsIUPAC()) {            
            return true;
        }
        return checkAsCAS();
    }

    /**
     * IUPAC style: the basic structure is the first substituent, or the second when the first has
     * an atom-type locant list. Suffixes are scanned in order, keeping the locant of the latest
     * RADICAL suffix seen. A later ketone or aldehyde suffix whose locants do not cover that
     * radical locant rejects the match. isKetone accepts the names on and al, and isAldehyde
     * accepts any name containing aldehyd.
     */
    protected boolean checkAsIUPAC() {
        if (substituentCount() == 0) {
            return false;
        }
        Structure basic =  getSubstituent(0);
        if (basic.getLocantInParent() != null &&  basic.getLocantInParent().getType() == LocantList.ATOM_LOCANT) {
            if (substituentCount() > 1) {
                basic = getSubstituent(1);
            }
        }
        LocantList radicalNumbering = null;        
        Suffix suff;
        int i = 0;
        while (i < basic.suffixCount()) {
            suff = basic.getSuffix(i);
            boolean isKetone = isKetone(suff);
            if (suff.getType() == Suffix.RADICAL) {
                radicalNumbering = suff.getLocant(); 
            }
            if (isKetone || isAldehyde(suff)) {
                if (radicalNumbering != null && suff.getLocant() != null) {                    
                    if (!suff.getLocant().containsAll(radicalNumbering)) {
                        return false;
                    }
                }
                setValue((isKetone ? "NO" : "C=NO"));
                LocantList locant = getOximeNumbering(basic, suff, i,false);               
                suff.setValue(isKetone ? "=NO" : "C=NO");
                    String value = isKetone ? "|=" : "|";  
                    basic.addSuffix(SuffixFactory.createSuffix(value, "yl", locant, 1, Suffix.RADICAL));
                return true;
            }    
            i++;
        }
        return false;
    }


    /**
     * CAS style: the parent's suffixes are searched instead. The oxime's own locant, unless it is
     * a Greek letter, must lie within the suffix's locants, except when its first value is 1. On
     * success the oxime takes the returned locants as its own and gets a radical yl suffix at
     * locant (1,0).
     */
    protected boolean checkAsCAS() {
        if (getParent() == null) {
            return false;
        }
        Structure basic = getParent();
        boolean hasLocant = hasLocant() && !getLocantInParent().getLocant(0).isGreekLetter();
        boolean isDefaultNumbering = hasLocant && getLocantInParent().getLocant(0).getValue() == 1;
        Suffix suff;
        int i = 0;
        while (i < basic.suffixCount()) {
            suff = basic.getSuffix(i);
            boolean isKetone = isKetone(suff);
            if (isKetone || isAldehyde(suff)) {  
                if (hasLocant && suff.hasLocant() && !suff.getLocant().containsAll(getLocantInParent()) && !isDefaultNumbering) {
                    return false;
                }                                                                         
                setValue((isKetone ? "NO" : "C=NO"));               
                LocantList locant = getOximeNumbering(basic, suff, i,true);                               
                suff.setValue(isKetone ? "=NO" : "C=NO");
                setLocantInParent(locant);                
                String value = isKetone ? "|=" : "|";  
                LocantList l = new LocantList();
                l.tryAddLocant(new SimpleLocant(1,0));
                addSuffix(SuffixFactory.createSuffix(value, "yl", l, 1, Suffix.RADICAL));                
                return true;
            } 
            i++;        
        }
        return false;
    }

    /**
     * Clears rgroups and fills in missing suffix locants; in CAS style this is done on a clone
     * with this oxime's copies removed. When the suffix counts more carbonyls than the oxime, the
     * surplus goes to a new suffix on the basic structure. Example: for a dione at 1,4 and an
     * oxime at 4 with multiplicity 1, locant 1 moves to the new suffix, mul = 2-1-1 = 0, the old
     * suffix is removed and 4 is returned.
     */
    private LocantList getOximeNumbering(Structure basicStructure, Suffix suffix, int index, boolean inCAS) {  
        rgroups.clear();      
        if (!suffix.hasLocant()) {
            if (!inCAS) {
                basicStructure.calcLocants(suffix);
            } else {              
                Structure clone = basicStructure.cloneStructure();
                for (int i=0; i<clone.substituentCount(); i++) {
                    if (clone.getSubstituent(i).cloneOf == this) {
                        clone.removeSubstituent(i);
                    }
                }
                clone.calcLocants(clone.getSuffix(index));                                
                suffix.setLocant(clone.getSuffix(index).getLocant());
            }
        }
        LocantList locant = new LocantList();
            if (multiplicity < suffix.getMultiplicity()) {
                if (hasLocant() && suffix.getLocant().containsAll(getLocantInParent())) {
                    for (int i=0; i<suffix.getLocant().size(); i++) {
                        if (!getLocantInParent().contains(suffix.getLocant().getLocant(i))) {
                            locant.addLocant(suffix.getLocant().removeLocant(i--));
                        }
                    }
                }
                int mul = (suffix.getMultiplicity() - multiplicity - locant.size());
                for (int i=0; i<mul; i++) {
                    locant.addLocant(suffix.locant.removeLocant(suffix.locant.size()-i-1));
                }                
                Suffix newsuffix = SuffixFactory.createSuffix(suffix.getValue(),suffix.getName(), locant, locant.size(), suffix.getType(), suffix.getRadical());
                basicStructure.addSuffix(newsuffix);                
            }
            // For a multi-oxime the suffix stays, its multiplicity drops by one, and one locant is
            // peeled off for the radical suffix: the last one if none was split off, otherwise the
            // first. A dione at 1,4 with multiplicity 2 keeps locant 1 and returns 4.
            if (multiplicity > 1) {
                suffix.setMultiplicity(multiplicity -1);                          
                if (locant.size() == 0) {
                    locant.tryAddLocant(suffix.getLocant().getLocant(suffix.getLocantCount()-1));
                    suffix.getLocant().removeLocant(suffix.getLocantCount()-1);   
                } else {
                    locant = new LocantList();
                    locant.addLocant(suffix.getLocant().removeLocant(0));
                }               
                return locant;
            }            
        basicStructure.removeSuffix(suffix);
       return suffix.getLocant();
    }

    private boolean isKetone (Suffix suffix) {
        return (suffix.getName().equals("on") || suffix.getName().equals("al"));
    }

    private boolean isAldehyde(Suffix suffix) {
        return (suffix.getName().indexOf("aldehyd") > -1);
    }
    
     /**
      * Links the first negatively charged atom of the group. Its index is offset by mol's atom
      * count and keyed by the old locant value plus basicAtomCount. That key also goes into
      * spaceAttach, and into this structure's own spaceAttach when the locant has a positive
      * parent. If there is no charged atom, nothing is recorded.
      */
     protected void mapFunctionalGroup(Structure funcGroup, Locant oldlocant, Molecule mol, IntVector spaceAttach, HashMap<Integer,Integer> atomMap) {
        Molecule funcMol = funcGroup.buildMolecule();
        for (int i=0; i<funcMol.getAtomCount(); i++) {
            if (funcMol.getAtom(i).getCharge() >= 0) {
                continue;
            }
            int atomindex = i + mol.getAtomCount();
            int newLocant = oldlocant.getValue() + basicAtomCount;
            atomMap.put(newLocant, atomindex);
            spaceAttach.add(newLocant);
            if (oldlocant.getParent() > 0) {
                this.spaceAttach.add(newLocant);
            }
            break;
        }
    }

}
