/*
 * Models a three-ring fused parent that carries hetero atoms at locants 5 and 10. Each instance
 * owns an inner SimpleStructure built from a fixed SMILES, with both hetero atoms as its
 * substituents. getMol builds that inner structure and may set aromatic bonds. postProcess handles
 * a valence error by flipping a run of bond types.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.common.util.IntVector;
import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AtomLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;

public class PhenoIneSystem extends Structure {

    private HeteroAtom atom1 = null;
    private HeteroAtom atom2 = null;
    private static String BASICSMILES = "c1c2ccccc2cc3ccccc13{Hydrogens: 10}";
    private static IntVector BASICNUMBERING = new IntVector(new int[] {10,1001,1,2,3,4,401,5,501,6,7,8,9,901});
    private SimpleStructure mainStruc = new SimpleStructure(BASICSMILES, "phenoine");


    /**
     * Both constructors clone the given atoms, so the caller's objects are not added to mainStruc;
     * the one-atom form uses two clones of the same atom.
     */
    public PhenoIneSystem(HeteroAtom atom1, HeteroAtom atom2) {
        this.atom1 = (HeteroAtom)atom1.cloneStructure();
        this.atom1.setLocantInParent(5);
        this.atom2 = (HeteroAtom)atom2.cloneStructure();
        this.atom2.setLocantInParent(10);
        mainStruc.addSubstituent(this.atom1);
        mainStruc.addSubstituent(this.atom2);
        mainStruc.setAtomMap(BASICNUMBERING);
        setAtomMap(BASICNUMBERING);
    }

    public PhenoIneSystem(HeteroAtom atom) {
        this.atom1 = (HeteroAtom)atom.cloneStructure();
        this.atom1.setLocantInParent(5);
        this.atom2 = (HeteroAtom)atom.cloneStructure();
        this.atom2.setLocantInParent(10);
        mainStruc.addSubstituent(this.atom1);
        mainStruc.addSubstituent(this.atom2);
        mainStruc.setAtomMap(BASICNUMBERING);
        setAtomMap(BASICNUMBERING);
    }

    protected String printValue() {
        return (atom1.getValue() + " " + atom2.getValue());
    }


    public boolean checkSyntax(ArrayList<Token> tokenlist) {
        return true;
    }

    public Structure cloneStructure() {
        PhenoIneSystem newStructure = new PhenoIneSystem(this.atom1, this.atom2);
        cloneProperties(newStructure);
        return newStructure;
    }

    protected Molecule getMol() {
        // Hydrogens collected here are handed to mainStruc and then cleared, so a repeated call
        // does not add them twice.
        mainStruc.hydroList.addAll(hydroList);
        hydroList.clear();
        Molecule mol = mainStruc.buildMolecule();
        // Aromatic bonds are set when atom1 is P whatever atom2 is, or for the N and [AsH3] pair;
        // because of how || binds, the P case alone is enough.
        if ((atom2.getValue().equalsIgnoreCase("N") && atom1.getValue().equalsIgnoreCase("[AsH3]")) ||  atom1.getValue().equalsIgnoreCase("P")) {
            setBondsType(mol, 0, MolBond.AROMATIC);
            setBondsType(mol, 7, MolBond.AROMATIC);
        }
        return mol;
    }
    protected String toSmiles() {
        return getMolecule().toFormat("cxsmiles");
    }

    protected Structure getStructure(int index) {
        return this;
    }
    /**
     * Atom locants are checked by hetero-atom lookup; all other locants are converted to an int
     * and must appear in BASICNUMBERING.
     */
    public boolean hasLocant(Locant loc) {
        if (loc instanceof AtomLocant) {
            return hasAtom(((AtomLocant)loc).getAtomSymbol(), true);
        }
        return BASICNUMBERING.contains(Util.locantToInt(loc));
    }

    public boolean hasAtom(String atomSymbol) {
        return (getHeteroAtomCountOf(atomSymbol) > 0);
    }

    /**
     * Only the first skeleton atom with a valence error, meaning an index below basicAtomCount, is
     * checked. Its mapped locant must be odd and outside 4 to 6, so locant 1 or 3 triggers a shift
     * while 5 does not.
     */
    protected void postProcess() {
        if (molecule.hasValenceError()) {
            MolAtom failingAtom = null;                
            int index = -1;
            for (int i=0; i<basicAtomCount && failingAtom == null; i++) {
                if (molecule.getAtom(i).hasValenceError()) {
                    failingAtom = molecule.getAtom(i);
                    index = i;
                }
            }
            if (index > -1) {
                int locant = getMappedIndex(index);
                if (locant%2 == 1 && (locant < 4 || locant > 6)) {
                    shiftBonds(failingAtom);
                }
            }
        }
        super.postProcess();
    }

    /**
     * Walks from the atom along bonds chosen by getNext, turning single bonds into double and any
     * other type into single, until getNext returns null.
     */
    private void shiftBonds(MolAtom atom) {
        MolBond bond = null;
        MolAtom parent = null;
        MolAtom actual = atom;
        while ((bond = getNext(actual,parent)) !=null) {
            parent = actual;
            actual = bond.getOtherAtom(parent);
            bond.setType((bond.getType() == MolBond.SINGLE ? (MolBond.DOUBLE) : MolBond.SINGLE));                                                    
        }        
    }

    /**
     * From the start atom, the first double bond to a skeleton atom is taken. Later steps skip the
     * bond back, prefer a carbon neighbour, and otherwise fall back on the last bond found to a
     * non-carbon skeleton atom. A non-carbon atom with bonds ends the walk.
     */
    private MolBond getNext(MolAtom atom, MolAtom parent) {
        MolBond next = null;
        MolBond bond;        
        for (int i=0; i<atom.getBondCount(); i++) {
            bond = atom.getBond(i);
            MolAtom other = bond.getOtherAtom(atom);
            if (atom.getAtno() != 6) {
                return null;
            }
            if (molecule.indexOf(other) < basicAtomCount) {
                if (parent == null) {
                    if (bond.getType() == MolBond.DOUBLE) {
                        return bond;
                    }
                } else {
                    if (other == parent) {
                        continue;
                    }                                                
                    if (other.getAtno() == 6) {
                        return bond;
                    }
                    next = bond;
                }                                                
            }
        }
        return next;
    }

    @Override
    public boolean isCyclic() {
        return true;
    }
}
