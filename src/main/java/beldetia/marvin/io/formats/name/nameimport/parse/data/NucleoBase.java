/*
 * Builds the molecule of a nucleobase-type parent by rewriting its substituents first and then
 * delegating to the inherited SimpleStructure build. The steps run in a fixed order. First the
 * default stereo locant is added. Next, repeated phosphate substituents are merged into one chain,
 * unless the parser's revolution flag is set. Last, hydroxy groups go to three fixed positions,
 * and each one takes over the substituents that share its locant. All of these edits happen only
 * while no molecule is cached.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.common.util.IntVector;
import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.marvin.io.formats.name.nameimport.parse.IUPACParserCore;
import beldetia.struc.Molecule;

import java.util.ArrayList;

public class NucleoBase extends SimpleStructure {


    public NucleoBase(String value, String name) {
        super(value, name);
    }

    public NucleoBase(String value, String name, LocantList locants) {
        super(value, name, locants);
    }


    @Override
    protected Molecule buildMolecule() {
        if (molecule == null) {
            stereoLocants.tryAddLocant(defaultStereo);
            //handle multiplied phosphates
            if (!IUPACParserCore.revolution)
                handleMultipliedPhosphates();
            addHydroxyGroups();
            return super.buildMolecule();
        }
        else {
            return molecule;
        }

    }

    protected void addHydroxyGroups() {
        SimpleStructure oxy1 = new SimpleStructure("O", "hydroxy");
        oxy1.setLocantInParent(new SimpleLocant(2, 1));
        addHydroxyGroup(oxy1);


        SimpleStructure oxy2 = new SimpleStructure("O", "hydroxy");
        oxy2.setLocantInParent(new SimpleLocant(3, 1));
        addHydroxyGroup(oxy2);


        SimpleStructure oxy3 = new SimpleStructure("O", "hydroxy");
        oxy3.setLocantInParent(new SimpleLocant(5, 1));
        addHydroxyGroup(oxy3);
    }
    /**
     * Substituents whose first locant is a SimpleLocant with the same parent and value as the
     * oxygen's are moved onto the oxygen with locant 1. If a deoxy SimpleStructure sits at that
     * spot, it is removed instead and nothing is added, so that position gets no OH.
     */
    protected void addHydroxyGroup(SimpleStructure oxy) {
        //checking that the OH is not equal to any amine suffix.
        if (ignoredBySuffix(oxy))
            return;
        ArrayList<Structure> addToOxy = new ArrayList<Structure>();
        Locant locant = oxy.getLocantInParent().getLocant(0);
        for (int i=0; i<substituentCount(); i++) {
            Structure s = getSubstituent(i);
            if (s.hasLocant()) {
                Locant l = s.getLocantInParent().getLocant(0);
                if (l instanceof SimpleLocant) {
                    if (l.getParent() == locant.getParent() && l.getValue() == locant.getValue()) {
                        if (s instanceof SimpleStructure && s.getName().equals("deoxy")) {
                            removeSubstituent(i);
                            return;
                        }
                        addToOxy.add(s);
                    }
                }
            }
        }
        while (!addToOxy.isEmpty()) {
            Structure s = addToOxy.remove(0);
            if (Util.isAcetate(s)) { //O acetyl has the attachment point on the carbonyl carbon
                setOxyToAttach(s);

            }
            oxy.addSubstituent(s);
            //set their locant to 1 in order to attach it to O
            // the O was created with two possible locants but just with one will bond to the neighbour atom
            s.setLocantInParent(1);
            removeSubstituent(s);
        }
        addSubstituent(oxy);
    }

    /**
     * Returns true, so no OH is added, when a suffix at the same simple locant is an ACETATE
     * suffix, or is a RADICAL suffix while this structure has a parent.
     */
    protected boolean ignoredBySuffix(SimpleStructure oxy) {
        Locant locant = oxy.getLocantInParent().getLocant(0);
        for (int i=0; i<suffixCount(); i++) {
            Suffix s;
            Locant l;
            if ((s = getSuffix(i)).hasLocant()) {
                l = s.getLocant().getLocant(0);
                if (l instanceof SimpleLocant) {
                    if (l.getParent() == locant.getParent() && l.getValue() == locant.getValue()) {
                        if (s.getType() == Suffix.ACETATE)
                            return true;
                        if (s.getType() == Suffix.RADICAL && parent!=null)
                            return true;
                    }
                }
            }
        }
        return false;
    }


    protected void handleMultipliedPhosphates() {
        for (int i = 0; i < substituentCount(); i++) {
            if (getSubstituent(i) instanceof SimpleStructure) {
                SimpleStructure ss = (SimpleStructure) getSubstituent(i);
                if (ss.getName().equals("phosphate")) {
                    createPhosphateChain(i);
                    return;
                }
            }
        }
    }
    /**
     * Takes and removes the first spaceAttach entry, builds the substituent's molecule, maps the
     * entry through getAtomIndex and aliases that atom toremove. It does nothing when spaceAttach
     * is empty or the structure is space separated, as merged phosphate chains are.
     */
    private void setOxyToAttach(Structure s) {
        if (s.spaceAttach.isEmpty() || s.spaceSeparated) {
            return;
        }
        int index = s.spaceAttach.remove(0);
        s.buildMolecule();
        index = s.getAtomIndex(index);
        s.molecule.getAtom(index).setAliasstr("toremove");
    }

    /**
     * Swaps a phosphate that holds repeated phosphate children for one space-separated
     * SimpleStructure at the old locant. Its value is the chain SMILES plus the label block, and
     * its name is the count plus phosphate, such as 2phosphate. A single unit is left untouched.
     */
    private void createPhosphateChain(int subIndex) {
        Structure struc = getSubstituent(subIndex);
        StringBuffer smi = new StringBuffer("");
        int mul = getPhosphateChain(struc, smi);
        if (mul == 1) {
            //in this case, P is added as substituent
            return;
        }
        StringBuffer numbering = new StringBuffer("");
        IntVector spaceAttach = new IntVector();
        getPhosphateChainNumbering(numbering, mul, spaceAttach);
        smi.append(numbering);
        System.out.println("SMI " + smi);
        SimpleStructure newStructure = new SimpleStructure(smi.toString(), (mul + "phosphate"), struc.getLocantInParent());
        struc.cloneProperties(newStructure);
        newStructure.spaceAttach = spaceAttach;
        newStructure.setSpaceSeparated(true);
        newStructure.locantsBefore = null;
        removeSubstituent(struc);
        addSubstituent(newStructure);
    }

    /**
     * Writes one unit, then one more for each leading child that is a clone of struc's clone
     * source, removing that child; it stops at the first child that is not. The final O then
     * becomes [O-]. Two units give P(=O)([O-])OP(=O)([O-])[O-] and a return value of 2.
     */
    private int getPhosphateChain(Structure struc, StringBuffer smi) {
        int mul = 1;
        smi.append("P(=O)([O-])O");
        String P = "P(=O)([O-])O";
        while (struc.substituentCount() > 0 && struc.getSubstituent(0).isCloneOf(struc.getCloneOf())) {
            mul++;
            struc.removeSubstituent(0);
            smi.append(P);
        }
        smi.delete(smi.length()-1, smi.length());
        smi.append("[O-]");
        return mul;
    }

    /**
     * Labels four atoms per unit in SMILES order. The P and the O after it get 1 to 2*mul, the
     * charged O gets a label from 2*mul+1 upward, and =O stays blank. For mul = 2 this yields
     * |$1;;5;2;3;;6;4$| and spaceAttach 4, 5, 6.
     */
    private void getPhosphateChainNumbering(StringBuffer numbering, int mul, IntVector spaceAttach) {
        numbering.append(" |$");
        int sp = 2*mul+1;
        spaceAttach.add(2*mul);
        for (int i = 0; i < (2*mul); i+=2) {
            String s = (i+1)+";;"+sp+";"+(i+2);
            numbering.append(s);
            if (i+2 < 2*mul)
                numbering.append(";");
            spaceAttach.add(sp++);
        }
        numbering.append("$|");
    }

}
