/*
 * Builds one molecule for a spiro name from a list of member structures and the locants that say
 * where they join. Getting the molecule first hands each stereo locant to the member its parent
 * index names. It then builds every member, adds ligands, fuses all member molecules into one
 * empty molecule, and joins atoms with spiro connections as the locants direct. A locant's parent
 * value is the index of a member in the structures list, and its atom number is resolved through
 * that member's own numbering. Both constructors make this system the parent of every member.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.common.util.IntVector;
import beldetia.marvin.io.formats.name.nameimport.NameImportException;
import beldetia.marvin.io.formats.name.nameimport.lex.data.ComplexLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.StereoNumber;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The class has a list of structures and
 *  creates a <code>Molecule</code> data from them if
 *  their locants are {@link SimpleLocant}s or
 *  {@link ComplexLocant}s.
 */

public class PolyCyclicSpiroSystem extends Structure{
  /**
   * Member ring systems in name order; a locant's parent index selects one of them.
   */
  protected ArrayList<Structure> structures;
  protected LocantList locants;
  /**
   * Built member molecules, in the same order as structures; each getMol call refills it, and
   * aromatizeMolecule reads it.
   */
  protected ArrayList<Molecule> moleculeList = new ArrayList<Molecule>();
  
  /**
   * Keeps the given member list itself and the given locant list as they are.
   */
  public PolyCyclicSpiroSystem(ArrayList<Structure> structures, LocantList complexLocants){
    this.structures = structures;
    setParent(this.structures);
    locants = complexLocants;    
  }

  /**
   * Collects the complex locants into a new LocantList through tryAddLocant.
   */
  public PolyCyclicSpiroSystem(ArrayList<Structure> structures, ArrayList<ComplexLocant> complexLocants) {
    this.structures = structures;
    setParent(this.structures);
    locants = new LocantList();
    Iterator<ComplexLocant> iter = complexLocants.iterator();
    while(iter.hasNext())
      locants.tryAddLocant(iter.next());
  }
  
public ArrayList<Structure> getAllStructures(){
    return structures;
  }
	
  @Override
  public Structure getStructure(int index) {
		// Returns null for an index below 0 or past the last member.
		if (index <= structures.size() - 1 && index >= 0)
			return structures.get(index);
    else
		return null;
  }

  public LocantList getLocants() {
      return locants;
  }
  
  @Override()
protected String printValue(){
    String value = "Spiro: ";
    for(int i=0; i < structures.size(); i++)
      value += structures.get(i).printValue() + "\t";
    return value;
  }

  @Override()
public boolean checkSyntax(ArrayList<Token> tokenlist) {
    return true;
  }
	@Override()
public Structure cloneStructure() {
    // The clone receives this instance's own member and locant lists, so its constructor sets
    // those members' parent to the clone.
    PolyCyclicSpiroSystem newStructure = new PolyCyclicSpiroSystem(this.structures, this.locants);
    cloneProperties(newStructure);
    return newStructure;
  }

  @Override
protected Molecule getMol() throws NameImportException{
    Molecule mol = new Molecule();
    // Reset so that member molecules line up with structures by index again.
    moleculeList = new ArrayList<Molecule>();
    // Runs before the members are built, so each member already holds its stereo locants when its
    // molecule is made.
    addStereoData();
    for(int i = 0; i < structures.size(); i++){
      moleculeList.add(structures.get(i).buildMolecule());
    }

    addLigands();
    for(int i = 0; i < structures.size(); i++){
      mol.fuse(moleculeList.get(i));
    }
    
    // Simple locants are read two at a time: locant i gives the atom on one member and locant i+1
    // the atom it is joined to. Each is looked up in the molecule and numbering of the member its
    // parent names.
    if(locants.getType() == LocantList.SIMPLE_LOCANTS){ // eg. [2,4']spiro-biindole or spiro[ chromeno[2,3-b] chromene-8,5']
      for(int i = 0; i < locants.size(); i+=2){
        SimpleLocant locant = (SimpleLocant)locants.getLocant(i);
        Molecule m = moleculeList.get(locant.getParent());
        // The atom index is resolved on the member that the locant's parent names.
        MolAtom atom1 = m.getAtom(structures.get(locant.getParent()).getAtomIndex(locant.getValue()));
        locant = (SimpleLocant)locants.getLocant(i+1);
        m = moleculeList.get(locant.getParent());
        MolAtom atom2 = m.getAtom(structures.get(locant.getParent()).getAtomIndex(locant.getValue()));
        
        // When atom2 is found in stereoData, that entry is set to atom2 before the spiro join.
        int index = -1;
        if((index = stereoData.indexOf(atom2)) > -1){
          stereoData.get(index).setAtom(atom2);
        }
        
        RingUtil.createSpiroConnection(mol, atom1, atom2);
      }    
    }else if (locants.getType() == LocantList.COMPLEX_LOCANTS){ // eg. 1'H-spiro[naphthalene-2,2'-pyrrole]
      // Each complex locant holds both ends of one spiro join, so one locant gives one connection.
      for(int i = 0; i < locants.size(); i++){
        SimpleLocant first = ((ComplexLocant)locants.getLocant(i)).getFirstLocant();
        SimpleLocant second = ((ComplexLocant)locants.getLocant(i)).getSecondLocant();
        Molecule m = moleculeList.get(first.getParent());
        MolAtom atom1 = m.getAtom(structures.get(first.getParent()).getAtomIndex(first.getValue()));
        m =  moleculeList.get(second.getParent());
        MolAtom atom2 = m.getAtom(structures.get(second.getParent()).getAtomIndex(second.getValue()));
        
        RingUtil.createSpiroConnection(mol, atom1, atom2);
      }
    }else
      throw new NameImportException("Invalid numbering: " + locants);

    // Runs after all joins on the fused molecule, first using hydrogenizedAtoms and then the
    // collected stereo data.
    removeHalfAromaticBonds(hydrogenizedAtoms, mol);
    setStereoData(stereoData, mol, true);
    return mol;
  }

  
	/**
	 * Routes each stereo locant to the member whose index is the parent of its inner locant.
	 */
	private void addStereoData() {
		for(int i=0; i<this.stereoLocants.size(); i++)
		{
			StereoNumber loc = (StereoNumber)this.stereoLocants.getLocant(i);
			int parent = loc.getLocant().getParent();
			structures.get(parent).addStereoLocant(loc);
		}
		
	}

	@Override
protected String toSmiles() {
    try{
      // Any failure while building or writing the molecule gives null instead of an exception.
      return getMolecule().toFormat("smiles");
    }catch(Exception e){
      return null;
    }
  }
  /**
   * Aromatizes every member of <code>moleculeList</code>.
   */
  @Override
  protected void aromatizeMolecule(){
    // Has an effect only after getMol has filled moleculeList.
    for(int i = 0; i < moleculeList.size(); i++)
      moleculeList.get(i).aromatize();
  }

  protected void repairBeforeAcetateAttached(Molecule mol, SimpleStructure suffix, SimpleLocant oldlocant){
      super.repairBeforeAcetateAttached(mol, suffix, oldlocant);
  }
    
  @Override()
protected int calcParentIndex(){
    // The first member with a non-empty spaceAttach wins; if there is none, the base rule applies.
    for(int i = 0; i < structures.size(); i++)
      if(!structures.get(i).spaceAttach.isEmpty())
        return i;
    return super.calcParentIndex();
  }
  
  @Override()
protected void getAtomNumbers(IntVector vec){
    // Gathers every member's atom numbers into vec and sorts the whole vector once at the end.
    for(int i = 0; i < structures.size(); i++){
      Structure struc = structures.get(i);
      IntVector v = new IntVector();
      struc.getAtomNumbers(v);
      vec.addAll(v);
    }
    vec.sort();
  }
  @Override()
protected void getAtomNumbers(IntVector vec, int radMul){
    for(int i = 0; i < structures.size(); i++){
      Structure struc = structures.get(i);
      IntVector v = new IntVector();
      struc.getAtomNumbers(v, radMul);
      vec.addAll(v);
    }
    vec.sort();
  }
  
  
  @Override()
protected int getAtomIndex(int mappedIndex, int molindex) throws NameImportException{
      // molindex picks the member, which then maps mappedIndex through its own numbering.
      return getStructure(molindex).getAtomIndex(mappedIndex);
  }
  
  private void setParent(ArrayList<Structure> strucList){
    for(int i = 0; i < strucList.size(); i++)
      strucList.get(i).setParent(this);
  }
    
	@Override()
public boolean isBasicAtom(MolAtom atom){
      Structure sub;
      // An atom that lies in any built substituent molecule counts as not basic, before any member
      // is asked.
      for(int i = 0; i < this.substituentCount(); i++)
        if((sub = this.getSubstituent(i)).molecule != null){
          if(sub.getMolecule().indexOf(atom) > -1)
            return false;
        }
      for(int i = 0; i < structures.size(); i++)
        if(structures.get(i).isBasicAtom(atom))
          return true;
      return false;
    }
	@Override()
	public boolean hasLocant(Locant loc){
		// A parent index past the last member means no member can hold the locant.
		if(structures.size()<=loc.getParent())
			return false;
		int p = loc.getParent();
		// The parent is set to 0 so the member tests the locant as its own, then restored so the
		// caller's locant is unchanged.
		loc.setParent(0);
		boolean b = structures.get(p).hasLocant(loc);
		loc.setParent(p);
		return b;
	}

  	@Override()
	public boolean hasAtom(String atomSymbol){
      	// Always true, whatever the symbol.
      	return true;
	}
	@Override
	protected void setNitrogenHydrogens(Molecule mol, int count,
										ArrayList<MolAtom> exclude) {
	}

	@Override
	public boolean isCyclic() {
		return true;
	}
}
