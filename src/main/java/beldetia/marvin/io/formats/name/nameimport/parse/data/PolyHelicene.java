/*
 * Builds an aromatic SMILES, with an atom-number annotation, as a chain of c atoms with ring
 * closures. For multiplier 2 it gives c1cccc2ccccc21 with numbering $1;2;3;4;401;5;6;7;8;801$, and
 * for 1 it gives c1ccccc1.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

public class PolyHelicene extends PolyRingSystem{
  public PolyHelicene(int mul){
    super(mul, false);
  }

  @Override()
protected String build(){
    char C = 'c'; // aromatic
    int locant = 1;
    int ring = 1;
    StringBuffer value = new StringBuffer();
    StringBuffer numbering = new StringBuffer(" |$");
    value.append(C+"1");
    numbering.append(1);
    locant++;
    addAtom(value, numbering, -1, C, locant, -1);
    // Each pass adds two atoms and opens a new ring label on the second one, numbered with the
    // same locant plus 01.
    for(int i = 0; i < multiplier-1; i++){
      locant++;
    addAtom(value, numbering, -1, C, locant, -1);
      locant++;
    addAtom(value, numbering, -1, C, locant, -1);
      ring++;
    addAtom(value, numbering, ring,  C, locant, 1);
    }
    for(int i = 0; i < 4; i++){
      locant++;
    addAtom(value, numbering, -1, C, locant, -1);
    }
    // Closes the opened labels in reverse order, all at the last locant, with suffixes 01, 02 and
    // so on.
    for(int i = 0; i < multiplier-1; i++){
    addAtom(value, numbering, ring--,  C, locant, i+1);
    }
    value.append(1);
    numbering.append("$|");
    return value.toString() + numbering.toString();
  }
	@Override
	public Structure cloneStructure() {
		PolyHelicene newStructure = new PolyHelicene(multiplier);
		cloneProperties(newStructure);
		return newStructure;
	}

}
