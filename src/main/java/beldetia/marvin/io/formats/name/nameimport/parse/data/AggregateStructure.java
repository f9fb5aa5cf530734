/*
 * Groups several component structures into one. getMol fuses each component's molecule into a
 * single result, once per multiplicity. Index 0 is the only accepted structure index, atom and
 * locant queries answer false, and there is no SMILES form.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.marvin.io.formats.name.nameimport.NameImportException;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.List;

public class AggregateStructure extends Structure {
	
    private List<Structure> components;
	
	public AggregateStructure(List<Structure> pComponents) {
		components = pComponents;
	}
	
	@Override
	public boolean checkSyntax(ArrayList<Token> pTokens) {
		return true;
	}
	
	@Override
	public Structure cloneStructure() {
		// Returns the same instance, so a clone shares the component list.
		return this;
	}
	
	@Override
	protected Molecule getMol() {
		Molecule res = null;
		for (Structure s : components) {
			Molecule m = s.getMolecule();
			for (int i=0; i<s.multiplicity; i++) {
				if (i>0) {
					// Repeats after the first are cloned so that each copy fused in has its own
					// atoms.
					m = m.cloneMolecule();
				}
				if (res==null) {
					// The first component molecule itself becomes the result, and later fuses
					// modify it.
					res = m;
				} else {
					res.fuse(m, false);
				}
			}
		}
		
		return res;
	}

	@Override
	protected Structure getStructure(int pIndex) {
		if (pIndex == 0) {
			return this;
		}
		// Any index other than 0 throws a NameImportException.Failure.
		throw new NameImportException.Failure("index=" + pIndex);
	}

	@Override
	public boolean hasAtom(String pAtomType) {
		return false;
	}

	@Override
	public boolean hasLocant(Locant pLoc) {
		return false;
	}

	@Override
	protected String printValue() {
		return components.toString();
	}

	@Override
	protected String toSmiles() {
		return null;
	}

}
