package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class Hydrazone extends SimpleStructure {
    
    public Hydrazone(String value, String name, LocantList locants) {
        super(value, name, locants);
    }
    
    /**
     * Modify the first matching substituent that is space separated, has no locants and contains a C=O group.
     * The carbon of this group forms a double bond with the first atom of the hydrazone; the oxygen is marked for removal.
     */
    @Override
    protected void addLigands() {
        
        // Stays -1 unless a carbonyl substituent was fused; it then decides whether the
        // substituent is added back.
        int index = -1;
        Structure struc = null;
        
        for(int i = 0; i < substituentCount(); i++) {
            struc = getSubstituent(i);
            if(struc.isSpaceSeparated()) {
                Molecule ligand = struc.getMolecule();
                // getCarbonWithOxy marks the oxygen it finds, so it is only called on space
                // separated substituents.
                if(!struc.hasLocant() && (index = getCarbonWithOxy(ligand)) >= 0) {
                    molecule.fuse(ligand);
                    // Hydrazone atom 0 gets a double bond to the carbonyl carbon, replacing the
                    // C=O.
                    molecule.add(new MolBond(molecule.getAtom(0), ligand.getAtom(index), MolBond.DOUBLE));
                    removeSubstituent(i);
                    break;
                }
            }
        }
        
        // The fused substituent is removed first so the base method does not attach it a second
        // time.
        super.addLigands();
        
        if(index > -1) {
            addSubstituent(struc);
        }
    }
    
    private int getCarbonWithOxy(Molecule mol) {
        
        for(int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom = mol.getAtom(i);
            // Only a terminal oxygen with a single double bond counts, so ethers and hydroxyls are
            // skipped.
            if(atom.getAtno() == 8 && atom.getBondCount() == 1 && atom.getBond(0).getType() == MolBond.DOUBLE) {
                MolAtom otherAtom = atom.getBond(0).getOtherAtom(atom);
                if(otherAtom.getAtno() == 6) {
                    
                    atom.setAliasstr("toremove");
                    return mol.indexOf(otherAtom);
                }
            }
        }
        return -1;
    }
    
}
