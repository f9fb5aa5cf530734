package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.marvin.io.formats.name.nameimport.NameImportException;
import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AtomLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.struc.Molecule;

import java.util.ArrayList;

/**
 * Base class of the "poly" prefixed ring systems whose SMILES
 * is built from a multiplier value.
 */
public abstract class PolyRingSystem extends Structure {
	int multiplier;
	boolean isAromatic = false;

	public PolyRingSystem(int mul, boolean isAromatic) {
		multiplier = mul;
		this.isAromatic = isAromatic;
		// Called from the constructor before subclass fields are set, so overrides may only use
		// multiplier.
		if (!isMultiplierValid())
			throw new NameImportException(
					"Invalid ringsystem definition in name.");
	}

	@Override()
protected String printValue() {
		return multiplier + " " + isAromatic + " " + build();
	}

	@Override()
public boolean checkSyntax(ArrayList<Token> tokenlist) {
		return true;
	}

	@Override()
public abstract Structure cloneStructure();

	@Override
	protected Molecule getMol() {
		return readMol(this.toSmiles());
	}

	@Override
	protected String toSmiles() {
		String smi = build();
		setAtomMap(smi);
		// build() returns the SMILES, then a space, then the numbering block; only the part before
		// the space is parsed.
		return (smi.indexOf(' ') > 0) ? smi.substring(0, smi.indexOf(' '))
				: smi;
	}

	/**
	 * Used to build the SMILES from the multiplier value.
	 */
	protected abstract String build();

	@Override
	protected Structure getStructure(int index) {
		return this;
	}

	/**
	 * Used to append an atom to the SMILES string of the
	 * structure.
	 * @param smi the SMILES string.
	 * @param numbering this defines the atom indexes processed, that will be needed
	 *        when matchig substrctures.
	 * @param ring used for ring closure in SMILES.
	 * @param atom the atom defined in the SMILES string.
	 * @param locant used for atom map construction
	 * @param digit appended after the locant when a ring closure is written
	 */
	protected void addAtom(StringBuffer smi, StringBuffer numbering, int ring,
			char atom, int locant, int digit) {
		// Ring numbers above 9 need the % prefix in SMILES.
		String percent = (ring > 9) ? "%" : "";
		if (ring > 0) {
			// The numbering entry becomes locant, then 0, then digit, e.g. locant 4 and digit 1
			// give 401.
			String num = "0" + digit;
			smi.append(atom + percent + ring);
			numbering.append(";" + locant + num);
		} else {
			smi.append(atom);
			numbering.append(";" + locant);
		}
	}

	/**
	 * Checks if this <code>PolyRingSystem</code> has the parameter
	 * <code>loc</code> as a locant.
	 * @param loc the locant.
	 * @see Structure#hasLocant(Locant)
	 * @see Util#locantToInt(Locant)
	 */
	@Override()
	public boolean hasLocant(Locant loc) {
		if (loc instanceof AtomLocant)
			return hasAtom(((AtomLocant) loc).getAtomSymbol(), true);

		// A clone is built so the atom map is filled without changing this object's state.
		PolyRingSystem clone = (PolyRingSystem) this.cloneStructure();
		clone.getMol();

		return clone.atomMap.containsKey(Util.locantToInt(loc));
	}

	/**
	 * Checks if this <code>PolyRingSystem</code> has the parameter
	 * <code>atomSymbol</code> as a hetero atom.
	 * @param atomSymbol
	 * @see Structure#hasAtom(String)
	 */
	@Override()
	public boolean hasAtom(String atomSymbol) {
		return getHeteroAtomCountOf(atomSymbol) > 0;
	}

	protected boolean isMultiplierValid() {
		return true;
	}
}
