/*
 * Builds annulene ring SMILES either as a plain ring of size aromatic carbons or fused with
 * benzene. The benzo form shares atoms 0 and 5 of the benzene ring with a ring that holds size
 * atoms in total, and gives it an atom map. Odd ring sizes get an explicit hydrogen property
 * before handleValue parses the value.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.common.util.IntVector;

public class Annulene extends SimpleStructure {
	
	private int size;

	public Annulene(String value, String name, int size) {
		super(value, name);
		this.size = size;
	}

	/**
	 * The size-only constructor builds the benzo-fused form.
	 */
	public Annulene(int size) {
		this(size, true);
	}

	public Annulene(int size, boolean isBenzo) {
		String value;
		if (isBenzo) {
			name = "benzo[" + size + "]annulene";
			this.size = size;
			value = "c12ccccc1";
			// For size 8, the map is [1001, 1, 2, 3, 4, 401, 5, 6, 7, 8, 9, 10], matching c12ccccc1
			// followed by six more c atoms.
			IntVector numbering = new IntVector(new int[] {1, 2, 3, 4, 401});
			for (int i=0; i<size-2; i++) {
				value += "c";
				numbering.add(5+i);
			}
			value += "2";
			// The fusion atom's number, (size+2)*100+1, is put at the front so that it lines up
			// with the first c in the SMILES.
			numbering.add(0, (size+2)*100+1);
			setAtomMap(numbering);
		} else {
			name = "[" + size + "]annulene";
			this.size = size;
			value = "c1";
			for (int i=1; i<size; i++) {
				value += "c";
			}
			value += "1";
		}
		// Odd sizes, such as 7, get "{Hydrogens: 1}" appended.
		if (size % 2 > 0) { //páratlan annulén
			value += "{Hydrogens: 1}";
		}
		handleValue(value, NOT_SET);
	}

	public int getSize() {
		return size;
	}
	
	public void setSize(int pSize) {
		size = pSize;
	}
}
