package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.common.util.IntVector;
import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.ComplexLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public class RingUtil
{
	/**
	 * Appends an atom to the common string buffer and stores the atom number.
	 * @param strbuff The string buffer storing the common SMILES
	 * @param numbering The string buffer that stores the atom numbers
	 * @param symbol The String representing the symbol of the atom
	 * @param number The number of the atom
	 */
	protected static void appendAtom(
		StringBuffer strbuff, 
		StringBuffer numbering,
		String symbol,
		int number 
		)
	{
		strbuff.append(symbol);
		numbering.append(Integer.toString(number) + ";");
	}
	
	protected static void appendAtom(
		StringBuffer strbuff, 
		IntVector atomnumbers,
		String symbol,
		int number 
		)
	{
		strbuff.append(symbol);
		atomnumbers.add(number);
	}

	/**
	 * Appends a ring bridge to the molecule by inserting it into the string representation
	 * of the molecule and into the atom numbering.
	 * @param strbuff Contains current SMILES
	 * @param numbering Contains atom numbers in the same order as they are found in the SMILES
	 * @param parent1 Position of the first parent of the bridge
	 * @param parent2 Position of the second parent of the bridge
	 * @param ringNum Ring closure number used in the SMILES
	 * @param startnum The starting index for the new atoms
	 */
	protected static void appendBridge(
		StringBuffer strbuff,
		StringBuffer numbering,
		int parent1,
		int parent2,
		int len,
		int ringNum,
		String atom,
		int startnum 
		)
	{
		// Both parent positions are looked up before any insertion, so they refer to the string as
		// it was on entry.
		int index1 = getIndexInString(strbuff.toString(), numbering.toString(), parent1);
		int index2 = getIndexInString(strbuff.toString(), numbering.toString(), parent2);
		
		// SMILES ring closure numbers above 9 need a '%' prefix, e.g. 12 becomes "%12" while 7
		// stays "7".
		String ringIndex = ringNum > 9 ? "%" + ringNum  : ""+ringNum;
		
		StringBuffer numbers = new StringBuffer();
		StringBuffer bridge;
		// With no bridge atoms the two parents are joined directly by a ring closure digit on each
		// of them.
		if (len == 0){ 
			bridge = new StringBuffer(ringIndex);
		} else {
			bridge = new StringBuffer("(");
			for (int i = 0; i < len; i++){
				appendAtom(bridge, numbers, atom, startnum++);
			}
			bridge.append(ringIndex).append(')');
		}
		
		// The closure at parent2 is inserted before the bridge at parent1; since each insert
		// locates its atom by counting, an insert further left does not shift the atom count used
		// by the other.
		insertString(strbuff, new StringBuffer(ringIndex), index2);
		insertString(strbuff, bridge, index1);
		// The new atom numbers go in at the same atom position as the bridge, keeping numbering in
		// SMILES order.
		insertString(numbering, numbers, index1);
	}
	
	protected static void appendBridge(
		StringBuffer strbuff,
		IntVector atomnumbers,
		int parent1,
		int parent2,
		int len,
		int ringNum,
		String atom,
		int startnum 
		)
	{
		int index1 = getIndexInString(strbuff.toString(), atomnumbers, parent1);
		int index2 = getIndexInString(strbuff.toString(), atomnumbers, parent2);
		
		String ringIndex = ringNum > 9 ? "%" + ringNum  : ""+ringNum;
		
		IntVector numbers = new IntVector();
		StringBuffer bridge;
		if (len == 0){ 
			bridge = new StringBuffer(ringIndex);
		} else {
			bridge = new StringBuffer("(");
			for (int i = 0; i < len; i++){
				appendAtom(bridge, numbers, atom, startnum++);
			}
			bridge.append(ringIndex).append(')');
		}
		
		insertString(strbuff, new StringBuffer(ringIndex), index2);
		insertString(strbuff, bridge, index1);
		insertAtomNumbering(atomnumbers, numbers, index1);
	}

	/**
	 * Appends a ring bridge to the molecule.  The atom symbols of the ring bridge alternate
	 * between the first two entries of the atom symbols parameter.
	
	 * @param atoms a String array representing the symbols of the atoms to be added, case sensitive
	 * @param shift offset that selects which of the two symbols comes first
	 */
	protected static void appendBridge(
		StringBuffer strbuff,
		StringBuffer numbering,
		int parent1,
		int parent2,
		int len,
		int ringNum,
		String[] atoms,
		int startnum,
		int shift
		)
	{
		int index1 = getIndexInString(strbuff.toString(), numbering.toString(), parent1);
		int index2 = getIndexInString(strbuff.toString(), numbering.toString(), parent2);
		
		String ringIndex = ringNum > 9 ? "%" + ringNum  : ""+ringNum;
		
		StringBuffer numbers = new StringBuffer();
		StringBuffer bridge;
		if (len == 0){ 
			bridge = new StringBuffer(ringIndex);
		} else {
			bridge = new StringBuffer("(");
			for (int i = 0; i < len; i++){
				// Symbols alternate between atoms[0] and atoms[1]; with shift 1 and len 3 the
				// order is atoms[1], atoms[0], atoms[1].
				String symbol = atoms[shift++ % 2];
				appendAtom(bridge, numbers, symbol, startnum++);
			}
			bridge.append(ringIndex).append(')');
		}
		
		insertString(strbuff, new StringBuffer(ringIndex), index2);
		insertString(strbuff, bridge, index1);
		insertString(numbering, numbers, index1);
	}
	
	protected static void appendBridge(
		StringBuffer strbuff,
		IntVector atomnumbers,
		int parent1,
		int parent2,
		int len,
		int ringNum,
		String[] atoms,
		int startnum,
		int shift
		)
	{
		int index1 = getIndexInString(strbuff.toString(), atomnumbers, parent1);
		int index2 = getIndexInString(strbuff.toString(), atomnumbers, parent2);
		
		String ringIndex = ringNum > 9 ? "%" + ringNum  : ""+ringNum;
		
		IntVector numbers = new IntVector();
		StringBuffer bridge;
		if (len == 0){ 
			bridge = new StringBuffer(ringIndex);
		} else {
			bridge = new StringBuffer("(");
			for (int i = 0; i < len; i++){
				String symbol = atoms[shift++ % 2];
				appendAtom(bridge, numbers, symbol, startnum++);
			}
			bridge.append(ringIndex).append(')');
		}
		
		insertString(strbuff, new StringBuffer(ringIndex), index2);
		insertString(strbuff, bridge, index1);
		insertAtomNumbering(atomnumbers, numbers, index1);
	}

	/**
	 * Returns the 1-based position of the atom number in the atom numbering, or -1 if the atom is not found. 
	 * The atom numbering contains every atom in the same order as they are found in the SMILES string.
	 */
	private static int getIndexInString(String smiles, String numbering, int index)
	{			
		// The first two characters are skipped before splitting on ';'; each field must parse as
		// an integer or a NumberFormatException is thrown.
		String[] numbers = numbering.substring(2).split(";");
		for (int i = 0; i < numbers.length; i++)
			if (Integer.parseInt(numbers[i]) == index)
				return i + 1;
		
		return -1;
	}
	
	private static int getIndexInString(String smiles, IntVector numbering, int index)
	{			
		
		for (int i = 0; i < numbering.size(); i++)
			if (numbering.get(i) == index)
				return i + 1;
		
		return -1;
	}
	
	private static void insertAtomNumbering(IntVector parent, IntVector child, int position)
	{
		// Each child number goes at position + i, so the block keeps its order and lands just
		// after the first position entries.
		for (int i = 0; i < child.size(); i++)
			parent.add(position + i, child.get(i));
	}

	/** Inserts a string into another string after the given atom.
	 * @param index the atom position after which the string should be inserted,
	 * which is not necessarily the character index.
	 */
	private static void insertString(
		StringBuffer parent,
		StringBuffer child,
		int index
		)
	{	
		int indexInString = -1;
		
		// Contains explicit atom numbering info
		if (parent.indexOf(";") > -1){
			// get the position of ';' and add one, to skip to the first char of the atom str
			indexInString = indexOf(parent, ';', index) + 1;
		} 
		// No explicit atom numbering info
		else { 
			indexInString = Util.getLastIndexOfElement(parent.toString(), index) + 1;
			// step back over branch parentheses
			while (indexInString > 0 && (parent.charAt(indexInString - 1) == ')' || parent.charAt(indexInString - 1) == '('))
				indexInString--;
		}

		parent = parent.insert(indexInString, child);
	}

	/**
	 * Returns the position of the given character.
	 * @param matchIndex e.g. how many matches we want. 1 to find the first match, and so on.
	 */
	private static int indexOf(StringBuffer string, char pattern, int matchIndex)
	{
		// A matchIndex of 0 returns 0 at once, because the count is checked before any match can
		// raise it.
		int match = 0;
		for(int i = 0; i < string.length(); i++) {
			if(string.charAt(i) == pattern)
				match++;
			if (match == matchIndex)
				return i;
		}
		return -1;
	}
	
	/**
	 * Converts the dictionary format, where atom numbers are written as [atom:number],
	 * to SMILES with the atom numbers given as |$...$| labels.
	 * Returns the input unchanged if it already has |$ labels and no _R.
	 * Does not bring the atoms to canonical SMILES state.
	 */
	public static String dictFormatToSmiles(String text)
	{
		int index;
		// Input that has |$ labels and no _R is passed through unchanged.
		if ((index = text.indexOf("|$")) > -1 && text.indexOf("_R", index) < 0)
			return text; // SMILES parser can handle this
		
		String molinfo = "";
		// Trailing extension text starting at " |" is set aside and appended again after the
		// converted SMILES.
		if ((index = text.indexOf(" |")) > -1){
			molinfo = text.substring(index);
			text = text.substring(0, index);
		}
		StringBuffer sb = new StringBuffer(text);
		StringBuffer smi = new StringBuffer();
		StringBuffer numbering = new StringBuffer(" |$");
		
		StringBuffer atom;
		while ((atom = remFirstAtom(sb)) != null){
			StringBuffer smiAtom = new StringBuffer();
			index = convertAtomToSmiles(atom, smiAtom);
			
			smi.append(smiAtom);
			if (index > 0)
				numbering.append(index);
			// Atoms without a number still add a ';', so label positions stay aligned with atom
			// order.
			numbering.append(";");
		}
		
		smi.append(molinfo);
		numbering.deleteCharAt(numbering.length() - 1); // remove last semicolon
		// A length of 3 means only " |$" is left, so no label block is written.
		if (numbering.length() > 3)
			smi.append(numbering).append("$|");
		
		return smi.toString();
	}
	
	/**
	 * Removes the first atom from this string
	 * @return the first atom in this string, removed from it
	 */
	private static StringBuffer remFirstAtom(StringBuffer string)
	{
		if (string.length() == 0)
			return null;
		StringBuffer atom = new StringBuffer();
		boolean start = false;
		for (int i = 0; i < string.length(); i++){
			// A '[' ends the atom gathered so far; when nothing has started yet, the whole bracket
			// up to ']' becomes the atom.
			if (string.charAt(i) == '['){
				if (start){
					atom.append(string.substring(0, i));
					string.delete(0, i);
				} else {
					int index = string.indexOf("]");
					atom.append(string.substring(0, index + 1));
					string.delete(0, index + 1);
				}
				return atom;
			}
			if (Character.isUpperCase(string.charAt(i)) || 
					(Character.isLowerCase(string.charAt(i)) && (i == 0 || !string.substring(i - 1, i + 1).matches("Cl|Br")))){
				if (start){
					atom.append(string.substring(0, i));
					string.delete(0, i);
					return atom;
				} else 
					start = true;
			}
		}
		
		// When no further atom start is found, the rest of the buffer is the last atom, including
		// ring digits and bonds.
		atom.append(string);
		string.delete(0, string.length());
		return atom;
	}
	
	/**
	 * e.g. [c:4]1 --> c1, returning 4
	 * @return the atom number, or 0 if there isn't one
	 */
	private static int convertAtomToSmiles(StringBuffer atom, StringBuffer smiAtom)
	{
		int index = 0;
		
		String[] commonAtoms = {"B", "C", "N", "O", "P", "S", "F", "Cl", "Br", "I"};
		
		boolean common = false;
		char bond = ' ';
		if (atom.indexOf(":") < 0){
			smiAtom.append(atom);
		} else {
			int begin = atom.indexOf("[");
			int center = atom.indexOf(":");
			int end = atom.indexOf("]");
			
			String symbol = atom.substring(begin + 1, center);
			// A leading '=' or '#' inside the bracket is a bond, moved out so it stays in front of
			// the symbol.
			if (symbol.startsWith("=") || symbol.startsWith("#")){
				bond = symbol.charAt(0);
				symbol = symbol.substring(1);
			}
			index = Util.stringToLocant(atom.substring(center + 1, end));
			// Symbols in this list, compared without case so that aromatic forms match, are
			// written without brackets; all others keep them.
			for (int i=0; i<commonAtoms.length; i++){
				if (symbol.equalsIgnoreCase(commonAtoms[i])){
					common = true;
				}
			}
			if (bond != ' ')
				smiAtom.append(bond);
			
			if (common)
				smiAtom.append(atom.substring(0,begin)).append(symbol).append(atom.substring(end+1, atom.length()));
			else
				smiAtom.append(atom.substring(0, begin)).append("[").append(symbol).append("]").append(atom.substring(end+1, atom.length()));
		}
		
		return index;
	}
	
	protected static int  getMaxParent(LocantList list){
		int maxParent = 0;
		
		for (int i = 0; i < list.size(); i++){
			ComplexLocant locant = (ComplexLocant) list.getLocant(i);
			// Both ends of every complex locant count toward the result; an empty list gives 0.
			maxParent = Math.max(locant.getFirstLocant().getParent(), maxParent);
			maxParent = Math.max(locant.getSecondLocant().getParent(), maxParent);
		}
		
		return maxParent;
	}
	
	/**
	 * Moves all bonds of atom2 to atom1 and deletes atom2
	 * Fixes: chirality
	 */
	protected static void createSpiroConnection(Molecule mol, MolAtom atom1, MolAtom atom2){
		// 6 is carbon
		if (!Util.isAtom(atom2, 6)){
			atom1.setAtno(atom2.getAtno());
		}
		atom1.setValenceProp(atom2.getValenceProp());
		atom1.setCharge(atom2.getCharge());
		
		int chir1 = mol.getChirality(mol.indexOf(atom1));
		// atom1's own chirality is used when it is nonzero; otherwise atom2's is carried over.
		int chir2 = chir1 == 0 ? mol.getChirality(mol.indexOf(atom2)) : chir1;
		
		// A direct bond between the two atoms is dropped first, so merging them creates no
		// self-bond.
		if (atom1.getBondTo(atom2) != null)
			mol.removeBond(atom1.getBondTo(atom2));
		
		for (int i=0; i<atom2.getBondCount(); i++){
			MolAtom atom = atom2.getBond(i).getOtherAtom(atom2);
			
			// Neighbours already bonded to atom1 are skipped so no duplicate bonds appear.
			if (atom1.getBondTo(atom) == null)
				Util.addBond(mol, atom1, atom, atom2.getBond(i).getType());
		}
		// Chirality is set after the bonds change, because rewiring can affect the stored value.
		mol.setChirality(mol.indexOf(atom1), chir2);
		mol.removeAtom(atom2);
	}

}
