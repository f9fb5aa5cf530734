/*
 * Works on root suffixes that carry their own structure. checkTree rewrites those whose structure
 * is named "sulfon" into a structure-less sulfonate suffix and reports whether any changed.
 * checkTrees separately moves root ligands whose locants all fall among those suffixes' locants
 * under a matching suffix's structure. Only the root's direct suffixes and substituents are
 * examined.
 */
package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Suffix;

import java.util.ArrayList;

/**
 * Handles suffixes of the root that carry their own structure: sulfon suffixes become
 * sulfonate, and ligands whose locants match such a suffix can be moved onto its structure.
 */
public class MultiParentChecker implements Refactoring<Structure> {

	@Override
	public boolean checkTree(Structure root) {
		ArrayList<Suffix> multiParent = getMultiParent(root);
		return correctSulfonate(multiParent);
	}
	
	private boolean correctSulfonate(ArrayList<Suffix> multiParent) {
		boolean changed = false;
		for(int i = 0; i < multiParent.size(); i++){
			Suffix suffix = multiParent.get(i);
			if("sulfon".equals((suffix.getStructure().getName()))){
				suffix.setValue("S(=O)(=O)[O-] |$1;;;4$|{SpaceAttach:4}");
				suffix.setName("sulfonate");
				// With no structure attached, the suffix is no longer picked up by getMultiParent
				// on later calls.
				suffix.setStructure(null);
				suffix.setType(Suffix.ACETATE);
				changed = true;
			}
		}
		return changed;
	}

	public boolean checkTrees(Structure root) {
		boolean changed = false;
		ArrayList<Suffix> multiParent = getMultiParent(root);
		LocantList locantsOfMultiParent = getLocants(multiParent);
		// Without located structure-bearing suffixes, no ligand can match, so the ligands are not
		// examined.
		if(locantsOfMultiParent.size() == 0){
			return false;
		}
		for(int i = 0; i < root.substituentCount(); i++){
			Structure struc = root.getSubstituent(i);
			LocantList locant = struc.getLocantInParent();
			// Every locant of the ligand must appear in the combined list: a ligand at 2 qualifies
			// when the suffixes are at 2 and 4.
			if(locant != null && locantsOfMultiParent.containsAll(locant)){
				boolean moved = addLigandToMultiParent(struc, multiParent);
				changed |= moved;
				if(moved){
					i--; //as the ligand with the locant was moved we do not have to increment the index.
				}
			}
		}
		return changed;
	}
	
	private ArrayList<Suffix> getMultiParent(Structure struc) {
		ArrayList<Suffix> multiParent = new ArrayList<Suffix>(); //whose parent will be multiple
		for(int i = 0; i < struc.suffixCount(); i++){
			if(struc.getSuffix(i).getStructure() != null){
				multiParent.add(struc.getSuffix(i));
			}
		}
		return multiParent;
	}
	
	private LocantList getLocants(ArrayList<Suffix> suffixList) {
		LocantList locants = new LocantList();
		for(int i =0 ; i < suffixList.size(); i++){
			locants.tryAddLocant(suffixList.get(i).getLocant());
		}
		return locants;
	}
	
	private boolean addLigandToMultiParent(Structure ligand, ArrayList<Suffix> parents){
		LocantList locant = ligand.getLocantInParent();
		for(int i = 0; i < parents.size(); i++){
			// The first suffix in list order whose own locants cover the ligand wins. A ligand
			// covered only by the combined list, and by no single suffix, stays and false is
			// returned.
			if(parents.get(i).getLocant().containsAll(locant)){
				ligand.removeLastLocant();
				ligand.setSpaceSeparated(true);
				Structure parentStruc = parents.get(i).getStructure();
				// The ligand is detached from its current parent before being attached to the
				// suffix's structure.
				ligand.getParent().removeSubstituent(ligand);
				parentStruc.addSubstituent(ligand);
				return true;
			}
		}
		return false;
	}

}
