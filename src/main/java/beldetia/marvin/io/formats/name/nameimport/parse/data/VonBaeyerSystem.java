/*
 * Turns a von Baeyer ring description into SMILES and then into a molecule. The description is a
 * list of locants plus one ring atom symbol, or two symbols that alternate. getMol calls toSmiles,
 * which builds a plain monocycle when the numbering holds a single locant. Otherwise it lays out
 * the main ring, the main bridge and any secondary bridges through RingUtil, and appends a locant
 * label list after the SMILES. setAtomMap receives that labelled string before the labels are cut
 * off. hasLocant and suffix locant assignment then rely on that map and on the generated atom
 * numbers.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.common.util.IntVector;
import beldetia.marvin.io.formats.name.nameimport.NameImportException;
import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AtomLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.RingNumber;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.struc.Molecule;

import java.util.ArrayList;

/**
 * in von Baeyer systems atom1 and atom2 are always alternating
 * if they are different (in one ring system)
 */
public class VonBaeyerSystem extends Structure {
    
    /**
     * With one locant, its value sets the size of a monocycle. With more, the first three are the
     * lengths of the two main-ring branches and of the main bridge, and each later one must be a
     * RingNumber describing a secondary bridge.
     */
    protected LocantList numbering;
    
    protected String atom;
    /**
     * Optional second, alternating atom
     */
    protected String atom2 = null;
    
    /**
     * When set, toSmiles lowercases the whole generated SMILES.
     */
    protected boolean aromatic = false;
    
    public VonBaeyerSystem(LocantList numbering, String atom, String atom2) {
        this.numbering = numbering;
        this.atom = atom;
        this.atom2 = atom2;
        // A single trailing | is stripped from the main atom symbol; atom2 is kept as passed and
        // may be null.
        if (this.atom.endsWith("|")) {
            this.atom = this.atom.substring(0, this.atom.length()-1);
        }
    }    
    
    public VonBaeyerSystem(LocantList numbering, String atom) {
        this.numbering = numbering;
        this.atom = atom;
        if (this.atom.endsWith("|")) {
            this.atom = this.atom.substring(0, this.atom.length()-1);
        }
    }    
    
    public LocantList getNumbering() {
        return numbering;
    }
    
    protected String printValue() {
        String atom2 = this.atom2 == null ? "" : " " + this.atom2;
        return '"' + numbering.toString() + " " + atom + atom2 + '"';
    }    
    
    public boolean checkSyntax(ArrayList<Token> tokenList) {
        return true;
    }    
    
    public Structure cloneStructure() {
        // The copy carries over the numbering, both atoms and the aromatic flag.
        Structure newStructure = new VonBaeyerSystem(numbering, atom, atom2);
        ((VonBaeyerSystem)newStructure).aromatic = aromatic;
        cloneProperties(newStructure);
        return newStructure;
    }

    protected Molecule getMol() {
        return readMol(toSmiles());
    }
    
    protected String toSmiles() {
        // Overwrites both atom fields with their hydrogen-stripped forms, so hasAtom and any later
        // call see the stripped symbols.
        atom = removeHydrogens(atom);
        atom2 = removeHydrogens(atom2);
        String smiles = "";
        if (numbering.size() == 1) {
            smiles = getSimpleRing();
        } else {
            smiles = getComplexRing();
        }
        
        // The atom map is built from the string that still carries the locant label list, before
        // lowercasing and before the labels are cut off below.
        setAtomMap(smiles);
        if (aromatic) {
            smiles = smiles.toLowerCase();
        }
        
        // removing possible leftover from ring-numbering
        int numindex;
        // Cuts at the space before the |$ label list that buildSmiles appends; a simple ring has
        // no such list and passes through unchanged.
        if ((numindex = smiles.indexOf(" |$")) > 0) {
            smiles = smiles.substring(0, numindex);
        }
        
        return smiles;
    }
    

    
    protected void dearomatize() {
        // Inside a fused system the inherited dearomatization is skipped and the ring is left as
        // it is.
        if (parent instanceof FusedSystem) { 
            return;
        }
        super.dearomatize();
    }
    
    private String getSimpleRing() {
        // The ring size comes from the only locant; fewer than three atoms cannot close a ring.
        int length = numbering.getLocant(0).getValue();
        if (length < 3) {
            throw new NameImportException("Invalid ring definition in name.");
        }
        // With one symbol, a size of 6 and C give C1, then five more C, then the closing 1:
        // C1CCCCC1.
        String chain = atom + "1";
        if (atom2 == null) {
            for (int i=1; i<length; i++) {
                chain += atom;
            }
            chain += "1";
        } else {
            for (int i=1; i<length; i++) {
                chain += atom2 + atom;
            }
            chain += atom2 + "1";                        
        }
        return chain;
    }
    
    private String getComplexRing() {
        String exmsg = "Invalid ring-numbering";
        // Any exception while building, such as the ClassCastException when a locant after the
        // third is not a RingNumber, is reported as a NameImportException.
        try {
            String retVal;
            if (atom2 != null) {
                // The alternating builder receives atom2 as its first symbol, so odd locants carry
                // atom2 and even ones carry the main atom.
                retVal = buildSmiles(numbering, atom2, atom);
            } else {
                retVal = buildSmiles(numbering, atom);
            }
            return retVal;
        } catch (Exception e) {
            throw new NameImportException(exmsg);
        }
    }
    
    /**
     * Locant 1 opens ring closure 1. Then come locant 0's value of atoms, the second bridgehead,
     * locant 1's value of atoms, and closure 1 back to the first atom. For values 2, 2, 1 this
     * numbers atoms 1 to 6 around the main ring, with bridgehead 4 and the one-atom main bridge as
     * atom 7.
     */
    private String buildSmiles(LocantList numbering, String atom) {
        StringBuffer retVal = new StringBuffer();
        StringBuffer numbers = new StringBuffer("|$");
        int locant = 0;
        int ringIndex = 1;
        locant++;
        RingUtil.appendAtom(retVal, numbers, atom, locant);
        retVal.append(ringIndex);
        for (int i=0; i<numbering.getLocant(0).getValue(); i++) {
            locant++;
            RingUtil.appendAtom(retVal, numbers, atom, locant);
        }
        locant++;
        RingUtil.appendAtom(retVal, numbers, atom, locant);
        for (int i=0; i<numbering.getLocant(1).getValue(); i++) {
            locant++;
            RingUtil.appendAtom(retVal, numbers, atom, locant);                                                   
        }
        retVal.append(ringIndex);
        
        // The second bridgehead's locant is the first branch length plus 2, for example 4 for
        // values 2, 2, 1.
        int i = numbering.getLocant(0).getValue()+2;
        int value = numbering.getLocant(2).getValue();
        ringIndex++;
        RingUtil.appendBridge(retVal, numbers, 1, i, value, ringIndex, atom, ++locant);
        // The ++locant in the call numbered the bridge's first atom; this adds the rest of its
        // atoms, so later bridges continue the numbering.
        locant += numbering.getLocant(2).getValue() - 1;
        
        // Locants from index 3 on are secondary bridges between the atoms named by their first and
        // second numbers, each with a new ring-closure digit.
        for (int i1=3; i1<numbering.size(); i1++) {
            RingNumber ringnum = (RingNumber) numbering.getLocant(i1);
            int second = ringnum.getSecond();
            int first = ringnum.getFirst();
            int value1 = ringnum.getValue();
            ringIndex++;
            RingUtil.appendBridge(retVal, numbers, second, first, value1, ringIndex, atom, ++locant);
            locant += ringnum.getValue() - 1;
        }
        
        // Drops the last character of the label list before closing it with $|, giving the form
        // that toSmiles later cuts off.
        numbers.deleteCharAt(numbers.length()-1);
        numbers.append("$|");
        return retVal.toString() + " " + numbers.toString();
    }   
    
    /**
     * Uses the same layout as the single-symbol builder. atoms[locant % 2] is read before the
     * increment, so odd locants get atom1 and even ones atom2.
     */
    private String buildSmiles(LocantList numbering, String atom1, String atom2) {
        StringBuffer retVal = new StringBuffer();
        StringBuffer numbers = new StringBuffer("|$");
        int locant = 0;
        int shift = 1;
        int ringIndex = 1;
        
        String[] atoms = { atom1, atom2 };
        RingUtil.appendAtom(retVal, numbers, atoms[0], ++locant);
        retVal.append(ringIndex);
        for (int i=0; i<numbering.getLocant(0).getValue(); i++) {
            RingUtil.appendAtom(retVal, numbers, atoms[locant%2], ++locant);
        }
        RingUtil.appendAtom(retVal, numbers, atoms[locant%2], ++locant);
        for (int i=0; i<numbering.getLocant(1).getValue(); i++) {
            RingUtil.appendAtom(retVal, numbers, atoms[locant%2], ++locant);                                                   
        }
        retVal.append(ringIndex);
        
        int i = numbering.getLocant(0).getValue()+2;
        int value = numbering.getLocant(2).getValue();
        ringIndex++;
        RingUtil.appendBridge(retVal, numbers, 1, i, value, ringIndex, atoms, ++locant, shift);
        locant += numbering.getLocant(2).getValue() - 1;
        
        
        for (int i1=3; i1<numbering.size(); i1++) {
            RingNumber ringnum = (RingNumber) numbering.getLocant(i1);
            // For each secondary bridge, shift becomes 0 when atom1's last occurrence in the
            // SMILES so far lies after atom2's, and 1 otherwise; RingUtil receives it along with
            // the atoms array.
            String tmp = retVal.toString();
            if (tmp.lastIndexOf(atom1) > tmp.lastIndexOf(atom2))
                shift = 0;
            else
                shift = 1;
            
            int second = ringnum.getSecond();
            int first = ringnum.getFirst();
            int value1 = ringnum.getValue();
            ringIndex++;
            RingUtil.appendBridge(retVal, numbers, second, first, value1, ringIndex, atoms, ++locant, shift);
            locant += ringnum.getValue() - 1;
        }
        
        numbers.deleteCharAt(numbers.length()-1);
        numbers.append("$|");
        return retVal.toString() + " " + numbers.toString();
    }   
    
    
    protected Structure getStructure(int index) {
        // Every index yields this same structure.
        return this;
    }
    
    public boolean isAromatic() {
        return aromatic;
    }
    
    public void setAromatic(boolean aromatic) {
        this.aromatic = aromatic;
    }    

    protected void calcLocants(Suffix suffix) {
        IntVector vec = new IntVector();
        // Suffix values matching this pattern, such as +h+, take their atom numbers from
        // getAtomNumbersForCharge.
        if (suffix.getValue().matches("[+|-]h[+|-]")) {
            getAtomNumbersForCharge(vec);
        } else {
            getAtomNumbers(vec);
        }
        // For a monocycle whose suffix has no locants and whose multiplicity is half the atom
        // count, locants go on every second atom: six numbers with multiplicity 3 give vec[0],
        // vec[2] and vec[4]. Every other case uses the inherited rule.
        if (numbering.size() == 1 && 
                (suffix.getLocant() == null || suffix.getLocant().size() == 0) && 
                suffix.getMultiplicity() == vec.size()/2) {
            for (int i=0; i<suffix.getMultiplicity(); i++) {
                suffix.addLocant(new SimpleLocant(vec.get((2*i)%vec.size()), 0));
            }
        } else {
            super.calcLocants(suffix);
        }
    }
    
    /**
     * An AtomLocant matches by symbol through hasAtom. Any other locant is checked against the
     * atom map of a freshly built copy, whose toSmiles rewrites the copy's fields rather than this
     * object's. With an empty map, any number up to the molecule's atom count counts as present.
     */
    public boolean hasLocant(Locant loc) {
        if (loc instanceof AtomLocant) {
            return hasAtom(((AtomLocant)loc).getAtomSymbol(), true);
        } 
        
        VonBaeyerSystem clone = (VonBaeyerSystem)cloneStructure();
        Molecule mol = clone.getMol();
        return clone.atomMap.containsKey(Util.locantToInt(loc)) || 
                clone.atomMap.isEmpty() && mol.getAtomCount() >= Util.locantToInt(loc);
    }
    
    public boolean hasAtom(String atomSymbol) {
        // Besides the ring's own symbols, the symbol also matches when its heteroatom count is
        // above zero.
        return atomSymbol.equals(atom) || 
                atom2 != null && atomSymbol.equals(atom2) ||
                getHeteroAtomCountOf(atomSymbol)>0;
    }
}
