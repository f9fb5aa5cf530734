/*
 * Joins copies of one structure like MultipliedSpiroSystem, but with ordinary bonds whose order
 * comes from the structure's first radical, and with a stored copy count. getMol aromatizes the
 * basic molecule and clones it multiplicity times. It then adds ligands, fuses the copies and
 * links them by simple or complex locants, or leaves them unlinked when there are no locants.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.marvin.io.formats.name.nameimport.NameImportException;
import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;

public class MultipliedSystem extends MultipliedSpiroSystem {

    /**
     * Number of copies; it stays 0 when the first constructor gets a null list.
     */
    protected int multiplicity;
    
  
    public MultipliedSystem(Structure structure, LocantList complexLocants) {
    	super(structure, complexLocants);
    	if (complexLocants != null) {
    		// n simple locants name one copy each; n complex locants are counted as n-1 copies.
    		this.multiplicity = this.locants.getType() == LocantList.SIMPLE_LOCANTS ? this.locants.size() : this.locants.size() - 1;
    	}
    }
    
    public MultipliedSystem(int mul, Structure structure, LocantList complexLocants) {
    	super(structure, complexLocants);
    	this.multiplicity = mul;
    }
    
    public Structure cloneStructure() {
    	// Passes multiplicity explicitly, so the clone keeps it instead of deriving it again from
    	// the locants.
    	final MultipliedSystem newStructure = new MultipliedSystem(this.multiplicity, this.structure, this.locants);    	
    	this.cloneProperties(newStructure);    	
    	return newStructure;
    }
    
    protected Molecule getMol() throws NameImportException {
    	final Molecule mol = new Molecule();    	
    	final Molecule basic = this.structure.buildMolecule();
    	basic.aromatize();     	
    	// A two-copy system with no locants, a radical and no connection point takes its locants
    	// from the first radical. It adds that radical's simple locant and a second SimpleLocant
    	// built from the same value and 1. The list is stored on this object, so later calls skip
    	// this step.
    	if (this.multiplicity == 2 && this.locants == null && !this.structure.radicals.isEmpty() && !this.structure.hasConnectionPoint()) {
    		this.locants = new LocantList();
    		final Locant l = this.structure.radicals.get(0).getLocant().getLocant(0);
    		if (l instanceof SimpleLocant) {
    			this.locants.tryAddLocant(l);
    			this.locants.tryAddLocant(new SimpleLocant(l.getValue(), 1));
    		}
    	}
    	this.moleculeList = new ArrayList<Molecule>();
    	for (int i = 0; i < this.multiplicity; i++) {
    		this.moleculeList.add(basic.cloneMolecule());
    	}
    	this.addLigands();
    	for (int i = 0; i < this.multiplicity; i++) {
			mol.fuse(this.moleculeList.get(i));			
		}
    	// Null locants leave the fused copies unconnected.
    	if (this.locants != null) {
    		if (this.locants.getType() == LocantList.SIMPLE_LOCANTS) {
        		this.connectWithSimpleLocant(mol);
        	} else if (this.locants.getType() == LocantList.COMPLEX_LOCANTS) {
        		this.connectWithComplexLocant(mol);
        	} else {
        		 throw new NameImportException("Invalid numbering: "+this.locants);
        	}
    	}
    	return mol;
    }
    
    protected void createConnection(final Molecule mol, final MolAtom basicatom, final MolAtom atom) {
    	int mul = 1;
    	// Bond order is 2 for a radical value ending in "=", 3 for one ending in "#", and 1
    	// otherwise or when there is no radical.
    	if (!this.structure.radicals.isEmpty()) {
    		final String suff = this.structure.radicals.get(0).getValue();
    		if(suff.endsWith("=")) {
    			mul = 2;
    		} else if(suff.endsWith("#")) {
    			mul = 3;
    		}
    	}
    	Util.addBond(mol, basicatom, atom, mul);
    }
    
    public int getMultiplicity() {
    	return this.multiplicity;
    }
    
    public void setMultpilicity(final int mul) {
    	this.multiplicity = mul;
    }
    
    public void setStructure(final Structure struc) {
    	this.structure = struc;
    }
}
