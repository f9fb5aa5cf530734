/*
 * Builds a fused ring system from a left and a right part plus a list of fusion locants. Each
 * fusion locant names two atoms of the left part and a lettered bond of the right part.
 * createParentMolecule first moves the left part's hydrogens and non-hetero substituents onto this
 * structure. It then copies the right molecule in and, for each fusion locant, merges a fresh
 * clone of the left part onto that bond. Finally it renumbers the result through NamingCentral and
 * writes the new locants. getLocantInParent stashes multi-locant lists in tmpLocants, which the
 * substituent move then hands out one at a time.
 */
package beldetia.naming.n2s.parse;

import beldetia.marvin.io.formats.name.nameexport.NamingCentral;
import beldetia.naming.n2s.NameImportException;
import beldetia.naming.n2s.Util;
import beldetia.naming.n2s.UtilLegacy;
import beldetia.naming.n2s.lex.data.FusedLocant;
import beldetia.naming.n2s.lex.data.Hydro;
import beldetia.naming.n2s.lex.data.Locant;
import beldetia.naming.n2s.lex.data.LocantList;
import beldetia.naming.n2s.lex.data.SimpleLocant;
import beldetia.naming.n2s.lex.data.Str;
import beldetia.naming.n2s.lex.data.StructureToken;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;

public class FusedStr extends Str {

	Str leftStructure;
	
	Str rightStructure;
	
	LocantList numbering;
	
	Molecule leftMolecule;
	
	LocantList tmpLocants;

	private static final boolean dbg = false;
	
	
	
	public FusedStr(Str leftStructure, Str rigthStructure, LocantList numbering) {
		// Only the right part may itself be a fused structure.
		if (leftStructure instanceof FusedStr) {
			throw new RuntimeException("Complex Fused");
		}
		this.name = "FusedStr";
		this.leftStructure = leftStructure;
		this.rightStructure = rigthStructure;
		this.numbering = numbering;
		// Becoming the parent makes Cycle parts build their rings with aromatic bonds.
		this.leftStructure.setParent(this);
		this.rightStructure.setParent(this);
	}

	@Override
	public boolean isCyclic() {
	    return true;
	}

	/**
	 * Every entry must be a FusedLocant or the cast fails. Each copy keeps first, second and
	 * value.
	 */
	private LocantList cloneList(LocantList orig) {
		LocantList clone = new LocantList();
		for (int i = 0; i < orig.size(); i++) {
			FusedLocant fused = ((FusedLocant) orig.getLocant(i));
			clone.addLocant(new FusedLocant(fused.getFirst(), fused.getSecond(), fused.getValue()));
		}
		return clone;
	}
	
	@Override
	public Molecule createParentMolecule() {
		getSubstructureHydrogens(leftStructure);
		getSubstructureSubstituents(leftStructure);
		// The left molecule is built once and kept in the field for later calls.
		if (leftMolecule == null) {
			leftMolecule = leftStructure.getMolPublic();
		}
		Molecule rightMolecule = rightStructure.getMolPublic();
		Molecule molecule = Util.newMolecule();
		molecule.fuse(rightMolecule);
		for (int i = 0; i < numbering.size(); i++) {
			fuseAtoms(molecule, (FusedLocant) numbering.getLocant(i));
		}
		// Old locant labels are cleared before the fused result is renumbered. If NamingCentral
		// returns null, setAtomMap writes no labels.
		clearNumbering(molecule);
		int[] numbering = NamingCentral.getNumbering(molecule, true);
		setAtomMap(molecule, numbering);
		
		if (stereoDataNeedToAdd(leftStructure)) {
			addDefaultStereoData(molecule);
		}
		
		return molecule;
	}

	
	@Override
	public LocantList getLocantInParent() {
		// A list of two or more locants, for example 2 and 5, is moved to tmpLocants and replaced
		// by an empty list before the superclass call.
		if (locantInParent != null && locantInParent.size() > 1) {
			tmpLocants = locantInParent;
			locantInParent = new LocantList();
		}
		return super.getLocantInParent();
	}
	
	private void getFusedAtoms(char bondindex, Str struc, MolAtom[] res) {
		// fusion bond letters start at 'a' for the first bond
		int index	= bondindex - 97;
		ArrayList<Locant>	atomLocants	= getRelevantLocants(struc);
		int secondAtomIndex;
		// The last bond wraps to the first atom. With six sorted locants, index 5 pairs with index
		// 0.
		if (index < (atomLocants.size() - 1)) secondAtomIndex	= index + 1;
		else secondAtomIndex = 0;
		// Locants come from struc, but atoms are looked up in rightStructure; the only caller
		// passes rightStructure.
		res[2]	= rightStructure.getAtom(atomLocants.get(index));
		res[3]	= rightStructure.getAtom(atomLocants.get(secondAtomIndex));
	}

	private ArrayList<Locant> getRelevantLocants(Str struc) {
		ArrayList<Locant>	locants = new ArrayList<Locant>();
		for (MolAtom a : struc.getParentMol().getAtomArray()) {
			String	loc	= getLocant(a);
			// Only the part before the first comma is parsed.
			if (loc.contains(",")) {
				loc = loc.substring(0, loc.indexOf(','));
			}
			locants.add(StructureToken.parseLocant(loc));
		}
		LocantList.sort(locants);
		return locants;
	}
	
	
	private void fuseAtoms(Molecule molecule, FusedLocant l) {
		// Each fusion locant gets its own copy of the left part.
		Str left = leftStructure.clone();
		MolAtom[] fusionAtoms = getFusedAtoms(l, left);
		fuseCleared(molecule, left.getParentMol());
		// The lettered bond must exist in the right part, otherwise NameImportException is thrown.
		// That bond is removed, and each of its ends is merged with the matching left atom, first
		// with first and second with second.
		if (fusionAtoms[2].isBoundTo(fusionAtoms[3])) {
			molecule.removeBond(fusionAtoms[2].getBondTo(fusionAtoms[3]));
			Util.mergeAtoms(molecule, fusionAtoms[0], fusionAtoms[2]);
			Util.mergeAtoms(molecule, fusionAtoms[1], fusionAtoms[3]);
		} else {
			throw new NameImportException("Invalid fused numbering: " + numbering);
		}
	}
	
	private MolAtom[] getFusedAtoms(FusedLocant numbering, Str left) {
		MolAtom[] res = new MolAtom[4];
		// For a fusion locant with first 1, second 2 and letter 'b', the left atoms are locants 1
		// and 2. The right atoms sit at sorted positions 1 and 2.
		res[0] = left.getAtom(new SimpleLocant(numbering.getFirst()));	
		res[1] = left.getAtom(new SimpleLocant(numbering.getSecond()));
		getFusedAtoms((char) numbering.getValue(), rightStructure, res);
		return res;
	}

	private void setAtomMap(Molecule m, int[] numbering) {
		if (numbering == null)
			return;
		for (int i = 0; i < numbering.length; i++) {
			setLocant(m.getAtom(i), 
					beldetia.marvin.io.formats.name.nameexport.Util.locant(numbering[i]));
		}
	}

	private int getLocant(int number) {
		if (number > 100) {
			// Trace for 10203: letter = 102 % 10 = 2 and index = 1, so the result is 3. Values of
			// 100 or less are returned unchanged.
			int letter = (number / 100) % 10;
			int index = number / 10000;
			if (letter == 0) {
				index /= 100;
			}
			return index + letter;
		} else {
			return number;
		}
	}
	
	private void getSubstructureHydrogens(Str substruc) {
		for (Hydro hydro : substruc.getHydros()) {
			addHydro(hydro);
		}
	}

	private void getSubstructureSubstituents(Str substruc) {
		boolean useLocant = false;
		// Removing ligand i shifts the list, so i-- makes the loop look at the same index again.
		// Hetero ligands stay on the left part.
		for (int i = 0; i < substruc.substituentCount(); i++) {
			Str ligand = substruc.substituents.get(i);
			if (!UtilLegacy.isHetero(ligand)) {
				addSubstituent(ligand);
				ligand.setParent(this);
				substruc.removeSubstituent(i);
				if (ligand.getLocantInParent() == null) {
					// Stashed locants are assigned in order. Without any, the first of this
					// structure's own locants is used, but only if no stashed locant has been used
					// yet.
					if (tmpLocants != null && tmpLocants.size() > 0) {
						ligand.setLocantInParent(tmpLocants.getLocant(0));
						tmpLocants.removeLocant(0);
						useLocant = true;
					} else if (getLocantInParent() != null && !useLocant) {
						ligand.setLocantInParent(getLocantInParent().getLocant(0));
						removeLocant(0);
					}
				}
				i--;
			}
		}
	}
	
	private boolean needToDeleteHydrogens(Str struc) {
		// Only "inden" and "pyrazol" return true.
		if (struc.is("inden") || struc.is("pyrazol")) {
			return true;
		}
		return false;
	}
	
	private boolean stereoDataNeedToAdd(Str struc) {
		if (!(struc instanceof VonBaeyerStr)) {
			return false;
		}
		if (!((VonBaeyerStr)struc).aromatic) {
			return false;
		}
		int atomCount = struc.getAtomCountIfKnown();
		// Cis flags are added only for an aromatic von Baeyer left part. An atom count of 8 gives
		// 6 % 4 = 2 and adds them; a count of 10 gives 8 % 4 = 0 and skips them.
		if ((atomCount - 2) % 4 == 0) {
			return false;
		}
		return true;
	}
	
	private void addDefaultStereoData(Molecule molecule) {
		for (int i = 0; i < molecule.getBondCount(); i++) {
			MolBond bond = molecule.getBond(i);
			if (bond.getType() == MolBond.DOUBLE && bond.calcStereo2() == MolBond.CIS) {
				MolAtom atom2 = bond.getAtom1();
				MolAtom atom3 = bond.getAtom2();
				// At each end, the neighbour is taken through the first bond unless that bond is
				// the double bond itself, in which case the second bond is used.
				int bondindex1 = atom2.getBond(0) == bond ? 1 : 0;
				int bondindex2 = atom3.getBond(0) == bond ? 1 : 0;						
				MolAtom atom1 = atom2.getBond(bondindex1).getOtherAtom(atom2); 
				MolAtom atom4 = atom3.getBond(bondindex2).getOtherAtom(atom3);
				bond.setStereo2Flags(atom1, atom4, MolBond.CIS);
			}
		}
	}
	
	public boolean hasSubSystem(Str struc) {
		if (struc == null ) return false;
		// A null structure returns false; otherwise the result is true when it equals either part.
		return struc.equals(leftStructure) || struc.equals(rightStructure);
	}
	
	private void dbg(String msg) {
	    System.out.println(msg);
	}

}
