package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.parse.data.SimpleStructure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;

/**
 * For a ketone with at least three ligands, moves the ligands following the first one,
 * up to the first space separated one, under the first ligand.
 */
public class KetoneChecker implements Refactoring<Structure> {
	
	@Override
	public boolean checkTree(Structure root){
		boolean changed = false;
		for(int i = 0; i < root.substituentCount(); i++){
			changed |= checkTree(root.getSubstituent(i));
		}
		if(!(root instanceof SimpleStructure)){
			return changed;
		}
		if(root.substituentCount() < 3){
			return changed;
		}
		SimpleStructure ss = (SimpleStructure)root;
		if(!ss.getName().startsWith("keton")){
			return changed;
		}
		Structure firstLigand = root.getSubstituent(0);
		// Always reads index 1 because each move shifts the next ligand into that slot; at least
		// two ligands stay on the ketone.
		while(root.substituentCount() > 2 && !root.getSubstituent(1).isSpaceSeparated()){
			Structure nextLigand = root.getSubstituent(1);
			firstLigand.addSubstituent(nextLigand);
			root.removeSubstituent(nextLigand);
			changed = true;
		}
		return changed;
	}
}
