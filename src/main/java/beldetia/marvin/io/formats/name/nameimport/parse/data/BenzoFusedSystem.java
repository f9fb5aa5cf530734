/*
 * Builds a fused benzo ring system from a fixed SMILES skeleton chosen by the ring type, with
 * hetero atoms placed at given locants. The constructor wraps the skeleton in an inner
 * SimpleStructure and gives it and this object the same locant table as atom map. Each hetero atom
 * is attached as a substituent of that inner structure. Molecule building, printing and SMILES
 * output all go through the inner structure. getMol then fixes the bond pattern of the
 * five-membered ring when an oxygen sits at locant 1 or 3. Locant queries are answered from the
 * numbering table.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.common.util.IntVector;
import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AtomLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.NonStdValenceLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;

/**
 *         Basic class for structures containing a benzo-5, 6 or 7-membered cycle.
 *
 */
public class BenzoFusedSystem extends Structure {

    private static final String BENZO5 = "c12cccc1cccc2";
    private static final String BENZO6 = "c12ccccc1cccc2";
    private static final String BENZO7 = "c12cccccc1cccc2";

    /**
     * Each table has as many entries as its SMILES has atoms (9, 10 and 11), and the same table
     * serves as atom map for this structure and for the inner one.
     */
    private static IntVector BENZO5LOCANTS = new IntVector(new int[] {701,1,2,3,301,4,5,6,7});
    private static IntVector BENZO6LOCANTS = new IntVector(new int[] {801,1,2,3,4,401,5,6,7,8});
    private static IntVector BENZO7LOCANTS = new IntVector(new int[] {901,1,2,3,4,5,501,6,7,8,9});

    public static final int BENZOOLE = 5;
    public static final int BENZOINE = 6;
    public static final int BENZOEPINE = 7;

    private Structure basicStruc = null;
    private ArrayList<Structure> heteroAtoms = new ArrayList<Structure>();
    private int type;


    /**
     * Hetero atom i is paired with locant i, so locants must hold at least as many entries as
     * heteroAtoms. The atoms hang on basicStruc rather than on this, and basicStruc.parent is set
     * only after they are all added.
     */
    public BenzoFusedSystem(int type, ArrayList<HeteroAtom> heteroAtoms, LocantList locants) {
        this.type = type;
        basicStruc = new SimpleStructure(getBasicSmiles(), "benzofused");
        basicStruc.setAtomMap(getBasicNumbering());
        for (int i = 0; i < heteroAtoms.size(); i++) {
            HeteroAtom atom = heteroAtoms.get(i);
            atom.setLocantInParent(locants.getLocant(i));
            basicStruc.addSubstituent(atom);
            this.heteroAtoms.add(atom);
            if (locants.getLocant(i) instanceof NonStdValenceLocant) {
                nonStdValence.tryAddLocant(locants.getLocant(i));
            }
        }
        setAtomMap(getBasicNumbering());
        basicStruc.parent = this;
    }

    private String getBasicSmiles() {
        String smiles = "";
        switch (type) {
            case BENZOOLE: smiles = BENZO5; break;
            case BENZOINE: smiles = BENZO6; break;
            case BENZOEPINE: smiles = BENZO7; break;
        }
        return smiles;
    }

    /**
     * A type other than the three constants yields null here, and setAtomMap then receives null.
     */
    private IntVector getBasicNumbering() {
        if (type == BENZOOLE) {
            return BENZO5LOCANTS;
        }
        if (type == BENZOINE) {
            return BENZO6LOCANTS;
        }
        if (type == BENZOEPINE) {
            return BENZO7LOCANTS;
        }
        return null;
    }

    @Override
    protected String printValue() {
        return basicStruc.printValue();
    }

    @Override
    public boolean checkSyntax(ArrayList<Token> tokenlist) {
        return true;
    }

    /**
     * Each hetero atom's first locant in parent is collected and passed back through the
     * constructor, so the clone gets its numbering and substituents rebuilt rather than copied.
     */
    @Override
    public Structure cloneStructure() {
        ArrayList<HeteroAtom> cloneList = new ArrayList<HeteroAtom>();
        LocantList cloneLocants = new LocantList();
        for (int i = 0; i < heteroAtoms.size(); i++) {
            HeteroAtom atom = (HeteroAtom) heteroAtoms.get(i);
            cloneList.add((HeteroAtom) atom.cloneStructure());
            cloneLocants.tryAddLocant(atom.getLocantInParent().getLocant(0));
        }
        BenzoFusedSystem newStructure = new BenzoFusedSystem(type, cloneList, cloneLocants);
        cloneProperties(newStructure);
        return newStructure;
    }

    /**
     * Only the five-membered type is adjusted. If locant 1 is oxygen, its bonds and those at
     * locant 3 become single and 2=3 becomes double. If instead only locant 3 is oxygen, locant 1
     * loses its double bonds and 1=2 becomes double. With both oxygens, both sets become single
     * and 2=3 stays the double bond, because index already holds 1. aromatize runs last, on the
     * adjusted bonds.
     */
    protected Molecule getMol() {
        Molecule mol = basicStruc.buildMolecule();
        if (type == BENZOOLE) {
            int index = -1;
            if (setBonds(mol, 1)) {
                setBondsType(mol, 3, MolBond.SINGLE);
                mol.getAtom(getAtomIndex(2)).getBondTo(mol.getAtom(getAtomIndex(3))).setType(MolBond.DOUBLE);
                index = 1;
            }
            if (setBonds(mol, 3)) {
                if (index < 0) {
                    setBondsType(mol, 1, MolBond.SINGLE);
                    mol.getAtom(getAtomIndex(1)).getBondTo(mol.getAtom(getAtomIndex(2))).setType(MolBond.DOUBLE);
                }
            }
            mol.aromatize();
        }
        return mol;
    }

    protected void setNitrogenHydrogens(Molecule mol, int count, ArrayList<MolAtom> atomlist) {
    }

    /**
     * Resolves the locant through getAtomIndex and, only for an oxygen there, sets that atom's
     * bonds single; the return value tells getMol whether it changed anything.
     */
    private boolean setBonds(Molecule mol, int index) {
        if (Util.isOxygen(mol.getAtom(getAtomIndex(index)))) {
            setBondsType(mol, index, MolBond.SINGLE);
            return true;
        }
        return false;
    }

    @Override
    protected String toSmiles() {
        return basicStruc.toSmiles();
    }

    @Override
    protected Structure getStructure(int index) {
        return this;
    }

    /**
     * An atom locant is answered by looking for that element symbol; any other locant is turned
     * into an int and must appear in the numbering table of this type.
     */
    public boolean hasLocant(Locant loc) {
        if (loc instanceof AtomLocant) {
            return hasAtom(((AtomLocant) loc).getAtomSymbol(), true);
        }
        int locant = Util.locantToInt(loc);
        return getBasicNumbering().contains(locant);
    }

    public boolean hasAtom(String atomSymbol) {
        return basicStruc.hasAtom(atomSymbol);
    }

    @Override
    public boolean isCyclic() {
        return true;
    }
}
