package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.StereoNumber;
import beldetia.marvin.io.formats.name.nameimport.parse.StereoCalculator;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;

public class AminoAcid extends SimpleStructure{
	
	private int configuration = 0;
	
	/**
	 * define default attach point
	 * (NC(wildcard))C(=O)wildcard)
	 */
	private static final int DEFAULT_AMINO_ACID_ATTACHPOINT = 10;
	
	public AminoAcid(String value, String name, int configuration) {
		super(value, name, AMINO_ACID);
		this.configuration = configuration;
	}
	
	public AminoAcid(String value, String name) {
		super(value, name, AMINO_ACID);
	}
	
	/**
	 * In case of an unsubstituted field the default attach point must be set.
	 */
	@Override
    protected void calcLocants(ArrayList<Structure> pStructures) {
		
		// The first two substituents, when present, are given the default attach point; each
		// removal shifts the list, so the next one is again at index 0.
		for (int k=0; k < 2 & !pStructures.isEmpty(); k++) {
			Structure struc = pStructures.remove(0);
			struc.setLocantInParent(DEFAULT_AMINO_ACID_ATTACHPOINT);
		}
		
		if (!pStructures.isEmpty()) {
			super.calcLocants(pStructures);
		}
	}
	
	@Override
	protected Molecule getMol() {
		Molecule mol = super.getMol();
		// L keeps the stored stereo; D swaps the R and S chirality flags; DL marks the chiral
		// centres with stereo group type 3, number 1.
		if (configuration != StereoNumber.L) {
			changeStereo(mol);
		}

		removeOrAddOxygenIfNeeded(mol);

		return mol;
	}

	private void removeOrAddOxygenIfNeeded(Molecule mol) {
		// Outside an ester the single-bonded O on atom 1 is removed and a "yl" suffix on locant 1
		// takes its place.
		if (parent != null && !isEster(parent)) {//esteénél nem töröljük az OH-t
			MolAtom atom = mol.getAtom(getAtomIndex(1));
			for (int i=0; i<atom.getBondCount(); i++) {
				MolBond bond;
				MolAtom other = (bond = atom.getBond(i)).getOtherAtom(atom);
				if (Util.isOxygen(other) && bond.getType() == MolBond.SINGLE) {
					mol.removeAtom(other); //ha a karbonsav OH-ja hozzá van vagdosva
					LocantList l = new LocantList();
					l.tryAddLocant(new SimpleLocant(1, 0));
					addSuffix(SuffixFactory.createSuffix("|", "yl", l, 1, Suffix.RADICAL)); //tegyük mögé az y-l suffixumot
					break;
				}
			}
		} else if(isEster(parent)) {
			//észter esetén: ha nincs OH hozzávéve ezt tesszük
			MolAtom atom = mol.getAtom(getAtomIndex(1));
			// Three or more bonds on atom 1 means the OH is already present; otherwise one is
			// added.
			if (atom.getBondCount() >= 3) {
				return; //már van OH
			}
			Molecule hydroxy = readMol("O");
			mol.fuse(hydroxy);
			mol.add(new MolBond(atom, hydroxy.getAtom(0)));					
		}
	}

	private boolean isEster(Structure pStruc) {
		if (!(pStruc instanceof SimpleStructure)) {
			return false;
		}
		return pStruc.getName().indexOf("ester") > -1;
	}

	private void changeStereo(Molecule mol) {
		for (int i=0; i<mol.getAtomCount(); i++) {
			int chirality = mol.getChirality(i);
			if ((chirality & 0x18) != 0) {
				if (configuration == StereoNumber.DL) {
					mol.getAtom(i).setStereoGroupType(3);
					mol.getAtom(i).setStereoGroupNumber(1);
				} else if (configuration == StereoNumber.D) {
					if (chirality == StereoCalculator.STEREO_R) {
						mol.setChirality(i, StereoCalculator.STEREO_S);
					} else if (mol.getChirality(i) ==  StereoCalculator.STEREO_S) {
						mol.setChirality(i, StereoCalculator.STEREO_R);
					}
				}
			}
		}
	}

	/**
	 * sets the configuration: either none, D or L
	 */
	public void setConfiguration(int pConfig) {
		configuration = pConfig;
	}

}
