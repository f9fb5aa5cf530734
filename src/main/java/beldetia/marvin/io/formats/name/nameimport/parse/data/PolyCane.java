/*
 * Builds a SMILES string plus an atom-label block for an aromatic or saturated carbon polycycle
 * with multiplier ring closures, labelling atoms in sequence.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

public class PolyCane extends PolyRingSystem {


	public PolyCane(int mul, boolean isAromatic) {    
		super(mul, isAromatic);
	}

        public Structure cloneStructure() {
            PolyCane newStructure = new PolyCane(multiplier, isAromatic);
            cloneProperties(newStructure);
            return newStructure;
        }

	/**
	 * Ring digit 1 opens at the first atom and closes at the end. Digits 2 to multiplier open in
	 * the second loop and close in reverse in the last loop, so they nest. The highest label is
	 * 2*multiplier+4, for example 8 when multiplier is 2.
	 */
	protected String build() {
		char C = isAromatic ? 'c' : 'C';
		int locant = 1;
		int ring = 2;
		StringBuffer value = new StringBuffer();
		StringBuffer numbering = new StringBuffer("|$");
		value.append(""+C+"1");
		numbering.append(locant);
		for (int i=0; i<3; i++) {        
			locant += 1;
			addAtom(value,numbering, -1,C,locant,-1);
		}
		for (int i=0; i<multiplier-1; i++) {
			addAtom(value,numbering, ring++,C,locant,1);
			locant += 1;
			addAtom(value,numbering, -1,C,locant,-1);			
		}
		for (int i=0; i<2; i++) {
			locant += 1;
			addAtom(value,numbering, -1,C,locant,-1);
		} 
		for (int i=0; i<multiplier-1; i++) {
			locant += 1;
			addAtom(value,numbering, -1,C,locant,-1);
		    addAtom(value,numbering, --ring,C,locant,1);       
		}
		value.append("1 ");
		numbering.append("$|");
		return value.toString() + numbering.toString(); 
	}

	protected Structure getStructure(int index) {
		return this;
	}

        protected boolean isMultiplierValid() {
            return (multiplier > 1);
        }

}
