/*
 * Simple structure for acid-anion groups such as sulfate; it decides which children get bonded and
 * fixes charges once the molecule is built. During bonding, children that look like metal or -ium
 * ions are kept unbonded in possibleIon, and acids, cations, other acetate groups and amine-like
 * parents also stay unbonded. buildMolecule caches the molecule and, when needEqualizeCharge is
 * set, balances a negative total charge in one of two ways: it neutralises atoms of the group, or
 * it raises the charge of the collected ions.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.marvin.io.formats.name.nameimport.parse.IUPACParserCore;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import java.util.ArrayList;

public class AcetateGroup extends SimpleStructure {

    /**
     * Names that Util treats as implicit polyacids get the ImplicitPolyAcid type.
     */
    public static AcetateGroup create(String value, String name) {
        if (Util.isImplicitPolyAcid(name)) {
            return new ImplicitPolyAcid(value, name);
        }

        return new AcetateGroup(value, name);
    }

    int chargedAtom = 1;
    /**
     * Set by the name sulfate, or by any recorded ion unless the name is nitrate; cleared when no
     * substituent exists at build time.
     */
    boolean needEqualizeCharge = false;
    /**
     * Children kept unbonded as counter-ions; their first atom receives positive charge in
     * setBasicGroupCharge.
     */
    ArrayList<Structure> possibleIon = new ArrayList<Structure>();

    public AcetateGroup(String value, String name) {
        super(value, name);
        if (name.equals("sulfate")) {
            needEqualizeCharge = true;
        }
    }

    protected void connectSuffixes(ArrayList<Suffix> suffixList) {
        super.connectSuffixes(suffixList);
        for (int i = 0; i < suffixList.size(); i++) {
            Suffix s = suffixList.get(i);
            LocantList l = s.getLocant();
            setAtomCharge(l);
        }
    }

    protected void connectLigands(ArrayList<Structure> ligands) {
        super.connectLigands(ligands);
        for (int i = 0; i < substituentCount(); i++) {
            Structure s = substituentList.get(i);
            LocantList l = s.getLocantInParent();
            setAtomCharge(l);
        }
    }

    private void setAtomCharge(LocantList l) {
        if (l == null) {
            return;
        }
        for (int j = 0; j < l.size(); j++) {
            Locant loc = l.getLocant(j);
            if (loc instanceof SimpleLocant) {
                // Only the first simple locant with parent 0 is used; calling buildMolecule here
                // can build and cache the molecule during connection.
                if (loc.getParent() == 0) {
                    MolAtom atom = buildMolecule().getAtom(getAtomIndex(loc.getValue()));

                    if (atom.getBondCount() > 1) {
                        atom.setCharge(0);
                    }
                    return;
                }
            }
        }
    }

    public Structure cloneStructure() {
        // The constructor re-derives needEqualizeCharge from the name and starts an empty
        // possibleIon list; only chargedAtom is copied beyond cloneProperties.
        AcetateGroup s = new AcetateGroup(value, name);
        cloneProperties(s);
        s.chargedAtom = chargedAtom;
        return s;
    }

    protected boolean bondNeeded(Structure child, int index1, Molecule parent, int index2) {
        if (possibleIon(child)) {
            possibleIon.add(child);
            needEqualizeCharge = !getName().equals("nitrate");
            return false;
        }
        MolAtom atomToConnect = child.getMolecule().getAtom(index1);

        // A sulfur-containing value does not bond to a nitrogen that has no implicit hydrogen.
        if (isSulfate() && Util.isNitrogen(atomToConnect) && atomToConnect.getImplicitHcount() == 0) {
            return false;
        }

        return !(child instanceof AcetateGroup) && !isAcid(child) && !isCatIon(child) &&
                !isAmineParentHydride(child, IUPACParserCore.revolution && isSulfate())
                && super.bondNeeded(child, index1, parent, index2);
    }

    private boolean isAmineParentHydride(Structure s, boolean hasAmine) {
        // With the revolution flag and a sulfur-containing group, any name ending in ine or any
        // amine suffix counts; otherwise only an Amine whose name does not end in o counts.
        if (IUPACParserCore.revolution && hasAmine) {
            if (s.getName().endsWith("ine")) {
                return true;
            }

            for (Suffix suf : s.suffixList) {
                if (suf.getName().equals("amine")) {
                    return true;
                }
            }
        }
        if (!(s instanceof Amine)) {
            return false;
        }
        Amine amine = (Amine) s;
        return !amine.getName().endsWith("o");
    }

    private boolean possibleIon(Structure s) {
        if (!(s instanceof SimpleStructure) || s.getName() == null) {
            return false;
        }
        // Names ending in ium, and manganese, pass directly; e.g. iron passes only if its value
        // and molecule hold one atom that is a metal.
        if (!s.getName().endsWith("ium") && !s.getName().equals("manganese")) {
            SimpleStructure ss = (SimpleStructure) s;
            if (Util.atomCount(ss.getValue()) != 1) {
                return false;
            }
            Molecule mol = s.getMolecule();
            if (mol.getAtomCount() != 1) {
                return false;
            }
            return PeriodicSystem.isMetal(mol.getAtom(0).getAtno());
        }
        return true;
    }

    private boolean isAcid(Structure struc) {
        for (int i = 0; i < struc.suffixCount(); i++) {
            if (struc.getSuffix(i).getType() == Suffix.ACID) {
                return true;
            }
        }
        return false;
    }

    private boolean isCatIon(Structure struc) {
        if (struc.spaceSeparated) {
            for (int i = 0; i < struc.suffixCount(); i++) {
                Suffix suff = struc.suffixList.get(i);
                if (suff.getValue().indexOf("+") > -1) {
                    return true;
                }
            }
        }
        return false;
    }


    protected Molecule buildMolecule() {
        if (molecule == null) {
            // Extra hydroxy groups of space separated substituents are collected before the parent
            // build.
            removalHydroxyGroups = new ArrayList<>();
            for (int i = 0; i < substituentCount(); i++) {
                if (getSubstituent(i).isSpaceSeparated()) {
                    removeExtraHydroxyGroup(getSubstituent(i), "O", removalHydroxyGroups);
                }
            }
            molecule = super.buildMolecule();
            if (substituentList.isEmpty()) {
                needEqualizeCharge = false;
            }
            // Runs after molecule is assigned, since getMolCharge reads that field.
            equalizeCharge();
        }
        return molecule;
    }

    protected void equalizeCharge() {
        if (!needEqualizeCharge) {
            return;
        }
        setBasicGroupCharge(getMolCharge());
    }

    private int getMolCharge() {
        if (molecule == null) {
            return -1;
        }
        int charge = 0;
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            charge += molecule.getAtom(i).getCharge();
        }
        return charge;
    }

    private void setBasicGroupCharge(int charge) {
        if (charge >= 0) {
            return;
        }
        if (possibleIon.isEmpty()) {
            // Without ions, the atoms at locants 2 and 3 are neutralised. E.g. a total of -1 with
            // a charged locant-2 atom stops after that atom, while a total of -2 clears both.
            MolAtom atom = molecule.getAtom(getAtomIndex(2));
            int atch = atom.getCharge();
            atom.setCharge(0);
            if (charge == -1 && atch != 0) {
                return;
            }
            atom = molecule.getAtom(getAtomIndex(3));
            atom.setCharge(0);
        } else {
            // Each missing unit adds +1 to an ion atom in turn. E.g. a charge of -2 with one
            // sodium gives +1, then +2; if +2 breaks valence, the atom returns to +1 and a +1 copy
            // is added to this molecule.
            for (int i = 0; i < -charge; i++) {
                MolAtom atom = possibleIon.get(i % possibleIon.size()).getMolecule().getAtom(0);
                boolean isIonAlready = atom.getCharge() != 0;
                atom.setCharge(atom.getCharge() + 1);
                molecule.valenceCheck();
                if (isIonAlready && atom.hasValenceError()) {
                    atom.setCharge(atom.getCharge() - 1);
                    molecule.add(atom.clone());
                }
            }
        }
    }


    protected int ImplicitHCount(int parent, int index) {
        Molecule mol = getStructure(parent).buildMolecule();
        int atomIndex = getAtomIndex(index);
        // Returns -1 when the locant maps past the parent molecule's atoms.
        if (atomIndex >= mol.getAtomCount()) {
            return -1;
        }
        MolAtom atom = mol.getAtom(atomIndex);
        // a negatively charged oxygen counts as having one implicit hydrogen
        if (Util.isOxygen(atom) && atom.getCharge() == -1) {
            return 1;
        }
        return super.ImplicitHCount(parent, index);
    }

    private boolean isSulfate() {
        // Tests the value string for a capital S, not the name.
        return this.value.indexOf("S") > -1;
    }
}
