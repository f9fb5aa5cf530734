/*
 * Builds a non-aromatic SMILES with written alternating double bonds, for multiplier values above
 * 2; the base constructor throws for any other value. Besides ring 1, two carbons carry ring label
 * 2, so for multiplier 3 the result is C1=C2C=C21 with numbering |$1;101;2;201$|.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

public class PolyaLene extends PolyRingSystem{
  public PolyaLene(int mul){
    super(mul, false);
  }
  @Override()
protected String build(){
    char C = 'C';
    int locant = 1;
    StringBuffer value = new StringBuffer();
    StringBuffer numbering = new StringBuffer("|$");
    boolean doublebond = false;
    value.append(C+"1=");
    numbering.append(locant);
    
    for(int i = 0; i < multiplier-3; i++){
        addAtom(value, numbering, -1, C, (locant += 1), -1);
      // doublebond flips after every atom, so a '=' follows every second atom.
      if(doublebond) value.append('=');
      doublebond = !doublebond;
    }
        // The ring-2 atoms reuse the current locant with the suffix 01.
        addAtom(value, numbering, 2, C, locant, 1);
    if(doublebond) value.append('=');
    doublebond = !doublebond;
    for(int i = 0; i < multiplier-2; i++){
        addAtom(value, numbering, -1, C, (locant += 1), -1);
      if(doublebond) value.append('=');
      doublebond = !doublebond;
    }
    addAtom(value, numbering, 2, C, locant, 1);
    if(doublebond) value.append('=');
    value.append("1 ");
    numbering.append("$|");
    return value.toString() + numbering.toString();

  }
	@Override
	public Structure cloneStructure() {
		PolyaLene newStructure = new PolyaLene(multiplier);
		cloneProperties(newStructure);
		return newStructure;
	}

  @Override
  protected boolean isMultiplierValid(){
    return multiplier > 2;
  }

}
