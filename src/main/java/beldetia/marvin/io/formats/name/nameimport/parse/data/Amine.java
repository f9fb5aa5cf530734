package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.common.util.IntVector;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AzaLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.StereoNumber;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;

/**
 * Amine whose first mul atoms are the nitrogens; mul is the number of nitrogen atoms.
 */
public class Amine extends SimpleStructure {
	
	private int mul = 0;
	
	/**
	 * Numbering of this amine.
	 */
	private LocantList numbering;

	/**
	 * Nitrogen atoms with appropriate locants
	 */
	private ArrayList<MolAtom> atomList = new ArrayList<MolAtom>();

	public Amine(String pValue, int pMul, String pName) {
		super(pValue, pName);
		mul = pMul;
	}
	
	@Override
	public Structure cloneStructure() {
		Amine newStructure = new Amine(value, mul, name);
		cloneProperties(newStructure);
		return newStructure;
	}
	
	/**
	 * Moves an amine structure under the implicit amine group.
	 */
	@Override
	protected void preProcess() {
		// A molecule already built means preprocessing has run, so it is skipped.
		if (molecule != null) {
			return;
		}
		int count = substituentCount();
		for (int i=0; i<count; i++) {
			addChildToAmineGroup(substituentList.get(i), this);
		}
		// An unsubstituted polyamine gets one R-group with a neighbour on each of atoms 1..mul.
		if (count == 0 && mul > 1) {
			RGroup rg = new RGroup(1);
			for (int i=0; i<mul; i++) {
				rg.addNeighbour(i+1, MolBond.SINGLE);
			}
			rgroups.add(rg);
		}
		// A polyamine whose first substituent is not space separated already carries the amine
		// groups in its base structure, so the molecule is generated from there.
		if (mul>1 && count>0 && !getSubstituent(0).isSpaceSeparated()) {
			//a bázisstruktúrában már benne van az aminocsoport, ezért onnan molekulát is generálunk
			molecule = getBasicStructure().getMolecule(); 
		}
	}

	/**
	 * Builds the base structure from the first substituent, with the amine added as a suffix.
	 */
	protected Structure getBasicStructure() {
		// Moves every substituent and suffix under the first substituent and detaches it from this
		// amine; this amine is left with none of them.
		Structure root = getSubstituent(0);
		removeSubstituent(0);
		while (substituentCount()>0) {
			root.addSubstituent(getSubstituent(0));
			removeSubstituent(0);
		}
		while (suffixCount()>0) {
			root.addSuffix(getSuffix(0));
			removeSuffix(0);
		}
		root.setParent(null);
		
		LocantList locants = null;
		if (root.hasLocant()) {
			locants = root.getLocantInParent();
		} else {
			for (int i=0;i<root.suffixCount();i++) {
				// A "|" suffix supplies the locants when the root has none of its own; only the
				// first such suffix is used and removed.
				if (root.getSuffix(i).getValue().equals("|")) {
					locants = root.getSuffix(i).getLocant();
					root.removeSuffix(i);
					break;
				}
			}
		}
		Suffix amine = SuffixFactory.createSuffix(getValue(), getName(), locants, mul, Suffix.AMINE);
		root.setLocantInParent((LocantList)null);
		
		root.addSuffix(amine);
		return root;
	}

	@Override
	protected Molecule getMol() {
		String smiles = RingUtil.dictFormatToSmiles(value);
		setAtomMap(smiles);
		// Anything after the first space in the SMILES is dropped before copies are joined.
		if (smiles.indexOf(' ') > 0) {
			smiles = smiles.substring(0, smiles.indexOf(' '));
		}
		String val = smiles;
		// One disconnected copy per nitrogen, so atoms 0..mul-1 are the nitrogens recorded in
		// atomList.
		for (int i=1; i<mul; i++) {
			val = val + "." + smiles;
		}
		Molecule molecule = readMol(val);
		for (int i=0;i<mul;i++) {
			atomList.add(molecule.getAtom(i));
		}
		return molecule;
	}
	
	/**
	 * Moves an amine structure under the implicit amine group.
	 * @param struc Molecule structure
	 * @param amine amine group to which it is supposed to add this substituent
	 * @return true if the substituent was moved
	 */
	private static boolean addChildToAmineGroup(Structure struc, Amine amine) {
		if (struc instanceof Amine) { //nem kell oda beletenni&a parentből sem kell kivenni
			return false;
		}
		int i=0; 
		while (i<struc.substituentCount()) {
			// Index i advances only when nothing was moved, because a move shifts the next child
			// into slot i.
			if (!addChildToAmineGroup(struc.getSubstituent(i), amine)) {
				i++;
			}
		}
		//amennyiben az adott helyettesítő direktben az aminohoz kapcsolódik, áttesszük alá.
		if (struc.getLocantInParent() != null && struc.getLocantInParent().getLocant(0) instanceof AzaLocant
				&& (!(struc.parent instanceof SimpleStructure)
				|| !hasAzane(struc.parent.getName()))) {
			struc.parent.removeSubstituent(struc);
			amine.addSubstituent(struc);
			return true;
		}
		return false;
	}

	/**
	 * indexOf > 0 means a match at position 0 does not count.
	 */
	private static boolean hasAzane(String s) {
		return s.indexOf("amin")>0 || s.indexOf("imin")>0 
					|| s.indexOf("amid")>0 || s.indexOf("imid")>0;
	}
	
    @Override
    protected void getAtomNumbers(IntVector vec) {
		if (!atomMap.isEmpty()) {
			super.getAtomNumbers(vec);
		} else {
			for (int i=0; i<mul; i++) {
				vec.add(i+1);
			}
		}
	}

	/**
	 * Connects every attached structures to the mul N atom.
	 */
	protected void connectLigands() {
		for (int i=0;i<substituentCount();i++) {
			Structure struc = substituentList.get(i);
			Molecule mol = struc.buildMolecule();
			molecule.fuse(mol);
			int index = 1;
			int mul = 1;
			if (!struc.radicals.isEmpty()) {
				index = struc.radicals.get(0).getLocant().getLocant(0).getValue();
				String rad = struc.radicals.get(0).getValue();
				// A radical ending in = or # gives a double or triple bond.
				if (rad.endsWith("=")) {
					mul = 2;
				}
				if (rad.endsWith("#")) {
					mul = 3;
				}
			} 
			if (struc.getLocantInParent() != null && struc.getLocantInParent().getLocant(0) instanceof AzaLocant) {
				AzaLocant locant = (AzaLocant)struc.getLocantInParent().getLocant(0);
				int parent = locant.getParent();
		        // The aza locant's parent value selects which nitrogen gets the bond.
		        molecule.add(new MolBond(atomList.get(parent), mol.getAtom(struc.getAtomIndex(index)), mul));
			} else if (!struc.radicals.isEmpty()) {
				LocantList l = struc.radicals.get(0).getLocant();
				// The j-th radical locant bonds to the j-th nitrogen, so there must be no more
				// locants than nitrogens.
				for (int j = 0; j < l.size(); j++) {
					index = ((SimpleLocant)l.getLocant(j)).getValue();
			        molecule.add(new MolBond(atomList.get(j), mol.getAtom(struc.getAtomIndex(index)), mul));
				}
			} else if (!struc.spaceSeparated) {
				molecule.add(new MolBond(atomList.get(0), mol.getAtom(struc.getAtomIndex(index)), mul));
			}
		}
    }
    
    @Override
    protected LocantList storeStereoData() {
		StereoNumber sn = stereoLocants.size() > 0 ? (StereoNumber) stereoLocants.getLocant(0) : null;
		boolean useSubstituent = (sn == null || !(sn.getLocant() instanceof AzaLocant)) && substituentCount() > 0; 
		Structure struc = useSubstituent ? getSubstituent(0) : this;
		return super.addStereoData(struc, stereoLocants, true);
    }
    
	public LocantList getNumbering() {
		return numbering;
	}

	public void setNumbering(LocantList numbering) {
		this.numbering = numbering;
	}
	
	/**
	 *  Do not try to add the substituent to the parent structure, it is already done during the implicit amino group creation  
	 */
	@Override
	protected int addBonds(Molecule molecule, Structure substituent, int compundAtomIndex, boolean rAtomInUse, int localIndex, boolean[] rgroupLabels,
			boolean signed) {
		
		// With several nitrogens and an R atom in use, the bonds already exist from
		// connectLigands, so adding them again would duplicate them.
		if (mul>1 && rAtomInUse) {
			return 0;
		}
		return super.addBonds(molecule, substituent,  compundAtomIndex, rAtomInUse, localIndex, rgroupLabels, signed);
	}
	
    @Override
	public int getAtomIndex(int i) {
		if (locantInParent != null) {
			for (int j=0; j<locantInParent.size(); j++) {
				if (locantInParent.getLocant(j).getValue() == i) {
					return j;
				}
			}
		}
		return super.getAtomIndex(i);
	}
    
    @Override
	protected int getAtomIndex(int locant, int type) {
		if (!atomMap.containsKey(locant)) {
			// An unmapped locant maps to index locant-1, never below 0.
			return Math.max(locant - 1, 0);
		}
		return super.getAtomIndex(locant, type);
	}

	/**
	 * @return the multiplicity of the amine (mul)
	 */
	public int getMultiplicity() {
		return mul;
	}

}
