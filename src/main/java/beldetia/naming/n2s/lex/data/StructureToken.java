package beldetia.naming.n2s.lex.data;

import beldetia.formats.MolFormatException;
import beldetia.naming.n2s.NameImportException;
import beldetia.naming.n2s.Util;
import beldetia.naming.n2s.parse.ElementStr;
import beldetia.struc.Molecule;

/**
 * A word of the name whose dictionary value is a structure: a SMILES whose locant labels
 * (|$...$|) become the atoms' locants.
 */
public class StructureToken extends Str {
    private String value;
    /** The stereo configuration the structure has by default (amino acids, sugars). */
    protected int defaultStereo;

    public StructureToken(String name, String value) {
        super(name);
        this.value = value;
    }

    /** The token for a dictionary structure: an element ion, an amino acid, a sugar or a plain one. */
    public static Token create(String name, String value) {
        // Order matters: a bracketed atom with a '+' after the first character is taken as an
        // element ion before the amino-acid marker or a sugar name is checked.
        if (value.startsWith("[") && value.endsWith("]") && value.indexOf('+') > 0) {
            return ElementStr.create(name, value);
        }
        if (value.contains("AminoAcid")) {
            // The "AminoAcid" marker only selects the token type and is removed from the SMILES
            // kept.
            return new AminoAcidStr(name, value.replace("AminoAcid", ""));
        }
        if (name.contains("pyranos") || name.contains("furanos")) {
            return new Sugar(name, value);
        }
        return new StructureToken(name, value);
    }

    /** Reads a locant label: digits, a letter, primes ("4a", "2'"). */
    public static Locant parseLocant(String s) {
        int value = 0, primes = 0;
        for (char c : s.toCharArray()) {
            if (Character.isDigit(c)) {
                value = value * 10 + (c - '0');
            } else if (Character.isLowerCase(c)) {
                // Each letter shifts the number by two decimal digits, so "4a" gives 4 * 100 + 1 =
                // 401 and "2'" gives 2 with one prime. Other characters, such as capitals, are
                // skipped, and "" gives 0.
                value = value * 100 + (c - 'a' + 1);
            } else if (c == '\'') {
                primes++;
            }
        }
        return new SimpleLocant(value, primes);
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
        // The molecule built from the old value is dropped.
        setMol(null);
    }

    @Override
    public Molecule createParentMolecule() {
        try {
            return Util.parseSmilesOrAny(value);
        } catch (MolFormatException e) {
            throw new NameImportException(e);
        }
    }

    /**
     * @param fresh a new copy of the parent molecule rather than the one being built
     */
    public Molecule getParentMol(boolean fresh) {
        if (fresh) {
            // A fresh parse replaces the kept molecule, so changes made to the previous one are no
            // longer held here.
            setMol(createParentMolecule());
        }
        return getParentMol();
    }
}
