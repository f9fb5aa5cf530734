/*
 * Models a chain of one repeated hetero atom, or of two alternating ones, and builds it either as
 * a molecule or as a SMILES string from the stored atom strings and multiplicity. With atom2 set,
 * getMol and toSmiles both start from atom2 and then add the atom-atom2 unit multiplicity-1 times.
 * Both therefore give a chain of 2m-1 atoms, the same bound hasLocant applies to numeric locants.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AtomLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;

/**
 * Heterochain built from the atom type (optionally a second atom type)
 * repeated multiplicity times.
 *
 */
public class HeteroChain extends Structure {
    
    protected String atom;
    /**
     * Null means a chain of atom alone; each method that builds or checks the chain tests this
     * first.
     */
    protected String atom2 = null;
    protected int multiplicity;
    
    public HeteroChain(String atom, int multiplicity) {
        this.atom = atom;
        this.multiplicity = multiplicity;
    }
    
    public HeteroChain(String atom1, String atom2, int multiplicity) {
        this.atom = atom1;
        this.atom2 = atom2;
        this.multiplicity = multiplicity;
    }
    
    public String getAtom() {
        return atom;
    }
    
    public void setAtom(String value) {
        this.atom = value;
    }
    
    public String getAtom2() {
        return atom2;
    }
    
    public void setAtom2(String atom2) {
        this.atom2 = atom2;
    }
    
    public int getMultiplicity() {
        return multiplicity;
    }
    
    public void setMultiplicity(int multiplicity) {
        this.multiplicity = multiplicity;
    }
    
    @Override
    protected String printValue() {
        // Example: atom "O", no atom2 and multiplicity 3 give "O 3" in quotes.
        String atom2 = this.atom2 == null ? "" : " " + this.atom2;
        return '"' + atom + atom2 + " "+ multiplicity + '"';
    }
    
    @Override
    public boolean checkSyntax(ArrayList<Token> tokenlist) {
        return true;
    }
    
    @Override
    public Structure cloneStructure() {
        HeteroChain newStructure = new HeteroChain(atom, atom2, multiplicity);
        cloneProperties(newStructure);
        return newStructure;
    }
    
    @Override
    protected Molecule getMol() {
        // mol1 is the repeat unit; with atom2 set it becomes atom bonded to atom2, with atom at
        // index 0 so the loop can bond to it.
        Molecule mol1 = readMol(atom);
        Molecule mol = new Molecule();
        
        // The chain starts with atom2 when set, otherwise with one atom.
        mol.fuse(atom2==null ? readMol(atom) : readMol(atom2));
        
        if(atom2 != null){
            Molecule mol2 = readMol(atom2);
            mol1.fuse(mol2);
            mol1.add(new MolBond(mol1.getAtom(0), mol2.getAtom(0)));
        }
        
        // Each pass bonds mol's current last atom to the unit's first atom, adds the unit and
        // takes a fresh copy for the next pass; atom2 "Si", atom "O" and multiplicity 3 give
        // Si-O-Si-O-Si.
        for(int i = 0; i < multiplicity-1; i++) {
            mol.add(new MolBond(mol.getAtom(mol.getAtomCount()-1), mol1.getAtom(0)));
            mol.fuse(mol1);
            mol1 = mol1.cloneMolecule();
        }
        return mol;
    }
    
    @Override
    protected String toSmiles() {
        // The stored fields are overwritten with the hydrogen-stripped strings, so later calls see
        // the stripped values.
        atom = removeHydrogens(atom);
        atom2 = removeHydrogens(atom2);
        // Example: atom "O", atom2 "Si" and multiplicity 2 give "Si" plus "OSi", so "SiOSi".
        String smiles = atom2 == null ? atom : atom2;
        for(int i = 0; i < multiplicity-1; i++) {
            if(atom2 != null){
                smiles = smiles + atom + atom2;
            }else{
                smiles = smiles + atom;
            }
        }
        return smiles;
    }
    
    @Override
    protected Structure getStructure(int index) {
        // Returns this same object for any index.
        return this;
    }
    
    @Override
    protected void connectSuffixes(ArrayList<Suffix> suffixList) {
        super.connectSuffixes(suffixList);
    }
    
    @Override
    public boolean hasLocant(Locant loc) {
        if(loc instanceof AtomLocant) {
            return hasAtom(((AtomLocant)(loc)).getAtomSymbol(),true);
        }
        // A numeric locant is valid up to the chain length: multiplicity atoms, or twice that less
        // one when atom2 is set.
        return Util.locantToInt(loc) <= (atom2 == null ? multiplicity : multiplicity*2 - 1);
    }
    
    @Override
    public boolean hasAtom(String atomSymbol) {
        return atom.equals(atomSymbol) || atom2 != null && atom2.equals(atomSymbol);
    }
}
