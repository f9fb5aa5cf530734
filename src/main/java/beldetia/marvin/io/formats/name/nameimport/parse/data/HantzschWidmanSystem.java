/*
 * Models a single Hantzsch-Widman ring: a carbon ring whose size and saturation come from the name
 * ending, with each heteroatom held as a HeteroAtom substituent at its locant. The static methods
 * read size and aromaticity from an ending token. The constructor checks that an aromatic
 * six-membered ending fits its heteroatoms, and getMol builds the ring from a carbon-only SMILES.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.marvin.io.formats.name.nameimport.NameImportException;
import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AtomLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.EndingToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.marvin.io.formats.name.nameimport.parse.ParserUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;

public class HantzschWidmanSystem extends Structure
{

	private int ringSize;
	// The size as the ending gives it (SixC for the six-membered "inine" ending), for clones.
	private int namedRingSize;
	private boolean aromatic;

	private ArrayList<Structure> heteroAtoms = new ArrayList<Structure>();

	public HantzschWidmanSystem(int ringSize, ArrayList<Structure> heteroAtoms, boolean aromatic)
	{
		// SixC is stored here as ring size 6, while endingCheck still receives the raw value.
		this.ringSize = ringSize == SixC ? 6 : ringSize;
		this.namedRingSize = ringSize;
		this.aromatic = aromatic;
		this.heteroAtoms.addAll(heteroAtoms);
		// Rings of any size other than six pass at once. A six ring passes only if some heteroatom
		// passes endingCheck, so one with no heteroatoms throws.
		boolean isCorrectName = this.ringSize != 6;
		for (int i = 0; i < heteroAtoms.size(); i++)
		{
			SimpleStructure smi = (SimpleStructure) heteroAtoms.get(i);
			HeteroAtom atom = new HeteroAtom(smi.getValue());

			isCorrectName |= endingCheck(atom, ringSize, aromatic, smi.getName());

			if (smi.nonStdValence != null && smi.nonStdValence.size() > 0)
				atom.nonStdValence.tryAddLocant(smi.nonStdValence.getLocant(0));
			atom.setLocantInParent(smi.getLocantInParent().getLocant(0));
			substituentList.add(atom);
		}
		if (!isCorrectName)
			throw new NameImportException("Invalid Hantzsch-Widman structure name.");
	}

	/**
	 * For an aromatic six ring without phosphor or nitrogen, ringSize != SixC is true for a plain
	 * 6. The XOR then passes only an atom that is6CAtom rejects, while for SixC it passes only one
	 * that is6CAtom accepts.
	 */
	protected boolean endingCheck(HeteroAtom atom, int ringSize, boolean aromatic, String name)
	{
		if (name.equals("phosphor"))
			return true;
		if (!aromatic)
			return true;// non-aromatic ending is fine for all atoms
		if (Util.isNitrogen(atom.getMolecule().getAtom(0)))
			return true;// nitrogen with aromatic ending is always appropriate
		if (ringSize == 6 || ringSize == SixC)
			return (ringSize != SixC ^ ParserUtil.is6CAtom(atom.getMolecule().getAtom(0)));
		return true;// aromatic is fine for all other ring sizes
	}

	@Override
	public boolean checkSyntax(ArrayList<Token> tokenlist)
	{
		return true;
	}

	@Override
	public Structure cloneStructure()
	{
		ArrayList<Structure> list = new ArrayList<Structure>();
		for (int i = 0; i < heteroAtoms.size(); i++)
		{
			list.add(heteroAtoms.get(i).cloneStructure());
		}
		HantzschWidmanSystem newStructure = new HantzschWidmanSystem(namedRingSize, list, aromatic);
		cloneProperties(newStructure);
		return newStructure;
	}

	@Override
	protected Molecule getMol()
	{
		return readMol(toSmiles());
	}

	@Override
	protected Structure getStructure(int index)
	{
		return this;
	}

	@Override
	protected String printValue()
	{
		return toSmiles();
	}

	@Override
	protected String toSmiles()
	{
		// Writes ringSize carbons closed by ring bond 1: size 5 gives C1CCCC1, lowercased to
		// c1cccc1 when aromatic. The heteroatoms are not part of this string.
		String smi = "C1";
		for (int i = 0; i < ringSize - 2; i++)
		{
			smi += "C";
		}
		smi += "C1";
		if (aromatic)
			smi = smi.toLowerCase();
		return smi;
	}

	public static boolean isHantzschWidmanSuffix(EndingToken token)
	{
		return getRingSize(token) != -1 && isAromatic(token) != null;
	}

	/**
	 * Prefixes are tested in order, so inin gives SixC before in can give 6; ane alone also gives
	 * 6.
	 */
	public static int getRingSize(EndingToken s)
	{
		if (s.getName().startsWith("ir"))
			return 3;
		if (s.getName().startsWith("et"))
			return 4;
		if (s.getName().startsWith("ol"))
			return 5;
		if (s.getName().startsWith("inin"))
			return HantzschWidmanSystem.SixC;
		if (s.getName().startsWith("in") || s.equalsName("ane"))
			return 6;
		if (s.getName().startsWith("ep"))
			return 7;
		if (s.getName().startsWith("oc"))
			return 8;
		if (s.getName().startsWith("on"))
			return 9;
		if (s.getName().startsWith("ec"))
			return 10;
		return -1;
	}

	public static Boolean isAromatic(EndingToken s)
	{
		// Saturated endings are tested first, so idine, which also ends in ine, gives FALSE. Other
		// endings give TRUE or null, and isHantzschWidmanSuffix rejects null.
		String name = s.getName();
		if (name.endsWith("ane") || name.endsWith("an") || name.endsWith("idine") || name.endsWith("idin"))
			return Boolean.FALSE;
		if (name.endsWith("ine") || name.endsWith("in") || s.equalsName("irene") || s.equalsName("ete")
				|| s.equalsName("ole"))
			return Boolean.TRUE;
		return null;
	}

	@Override
	public boolean hasLocant(Locant loc)
	{
		if (loc instanceof AtomLocant)
			return hasAtom(((AtomLocant) loc).getAtomSymbol(), true);
		// Accepts any numeric locant up to the ring size, e.g. 5 for a five ring.
		return ringSize >= Util.locantToInt(loc);
	}

	public boolean hasAtom(String atomSymbol)
	{
		return getHeteroAtomCountOf(atomSymbol) > 0;
	}

	@Override
	protected boolean fixBySpecificRules()
	{
		// Looks at atoms 0 to ringSize-1 and stops with false at the first one without an aromatic
		// bond. At the first atom that tryDearomatize accepts, it makes that atom's aromatic bonds
		// single and returns true.
		if (!aromatic || molecule == null)
			return false;
		for (int i = 0; i < ringSize; i++)
		{
			MolAtom atom = molecule.getAtom(i);
			if (!atom.hasAromaticBond())
				return false;
			if (tryDearomatize(atom, molecule))
			{
				for (int j = 0; j < atom.getBondCount(); j++)
				{
					if (atom.getBond(j).getType() == MolBond.AROMATIC)
						atom.getBond(j).setType(MolBond.SINGLE);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Sentinel that getRingSize returns for inin endings, kept apart from a plain 6.
	 */
	private static final int SixC = -2;

	@Override
	public boolean isCyclic()
	{
		return true;
	}
}
