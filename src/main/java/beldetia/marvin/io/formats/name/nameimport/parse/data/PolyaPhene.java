/*
 * Builds an aromatic or non-aromatic SMILES, with numbering, for a fused ring chain whose ring
 * labels are opened in order and closed in reverse. For multiplier 3, mul and mul2 are both 1,
 * which gives c1cccc2ccc3ccccc3c21 with numbering |$1;2;3;4;401;5;6;601;7;8;9;10;1001;1002$|.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

/**
 * Constructs the SMILES of the "polyPhene" and "polyaPhene"
 * data.
 */

public class PolyaPhene extends PolyRingSystem{
  public PolyaPhene(int mul, boolean isAromatic){
    super(mul, isAromatic);
  }
	@Override
	public Structure cloneStructure() {
		PolyaPhene newStructure = new PolyaPhene(multiplier, isAromatic);
		cloneProperties(newStructure);
		return newStructure;
	}

  @Override
  protected String build(){
    // Lowercase c when isAromatic is set, uppercase C otherwise.
    char C = isAromatic ? 'c' : 'C';
    int locant = 1;
    int ring = 2;
    StringBuffer value = new StringBuffer();
    StringBuffer numbering = new StringBuffer("|$");
    value.append(C+"1");
    numbering.append(locant);
    for(int i = 0; i < 3; i++){
      locant++;
       addAtom(value, numbering, -1, C,  locant, -1);
    }

    // An odd multiplier splits evenly between mul and mul2. An even one gives mul one ring fewer
    // and mul2 one more, so multiplier 4 gives mul 1 and mul2 2.
    int mul = (multiplier % 2 == 0) ? (multiplier-2)/2 : (multiplier-1)/2;
    for(int i = 0; i < mul-1; i++){        
        addAtom(value, numbering, ring++, C, locant, 1);
      locant++;
       addAtom(value, numbering, -1, C,  locant, -1);
    }
        addAtom(value, numbering, ring++, C, locant, 1);
      locant++;
       addAtom(value, numbering, -1, C,  locant, -1);
      locant++;
       addAtom(value, numbering, -1, C,  locant, -1);
        addAtom(value, numbering, ring++, C, locant, 1);

    int mul2 = (multiplier % 2 == 0) ? mul+1 : mul;
    
    for(int i = 0; i < mul2-1; i++){  
      locant++;
       addAtom(value, numbering, -1, C,  locant, -1);
        addAtom(value, numbering, ring++, C, locant, 1);
    }
    for(int i = 0; i < 4; i++){
      locant++;
       addAtom(value, numbering, -1, C,  locant, -1);
    }
    for(int i = 0; i < mul2-1; i++){        
        addAtom(value, numbering, --ring, C, locant, 1);
      locant++;
       addAtom(value, numbering, -1, C,  locant, -1);
    }
        addAtom(value, numbering, --ring, C, locant, 1);
        // The last two closures sit on the same atom, hence the suffixes 01 and 02 at one locant.
        addAtom(value, numbering, --ring, C, locant, 2);
    for(int i = 0; i < mul-1; i++){
      locant++;
       addAtom(value, numbering, -1, C,  locant, -1);
        addAtom(value, numbering, --ring, C, locant, 1);
    }
    value.append("1 ");
    numbering.append("$|");
    return value.toString() + numbering.toString();
  }
}
