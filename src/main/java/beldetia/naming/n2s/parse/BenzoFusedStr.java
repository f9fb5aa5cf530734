/*
 * Builds a benzo-fused bicyclic parent from a fixed SMILES for each ring size. The label block in
 * each SMILES gives the locant of every atom. Heteroatoms replace carbons at their locants, and
 * only the first one listed gets default hydrogen. For Ole, bonds are rearranged around an oxygen
 * at locant 1 or 3. Finally, the default radical site is put on locant 1, or on locant 2,
 * whichever first has implicit hydrogen.
 */
package beldetia.naming.n2s.parse;

import beldetia.naming.n2s.Util;
import beldetia.naming.n2s.UtilLegacy;
import beldetia.naming.n2s.lex.data.Locant;
import beldetia.naming.n2s.lex.data.LocantList;
import beldetia.naming.n2s.lex.data.NonStdValenceLocant;
import beldetia.naming.n2s.lex.data.Str;
import beldetia.naming.n2s.lex.data.StructureToken;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;

public class BenzoFusedStr extends Str {
	
	enum Type {
		Ole(5, "c12cccc1cccc2 |$7a;1;2;3;3a;4;5;6;7$|"),
		Oline(5, "C1Cc2ccccc2C1 |$2;1;7a;7;6;5;4;3a;3$|"),
		Ine(6, "c12ccccc1cccc2 |$8a;1;2;3;4;4a;5;6;7;8$|"),
		Epine(7, "c12cccccc1cccc2 |$9a;1;2;3;4;5;5a;6;7;8;9$|"),
		Ocine(8, "c12ccccccc1cccc2 |$10a;1;2;3;4;5;6;6a;7;8;9;10$|"),
		Onine(9, "c12cccccccc1cccc2 |$11a;1;2;3;4;5;6;7;7a;8;9;10;11$|")
		;
		
		final String smiles;
		final int ringSize;
		Type(int ringSize, String smiles) {
			this.ringSize=ringSize;
			this.smiles=smiles;
		}
	}
	
	private StructureToken basicStruc=null;
	private ArrayList<HeteroAtomStr> heteroAtoms=new ArrayList<HeteroAtomStr>();//to keep the order of heteroatoms will be added to the structure
	private Type type;
	
    /**
     * Locants match heteroAtoms by index, so the list needs at least as many entries as there are
     * heteroatoms.
     */
    public BenzoFusedStr(Type type, ArrayList<HeteroAtomStr> heteroAtoms, LocantList locants) {
    	name="BenzoFusedStr";
    	this.type=type;
    	basicStruc=new StructureToken("benzofused", type.smiles);
    	for(int i=0;i<heteroAtoms.size();++i) {
    		HeteroAtomStr atom=heteroAtoms.get(i);
    		basicStruc.addSubstituent(locants.getLocant(i), atom);
    		this.heteroAtoms.add(atom);
    		if ( locants.getLocant(i) instanceof NonStdValenceLocant ) {
    		}
    	}
    }

    @Override
    public Molecule createParentMolecule() {
    	Molecule mol=basicStruc.getParentMol( true );
    	for(HeteroAtomStr hetero : heteroAtoms) {
    		MolAtom atom=basicStruc.getAtom(hetero.getLocantInParent().getSimpleLocant());
    		changeAtom(atom, hetero.getAtno());
    		// Only the first heteroatom, in the order given, gets default hydrogen.
    		if ( hetero == heteroAtoms.get(0) )
    			Util.enableDefaultHydro(atom);
    	}
    	// In the Ole layout, atom indexes 1 to 3 hold locants 1 to 3. An oxygen at 1 makes its
    	// bonds single, makes atom 3's carbon bonds single, and sets 2=3 double, giving O1-C2=C3.
    	// index then stops the 1-2 double bond that the locant-3 case would set.
    	if ( type == Type.Ole ) {
    		int index=-1;
	    	if ( setBonds(mol, 1)) {
	    		setBondsType(mol, 3, MolBond.SINGLE);
	    		mol.getAtom( getAtomIndex(2) ).getBondTo( mol.getAtom( getAtomIndex(3) ) ).setType(MolBond.DOUBLE);
	    		index=1;
	    	}
	    	if ( setBonds(mol, 3) && index < 0) {
	    		setBondsType(mol, 1, MolBond.SINGLE);
	    		mol.getAtom( getAtomIndex(1) ).getBondTo( mol.getAtom( getAtomIndex(2) ) ).setType(MolBond.DOUBLE);
	    	} 
    	}
    	// Locant 1 is preferred for the radical; locant 2 is used only when 1 has no implicit
    	// hydrogen.
    	MolAtom atom = basicStruc.getAtom( Locant.One );
    	if ( atom.getImplicitHcount() != 0 )
    		addLocant(atom, "defaultRadical" );
    	else {
    		atom = basicStruc.getAtom( Locant.Two );
    		if ( atom.getImplicitHcount() != 0 )
        		addLocant(atom, "defaultRadical" );
    	}
    	
    	return mol;
    }
    private boolean setBonds(Molecule mol, int index) {
    	if ( UtilLegacy.isOxygen(mol.getAtom(getAtomIndex(index)))) {
    		setBondsType(mol, index, MolBond.SINGLE);
    		return true;
    	}
    	return false;
    }
    private void setBondsType(Molecule mol, int atomIndex, int bondType) {
    	MolAtom atom=mol.getAtom(atomIndex);
    	for(int i=0;i<atom.getBondCount();++i) {
    		// Bonds to oxygen keep their type, and only bonds to non-oxygen neighbours change.
    		if ( !UtilLegacy.isOxygen(atom.getBond(i).getOtherAtom(atom))) 
    			atom.getBond(i).setType(bondType);
    	}

    }
    /**
     * Identity mapping, since atom indexes equal locant numbers for locants 1 to 3 in these
     * layouts.
     */
    private int getAtomIndex(int index) {
    	return index;
    }
	@Override
	public boolean isCyclic() {
		return true;
	}
}
