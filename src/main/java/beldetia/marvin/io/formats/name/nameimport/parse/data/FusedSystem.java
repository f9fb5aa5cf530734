/*
 * Builds the molecule for a fused ring name from exactly two substructures and a list of fusion
 * locants; neither substructure may itself be fused. The constructor prepares both parts. getMol
 * then moves hydrogens and carbon substituents from the left part onto this system, sets aside
 * default hydrogens, builds both part molecules, joins them at the first fusion locant, connects
 * one more atom pair for each further locant, and renumbers the result. buildMolecule caches that
 * molecule, restores the set-aside hydrogens and may add stereo flags. The fields fusedAtoms,
 * tmpLocants and the two hydrogen lists carry state between these steps, so their order matters.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.common.util.IntVector;
import beldetia.marvin.io.formats.name.nameexport.NamingCentral;
import beldetia.marvin.io.formats.name.nameimport.NameImportException;
import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AtomLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AzaLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.FusedLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Hydro;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;

public class FusedSystem extends Structure
{

	Structure leftStructure;

	Structure rightStructure;

	/**
	 * Fusion locants. Each entry is cast to FusedLocant: its first and second values name
	 * left-side atom locants, and its value is the bond letter of the right side.
	 */
	LocantList numbering;

	/**
	 * Holds four locants for the current fusion step: two left atom locants, then the two right
	 * atom locants of the lettered bond. getFusedAtoms(int) rewrites it before each use.
	 */
	int[] fusedAtoms;

	/**
	 * Built lazily in getMol and kept, so later steps look up atoms in the same molecule objects.
	 */
	Molecule leftMolecule;

	Molecule rightMolecule;

	/**
	 * Holds this system's locants when it had more than one; getSubstructureSubstituents hands
	 * them out one per ligand.
	 */
	LocantList tmpLocants;

	/**
	 * Default hydrogens of the left part, held while the molecule is built without them and read
	 * back in restoreDefaultHydrogens.
	 */
	ArrayList<Hydro> leftHydro;

	ArrayList<Hydro> rightHydro;

	/**
	 * A copy built once for hasLocant, because getMol moves hydrogens and substituents out of the
	 * substructures and must not run early on this instance.
	 */
	private FusedSystem cloneMolForLocantCheck;

	/**
	 * Makes this system the parent of both parts, then validates and prepares them; a part that is
	 * itself fused throws here.
	 */
	public FusedSystem(Structure leftStructure, Structure rigthStructure, LocantList numbering)
	{
		this.leftStructure = leftStructure;
		this.rightStructure = rigthStructure;
		this.numbering = numbering;

		this.leftStructure.setParent(this);
		this.rightStructure.setParent(this);

		checkStructures();
	}

	@Override
	public boolean checkSyntax(ArrayList<Token> tokenlist)
	{
		return true;
	}

	@Override
	public Structure cloneStructure()
	{
		Structure leftStructure = this.leftStructure.cloneStructure();
		Structure rightStructure = this.rightStructure.cloneStructure();
		LocantList numbering = cloneList(this.numbering);
		// The new system runs checkStructures again on the cloned parts.
		FusedSystem newStructure = new FusedSystem(leftStructure, rightStructure, numbering);
		cloneProperties(newStructure);
		return newStructure;
	}

	/**
	 * Copies each entry into a new FusedLocant; an entry of any other Locant type fails on the
	 * cast.
	 */
	private LocantList cloneList(LocantList orig)
	{
		LocantList clone = new LocantList();
		for (int i = 0; i < orig.size(); i++)
		{
			FusedLocant fused = (FusedLocant) orig.getLocant(i);
			clone.addLocant(new FusedLocant(fused.getFirst(), fused.getSecond(), fused.getValue()));
		}
		return clone;
	}

	@Override
	protected Molecule getMol()
	{
		// Hydrogens and substituents are taken only from the left part. This happens before the
		// default hydrogens are cleared, because the count of non-default hydrogens is measured
		// against defaultHydro.
		getSubstructureHydrogens(leftStructure);
		getSubstructureSubstituents(leftStructure);
		storeDefaultHydrogens();
		if (leftMolecule == null)
			leftMolecule = leftStructure.buildMolecule();
		if (rightMolecule == null)
			rightMolecule = rightStructure.buildMolecule();
		// The first fusion locant makes the initial joined molecule. Each later locant only
		// connects its second left atom with its second right atom.
		getFusedAtoms(0);
		Molecule molecule = createFusedSystem();
		for (int i = 1; i < numbering.size(); i++)
		{
			getFusedAtoms(i);
			fuseAtoms(molecule);
		}
		// The canonical numbering is converted to locants and becomes this system's atom map.
		int[] numbering = NamingCentral.getNumbering(molecule, true);
		setAtomMap(numbering);
		return molecule;
	}

	@Override
	protected Molecule buildMolecule()
	{
		// Built only once; later calls return the cached molecule, so hydrogen restoring and
		// stereo flags are applied a single time.
		if (molecule == null)
		{
			molecule = super.buildMolecule();
			restoreDefaultHydrogens(molecule);
			if (stereoDataNeedToAdd(leftStructure))
				addDefaultStereoData(leftMolecule);
		}
		return molecule;
	}

	@Override
	protected Structure getStructure(int index)
	{
		return this;
	}

	@Override
	protected String printValue()
	{
		String left = leftStructure.printValue();
		String right = rightStructure.printValue();
		return left + " " + numbering + " " + right;
	}

	@Override
	protected String toSmiles()
	{
		return this.getMolecule().toFormat("smiles");
	}

	/**
	 * When there is more than one locant, the list is moved to tmpLocants and replaced by an empty
	 * one. The caller then sees none of them, and carbon substituents from the left part can take
	 * them one at a time.
	 */
	public LocantList getLocantInParent()
	{
		if (locantInParent != null && locantInParent.size() > 1)
		{
			tmpLocants = locantInParent;
			locantInParent = new LocantList();
		}
		return super.getLocantInParent();
	}

	/**
	 * Maps a bond letter to its two end locants on the given part: 'a' runs from the first
	 * relevant locant to the second, and so on around the ring. With six locants, 'c' gives the
	 * third and fourth, and 'f' wraps to the sixth and first.
	 */
	private int[] getFusedAtoms(char bondindex, Structure struc)
	{
		int index = bondindex - 'a';
		IntVector atomLocants = getRelevantLocants(struc);
		int secondAtomIndex = index < atomLocants.size() - 1 ? index + 1 : 0;
		return new int[] { atomLocants.get(index), atomLocants.get(secondAtomIndex) };
	}

	/**
	 * Collects a part's atom map keys in ring order. Keys under 100 are scaled by 100, keys ending
	 * in 01 are kept, and all others are dropped, so after sorting 401 falls between 4 and 5. The
	 * scaled keys are then divided back, so keys {1,2,3,401,402} give 1,2,3,401.
	 */
	private IntVector getRelevantLocants(Structure struc)
	{
		if (struc instanceof FusedSystem)
		{
			return getRelevantLocantsOfFusedSystem((FusedSystem) struc);
		}
		ArrayList<Integer> locants = new ArrayList<Integer>();
		if (struc.atomMap.isEmpty())
		{
			struc.buildAtomMap();
		}
		locants.addAll(struc.atomMap.keySet());
		IntVector atomlocants = new IntVector();
		for (int i = 0; i < locants.size(); i++)
		{
			int loc = locants.get(i);
			if (loc < 100 || loc % 100 == 1)
			{
				if (loc < 100)
					loc *= 100;
				atomlocants.add(loc);
			}
		}
		atomlocants.sort();
		// Replacing the value at the same index keeps the sorted order.
		for (int i = 0; i < atomlocants.size(); i++)
		{
			if (atomlocants.get(i) % 100 == 0)
			{
				int index = atomlocants.get(i) / 100;
				atomlocants.remove(i);
				atomlocants.add(i, index);
			}
		}
		return atomlocants;
	}

	/**
	 * Takes the relevant locants of the fused part's own left part, finds those atoms in the fused
	 * part's molecule, and returns the fused part's mapped numbers for them.
	 */
	private IntVector getRelevantLocantsOfFusedSystem(FusedSystem fused)
	{
		Structure left = fused.leftStructure;
		IntVector leftLocants = getRelevantLocants(left);
		IntVector fusedLocants = new IntVector();
		for (int i = 0; i < leftLocants.size(); i++)
		{
			MolAtom atom = left.getMolecule().getAtom(left.getAtomIndex(leftLocants.get(i)));
			int aIndex = fused.getMappedIndex(fused.getMolecule().indexOf(atom));
			fusedLocants.add(aIndex);
		}
		return fusedLocants;
	}

	/**
	 * Combines both part molecules into a new one. The two lettered right atoms must be bonded;
	 * that bond is removed, and each right atom is joined to its matching left atom with
	 * RingUtil.createSpiroConnection.
	 */
	private Molecule createFusedSystem()
	{
		Molecule molecule = new Molecule();
		molecule.fuse(leftMolecule);
		molecule.fuse(rightMolecule);
		molecule.aromatize();

		MolAtom left1 = leftMolecule.getAtom(leftStructure.getAtomIndex(fusedAtoms[0]));
		MolAtom right1 = rightMolecule.getAtom(rightStructure.getAtomIndex(fusedAtoms[2]));
		MolAtom left2 = leftMolecule.getAtom(leftStructure.getAtomIndex(fusedAtoms[1]));
		MolAtom right2 = rightMolecule.getAtom(rightStructure.getAtomIndex(fusedAtoms[3]));

		if (right1.isBoundTo(right2))
		{
			molecule.removeBond(right1.getBondTo(right2));
			RingUtil.createSpiroConnection(molecule, left1, right1);
			RingUtil.createSpiroConnection(molecule, left2, right2);
		}
		else
			throw new NameImportException("Invalid fused numbering: " + numbering);
		return molecule;
	}

	private void fuseAtoms(Molecule molecule)
	{
		MolAtom left = leftMolecule.getAtom(leftStructure.getAtomIndex(fusedAtoms[1]));
		MolAtom right = rightMolecule.getAtom(rightStructure.getAtomIndex(fusedAtoms[3]));
		RingUtil.createSpiroConnection(molecule, left, right);

	}

	/**
	 * Fills fusedAtoms for one fusion locant: first its first and second values parsed as
	 * integers, then the two atoms of the right part's lettered bond.
	 */
	private void getFusedAtoms(int index)
	{
		FusedLocant numbering = (FusedLocant) this.numbering.getLocant(index);
		fusedAtoms = new int[4];
		fusedAtoms[0] = Integer.valueOf(numbering.getFirst());
		fusedAtoms[1] = Integer.valueOf(numbering.getSecond());

		int[] fa = getFusedAtoms((char) numbering.getValue(), rightStructure);
		fusedAtoms[2] = fa[0];
		fusedAtoms[3] = fa[1];
	}

	/**
	 * A null numbering leaves this system without an atom map. Otherwise each entry is converted
	 * in place by getLocant, and the map goes from that locant to the atom's index.
	 */
	private void setAtomMap(int[] numbering)
	{
		if (numbering == null)
		{
			atomMap = null;
			return;
		}
		atomMap.clear();
		for (int i = 0; i < numbering.length; i++)
		{
			numbering[i] = getLocant(numbering[i]);
			atomMap.put(numbering[i], i);
		}
	}

	/**
	 * Splits numbers above 100 by place value: letter is the hundreds digit, and index is the part
	 * from ten thousands up, divided by 100 again when letter is zero. For 10203, letter 2 and
	 * index 1 give 3; for 3000000, letter 0 and index 300, then 3, give 3. Numbers up to 100 are
	 * returned unchanged.
	 */
	private int getLocant(int number)
	{
		if (number > 100)
		{
			int letter = number / 100 % 10;
			int index = number / 10000;
			if (letter == 0)
				index /= 100;
			return index + letter;
		}
		return number;
	}

	/**
	 * Rejects a fused part, makes a Von Baeyer part with a single numbering entry aromatic, and
	 * adds a default hydrogen to a chromene part.
	 */
	private void checkStructures()
	{
		if (!(leftStructure instanceof FusedSystem) && !(rightStructure instanceof FusedSystem))
		{
			if (leftStructure instanceof VonBaeyerSystem)
			{
				toAromatic((VonBaeyerSystem) leftStructure);
			}
			else if (leftStructure instanceof SimpleStructure)
			{
				prepareChromene((SimpleStructure) leftStructure);
			}
			if (rightStructure instanceof VonBaeyerSystem)
			{
				toAromatic((VonBaeyerSystem) rightStructure);
			}
			else if (rightStructure instanceof SimpleStructure)
			{
				prepareChromene((SimpleStructure) rightStructure);
			}
			// When this system has no locant yet, the left part's nonstandard valence locants move
			// here, and so does its locant if it is a single one.
			if (leftStructure.getLocantInParent() != null && getLocantInParent() == null)
			{
				if (leftStructure.getLocantInParent().size() == 1)
				{
					locantInParent = leftStructure.locantInParent;
					leftStructure.locantInParent = new LocantList();
				}
				nonStdValence.tryAddLocant(leftStructure.nonStdValence);
				leftStructure.nonStdValence = new LocantList();
			}
		}
		else
		{
			throw new NameImportException("More than one fusion in a name is not supported.");
		}
	}

	/** Moves the non-default hydrogens from the given substructure to the FusedSystem */
	private void getSubstructureHydrogens(Structure substruc)
	{
		int count = substruc.hydroCount();
		int defHsize = substruc.defaultHydro == null ? 0 : substruc.defaultHydro.size();
		// Always takes the hydrogen at index 0, count minus defaults times. With three hydrogens
		// and one default, the first two move here and the last one stays.
		for (int i = defHsize; i < count; i++)
		{
			Hydro hydro = substruc.getHydro(0);
			addHydro(hydro);
			substruc.removeHydro(0);
		}
	}

	/** Moves all non-hetero substituents from the given substructure to the FusedSystem */
	private void getSubstructureSubstituents(Structure substruc)
	{
		boolean useLocant = false;
		for (int i = 0; i < substruc.substituentCount(); i++)
		{
			Structure ligand = substruc.getSubstituent(i);
			if (!Util.isHetero(ligand))
			{
				addSubstituent(ligand);
				ligand.parent = this;
				substruc.removeSubstituent(i);

				// A ligand without its own locant takes the next stashed locant. Once one stashed
				// locant has been used, this system's own locants are no longer given to later
				// ligands.
				if (ligand.getLocantInParent() == null)
				{
					if (tmpLocants != null && tmpLocants.size() > 0)
					{
						ligand.setLocantInParent(tmpLocants.getLocant(0));
						tmpLocants.removeLocant(0);
						useLocant = true;
					}
					else if (getLocantInParent() != null && !useLocant)
					{
						ligand.setLocantInParent(getLocantInParent().getLocant(0));
						removeLocant(0);
					}
					// A ligand placed by an aza locant under an Amine parent moves one level
					// further up, to that parent.
					if (getParent() instanceof Amine && ligand.getLocantInParent() != null
							&& ligand.getLocantInParent().getLocant(0) instanceof AzaLocant)
					{
						getParent().addSubstituent(ligand);
						ligand.parent = getParent();
						removeSubstituent(ligand);
					}
				}
				// Steps back because removing the ligand shifted the next one into index i.
				i--; // due to the ligand removal
			}// carbon substituent
		}// for substruc substituents
	}

	private void toAromatic(VonBaeyerSystem struc)
	{
		if (struc.getNumbering().size() == 1)
			struc.setAromatic(true);
	}

	private void prepareChromene(SimpleStructure struc)
	{
		// Adds a default hydrogen at locant 1 to any part whose name starts with chromen.
		if (struc.getName().startsWith("chromen"))
		{
			if (struc.defaultHydro == null)
				struc.defaultHydro = new ArrayList<Hydro>(); // set the hydro according to the root def
			struc.defaultHydro.add(new Hydro(1));
			struc.parent = this; // set the parent, since the struc was extracted from the original structure
		}
	}

	/**
	 * If the hydroList has entries, the default hydrogens of some left structures (indene, pyrazole) are dropped.
	 * Otherwise the default hydrogens of both substructures are stored and cleared.
	 */
	private void storeDefaultHydrogens()
	{
		// With explicit hydrogens, default hydrogens stay on the parts and leftHydro and
		// rightHydro stay unset. The one exception is an indene or pyrazole left part, which loses
		// its defaults.
		if (hydroList != null && hydroList.size() > 0)
		{
			if (needToDeleteHydrogens(leftStructure))
				leftStructure.defaultHydro = null;
			return;// use hydroList at atom count
		}
		// Kept so restoreDefaultHydrogens can use them once the whole molecule exists; clearing
		// them keeps them out of the part molecules built in getMol.
		leftHydro = leftStructure.defaultHydro;
		rightHydro = rightStructure.defaultHydro;
		leftStructure.defaultHydro = null;
		rightStructure.defaultHydro = null;
	}

	private boolean needToDeleteHydrogens(Structure struc)
	{
		if (struc instanceof SimpleStructure
				&& (struc.getName().startsWith("inden") || struc.getName().startsWith(
						"pyrazol")))
			return true;
		return false;
	}

	/**
	 * Restores the arrangement of double bonds according to the stored default hydrogens of both substructures.
	 */
	private void restoreDefaultHydrogens(Molecule mol)
	{
		restoreDefaultHydrogens(leftStructure, leftHydro, mol);
		restoreDefaultHydrogens(rightStructure, rightHydro, mol);
	}

	/**
	 * Removes false aromatic bonds at the atoms of the default hydrogens if the substructure cannot be dearomatized.
	 */
	private void restoreDefaultHydrogens(Structure struc, ArrayList<Hydro> hydrogens, Molecule mol)
	{
		// Calls dearomatize on the part's molecule first. Only when that fails and hydrogens were
		// stored are the atoms at those hydrogen locants collected for removeFalseAromaticBonds.
		if (struc.getMolecule().dearomatize() || hydrogens == null)
			return;

		ArrayList<MolAtom> atomList = new ArrayList<MolAtom>();
		for (int i = 0; i < hydrogens.size(); i++)
		{
			SimpleLocant locant = hydrogens.get(i).getLocant();
			MolAtom atom = struc.getMolecule().getAtom(struc.getAtomIndex(locant.getValue(), locant.getParent()));
			atomList.add(atom);
		}
		struc.removeFalseAromaticBonds(atomList);
	}

	/**
	 * True only for an aromatic Von Baeyer part whose atom count minus 2 is not a multiple of 4: 6
	 * atoms give 4 and false, 8 atoms give 6 and true. An unbuilt molecule counts as 0, and since
	 * -2 % 4 is -2 in Java, that also gives true.
	 */
	private boolean stereoDataNeedToAdd(Structure struc)
	{
		if (!(struc instanceof VonBaeyerSystem))
			return false;
		if (!((VonBaeyerSystem) struc).aromatic)
			return false;
		int atomCount = struc.molecule == null ? 0 : struc.molecule.getAtomCount();
		if ((atomCount - 2) % 4 != 0)
			return true;
		return false;
	}

	/** Sets default stereo flags on double bonds whose calculated stereo value is 128 */
	private void addDefaultStereoData(Molecule molecule)
	{
		for (int i = 0; i < molecule.getBondCount(); i++)
		{
			MolBond bond = molecule.getBond(i);
			if (bond.getType() != MolBond.DOUBLE || bond.calcStereo2() != MolBond.CIS)
				continue;
			MolAtom atom2 = bond.getAtom1();
			MolAtom atom3 = bond.getAtom2();
			// For each end, picks its first bond that is not the double bond itself; atom1 and
			// atom4 are the neighbours across those bonds that the cis flags refer to.
			int bondindex1 = atom2.getBond(0) == bond ? 1 : 0;
			int bondindex2 = atom3.getBond(0) == bond ? 1 : 0;
			MolAtom atom1 = atom2.getBond(bondindex1).getOtherAtom(atom2);
			MolAtom atom4 = atom3.getBond(bondindex2).getOtherAtom(atom3);
			bond.setStereo2Flags(atom1, atom4, MolBond.CIS);
		}
	}

	@Override
	public boolean hasLocant(Locant loc)
	{
		if (loc instanceof AtomLocant)
			return hasAtom(((AtomLocant) loc).getAtomSymbol(), true);
		// Once the molecule is built, the atom map answers directly.
		if (molecule != null)
			return atomMap.containsKey(Util.locantToInt(loc));
		else
		{
			// we need to build the molecule for getting locants, so we need to redo FusedSystem.getMol, and clone is needed
			if (cloneMolForLocantCheck == null)
			{
				cloneMolForLocantCheck = (FusedSystem) this.cloneStructure();
				cloneMolForLocantCheck.getMol();
			}
			return cloneMolForLocantCheck.atomMap.containsKey(Util.locantToInt(loc));
		}
	}

	/**
	 * True if either part has the atom or getHeteroAtomCountOf counts one on this system.
	 */
	public boolean hasAtom(String atomSymbol)
	{
		return leftStructure.hasAtom(atomSymbol) || rightStructure.hasAtom(atomSymbol)
				|| getHeteroAtomCountOf(atomSymbol) > 0;
	}

	@Override
	protected boolean canSetHydrogenCount(Molecule mol, IntVector atomIndexes, int Hcount)
	{
		return true;
	}

	public boolean hasSubSystem(Structure struc)
	{
		if (struc == null)
			return false;
		return struc.equals(leftStructure) || struc.equals(rightStructure);
	}

	@Override
	public boolean isCyclic()
	{
		return true;
	}
}
