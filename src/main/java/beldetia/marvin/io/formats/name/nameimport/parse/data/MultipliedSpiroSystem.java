/*
 * Builds a molecule from several copies of one basic structure joined at locants, where each
 * locant's parent index names the copy it belongs to. getMol builds the basic molecule once and
 * clones it into moleculeList. A simple locant list gets one copy per locant, ligands from
 * addLigands, and connections from the first locant. A complex list gets one copy per parent index
 * up to the highest, suffixes and ligands placed per copy, and one connection per locant pair.
 * Locants are mapped to atoms through the basic structure's numbering, which all copies share, and
 * subclasses change how copies are linked by overriding createConnection.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.common.util.IntVector;
import beldetia.marvin.io.formats.name.nameimport.NameImportException;
import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.BondNumber;
import beldetia.marvin.io.formats.name.nameimport.lex.data.ComplexLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Iterator;

public class MultipliedSpiroSystem extends Structure {

	/**
	 * Shared basic structure; the constructors make this object its parent.
	 */
	protected Structure structure;
    protected LocantList locants;
    /**
     * Copies of the basic molecule indexed by locant parent; getMol replaces the list on every
     * call.
     */
    protected ArrayList<Molecule> moleculeList = new ArrayList<Molecule>();
    
    /**
     * 
     * @param structure the basic structure
     * @param complexLocants the complex locants in the name
     */
    public MultipliedSpiroSystem(Structure structure, LocantList complexLocants) {
        // The list is kept as given and may be null, which printValue allows.
        this.structure = structure;
        this.structure.setParent(this);
        this.locants = complexLocants;
    }
    
    public MultipliedSpiroSystem(Structure structure, ArrayList<ComplexLocant> complexLocants) {
        this.structure = structure;
        this.structure.setParent(this);
        this.locants = new LocantList();
        // Each ComplexLocant is passed through tryAddLocant into a fresh list.
        final Iterator<ComplexLocant> iter = complexLocants.iterator();
        while (iter.hasNext()) {
        	this.locants.tryAddLocant(iter.next());
        }        
    }
    
    public Structure getStructure() {
    	return this.structure;
    }
    
    public LocantList locants() {
    	return this.locants;
    }

    protected String printValue() {
    	final String loc = this.locants == null ? "" : this.locants.toString();
        return loc+'\t'+this.structure.printValue();
    }

    public boolean checkSyntax(ArrayList<Token> tokenlist) {
    	return true;
    }

    /* (non-Javadoc)
	 * @see beldetia.marvin.io.formats.name.nameimport.parse.data.Structure#cloneStructure()
	 */
	public Structure cloneStructure() {
		// The clone shares structure and locants, and its constructor makes the clone the parent
		// of the shared structure.
		final MultipliedSpiroSystem newStructure = new MultipliedSpiroSystem(this.structure, this.locants);    	
    	this.cloneProperties(newStructure);    	
    	return newStructure;
	}
	
	protected Molecule getMol() {
    	final Molecule mol = new Molecule();
    	final Molecule basic = this.structure.buildMolecule();
    	this.moleculeList = new ArrayList<Molecule>();
    	// Any list type other than simple or complex locants throws NameImportException.
    	if (this.locants.getType() == LocantList.SIMPLE_LOCANTS) {
	    	for (int i = 0; i < this.locants.size(); i++) {
	        	this.moleculeList.add(basic.cloneMolecule());
	        }
    	} else if (this.locants.getType() == LocantList.COMPLEX_LOCANTS) {
    		// The copy count is one more than RingUtil.getMaxParent, so a result of 2 gives three
    		// copies.
    		for (int i = 0; i < RingUtil.getMaxParent(this.locants) + 1; i++) {
        		this.moleculeList.add(basic.cloneMolecule());
        	}    		
    		// This path places suffixes and ligands copy by copy instead of calling addLigands,
    		// and it returns before the simple-locant steps below.
    		this.connectSuffixes();
    		this.connectLigands();
    		for (int i = 0; i < RingUtil.getMaxParent(this.locants) + 1; i++) {
    			mol.fuse(this.moleculeList.get(i));
    		}
    		this.connectWithComplexLocant(mol);
    		return mol;
    	} else {
    		 throw new NameImportException("Invalid numbering: "+this.locants);
    	}
    	this.addLigands();
    	// Fuses one copy per locant, matching the count cloned above.
    	for (int i = 0; i < this.locants.size(); i++) {
			final Molecule m = this.moleculeList.get(i);			
			mol.fuse(m);			
		}
    	if (this.locants.getType() == LocantList.SIMPLE_LOCANTS) {
			this.connectWithSimpleLocant(mol);
    	}
    	return mol;
    }
	
	
    /**
     *  adds the ligands
     */
	protected void addLigands() {
    	final int all = -1;
    	
    	//adds the hydrogens
    	this.hydrogenizedAtoms.addAll(this.addHydrogens());
    	//adds all hetero atoms
        connectLigands(getLigandsByType(L_HETERO_ATOM,all) );

        // Stereo data is stored after hetero atoms are placed and before any suffix or other
        // ligand is attached.
        this.storeStereoData();

        //adds all terminal suffixes
        connectSuffixes(getSuffixesByType(true,all));

        //adds all ligands (including non terminal suffixes in the THREE levels.
        for (int i=0;i<3;i++) {
            connectLigands(getLigandsByType(L_FUSED,i));
            connectLigands(getLigandsByType(L_DEFAULT,i));
            connectSuffixes(getSuffixesByType(false,i));
            connectLigands(getLigandsByType(L_REPLACEMENT,i));
        }

        //adds all L_SPACE_SEP
        connectLigands(getLigandsByType(L_SPACE_SEP,all));

    }
	
	protected void connectWithComplexLocant(final Molecule mol) {    	
		for (int i = 0; i < this.locants.size(); i++) {
			// Each complex locant pairs two simple locants. Each parent picks the copy, and the
			// value maps to an atom index through the basic structure, which is the same index in
			// every clone.
			final SimpleLocant first = ((ComplexLocant)this.locants.getLocant(i)).getFirstLocant();
			final SimpleLocant second = ((ComplexLocant)this.locants.getLocant(i)).getSecondLocant();
			Molecule m = this.moleculeList.get(first.getParent());
			final MolAtom atom1 = m.getAtom(this.structure.getAtomIndex(first.getValue()));
			m = this.moleculeList.get(second.getParent());
			final MolAtom atom2 = m.getAtom(this.structure.getAtomIndex(second.getValue()));
			this.createConnection(mol, atom1, atom2);
		}
    }
	
	protected void connectWithSimpleLocant(final Molecule mol) {
		// The first locant's atom is the hub that every later locant is joined to.
		final SimpleLocant basiclocant = (SimpleLocant) this.locants.getLocant(0);
		Molecule m = this.moleculeList.get(basiclocant.getParent());
		MolAtom basicatom = m.getAtom(this.structure.getAtomIndex(basiclocant.getValue()));
		for (int i = 1; i < this.locants.size(); i++) {
			final SimpleLocant locant = (SimpleLocant) this.locants.getLocant(i);
			m = this.moleculeList.get(locant.getParent());
			final MolAtom atom = m.getAtom(this.structure.getAtomIndex(locant.getValue()));
			this.createConnection(mol, basicatom, atom);
			// If the join leaves the hub out of mol, later locants join to the atom just linked,
			// so the copies form a chain.
			if (!mol.contains(basicatom)) {
//				the Molecule doesn't contain basicatom
				basicatom = atom;
			}
		}
	}
	
	protected void createConnection(final Molecule mol, final MolAtom basicatom, final MolAtom atom) {
		// MultipliedSystem overrides this step to make an ordinary bond.
		RingUtil.createSpiroConnection(mol, basicatom, atom);
	}

    protected String toSmiles() {
    	try {
    		// Any exception from building or converting yields null instead of propagating.
    		return this.getMolecule().toFormat("smiles");
    	} catch (final Exception e) {
    		return null;
    	}
    }

    /* (non-Javadoc)
	 * @see beldetia.marvin.io.formats.name.nameimport.parse.data.Structure#getStructure(int)
	 */
	protected Structure getStructure(int index) {
		// All copies share one numbering, so every index maps to the basic structure.
		return this.structure;
	}
	
	protected void connectSuffixes() {
		for (int i = 0; i < this.suffixList.size(); i++) {
			final Suffix suffix = this.suffixList.get(i);			
			if (suffix.getLocant().size() <= 0) {
				this.calcLocants(suffix);
			}
			// One locant is used per multiplicity step. A simple locant adds the suffix on its
			// copy with -1 as the second value. A bond locant uses its first atom's copy and the
			// second locant's value. A failed add throws with the locant in the message.
			for (int j = 0; j < suffix.getMultiplicity(); j++) {
                final Locant locant = suffix.getLocant().getLocant(j);            
                Molecule m = null;
                if (locant instanceof SimpleLocant) {
                	m = this.moleculeList.get(locant.getParent());
                	if(!this.addSuffix(m, suffix, (SimpleLocant)locant, -1)) {
                		throw new NameImportException("Invalid numbering. (" + locant + ")");
                	}
                } else if (locant instanceof BondNumber) {
                	final SimpleLocant l1 = ((BondNumber) locant).getFirstLocant();
                	final SimpleLocant l2 = ((BondNumber) locant).getSecondLocant();
                	m = this.moleculeList.get(l1.getParent());
                	if(!this.addSuffix(m, suffix, l1, l2.getValue())) {
                		throw new NameImportException("Invalid numbering. (" + locant + ")");
                	}
                }
            }                
		}
	}

	protected void connectLigands() {
		final ArrayList<Molecule> substituents = new ArrayList<Molecule>();
		for(int i = 0; i < this.substituentCount(); i++){
			final Structure s = substituentList.get(i);
			if(s.getLocantInParent() != null) {
				// Only substituents with a locant in this parent are attached, to the copy named
				// by their first locant's parent.
				final SimpleLocant l = (SimpleLocant)s.getLocantInParent().getLocant(0);
				final Molecule m = this.moleculeList.get(l.getParent());
				if(s instanceof HeteroAtom) {
					final Structure basicStruc = this.getStructure(l.getParent());
					this.addHeteroAtom(m, basicStruc.getAtomIndex(l.getValue()), (HeteroAtom) s);
				} 
				else {
					// The substituent's molecule is fused into the copy, then its locant-1 atom is
					// bonded singly to the ring atom at index2.
					final int index = s.getAtomIndex(1);
					m.fuse(s.buildMolecule());
					final int index2 = this.getStructure(l.getParent()).getAtomIndex(l.getValue());
					Util.addBond(m, s.buildMolecule().getAtom(index), m.getAtom(index2), MolBond.SINGLE);
				} 
			} else {
				substituents.add(s.buildMolecule());
			}            
		}
	}
	
	protected Molecule getMolecule(int index) {
		// Indexes past the last copy give null.
		if (index >= this.moleculeList.size()) {
			return null;
		} else {
			return this.moleculeList.get(index);
		}
	}
	
	protected MolAtom getAtom2(final Locant locant1, final int locant2, final Molecule mol) {
		// A negative locant2 means the atom after locant1: locant1 3 gives the atom at locant 4.
		// Any failure to fetch the atom gives null.
		final int atidx = (locant2 > -1) ? this.structure.getAtomIndex(locant2) : this.structure.getAtomIndex(locant1.getValue() + 1);
		try {
			return mol.getAtom(atidx);
		} catch (final Exception e) {
			return null;
		}
	}
	
	protected void addRadicals() {
    	// Inherited radical handling runs only when the first radical's locant was not yet
    	// calculated.
    	if (!this.radicals.isEmpty()) {
    		final Suffix s = this.radicals.get(0);
    		if (!s.locantCalculated) 
    			super.addRadicals();
    	}
    }
	
	protected void getAtomNumbers(final IntVector vec) {
		this.structure.getAtomNumbers(vec);
	}

	protected void getAtomNumbers(final IntVector vec, final int radMul) {
		this.structure.getAtomNumbers(vec, radMul);
	}
	
    /**
     *
     * @param atom A molecule atom
     * @return true if the atom is contained by one of the multiplied molecules
     */
    public boolean isBasicAtom(final MolAtom atom) {        
        for (int i = 0; i < this.moleculeList.size(); i++) {
        	// Scans every copy and returns true on the first one that holds the atom.
        	if (this.moleculeList.get(i).indexOf(atom) > (-1)) {
        		return true;
        	}
        }
        return false;        
    }
    
    public boolean hasLocant(final Locant loc) {
    	// Rejects a locant that names a copy beyond the highest parent index, such as parent 2
    	// when the highest is 1.
    	if (this.locants != null && this.locants.getMaxParentIndex() < loc.getParent()) {
    		return false;
    	}
    	final int p = loc.getParent();
    	// The parent is set to 0 for the basic-structure query and restored afterwards, so the
    	// caller's locant is unchanged.
    	loc.setParent(0);
    	final boolean b = this.structure.hasLocant(loc);
    	loc.setParent(p);
    	return b; 
    }
    
    public boolean hasAtom(final String atomSymbol) {
    	// Every element symbol is accepted.
    	return true;
    }
}
