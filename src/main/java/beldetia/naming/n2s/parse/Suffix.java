package beldetia.naming.n2s.parse;

import beldetia.formats.MolFormatException;
import beldetia.naming.n2s.NameImportException;
import beldetia.naming.n2s.Util;
import beldetia.naming.n2s.lex.data.LocantList;
import beldetia.naming.n2s.lex.data.Str;
import beldetia.naming.n2s.lex.data.Token;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * A suffix of a structure ("ol", "one", "amine"): a group put on the atoms of its locants, once
 * per multiplicity. The value is the group's SMILES; a leading '=' makes the bond double.
 */
public class Suffix extends Token {
    protected LocantList locant;
    private final int multiplicity;
    private String value = "";

    public Suffix(String name, LocantList locants, int mul) {
        super(name);
        // A missing locant list becomes an empty one.
        this.locant = locants == null ? new LocantList() : locants;
        this.multiplicity = mul;
    }

    public Suffix(String name, String value, LocantList locants, int mul) {
        this(name, locants, mul);
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }

    public LocantList getLocant() {
        return locant;
    }

    public void setLocant(LocantList locant, Str parent) {
        // The parent is not used here.
        this.locant = locant;
    }

    public int getMultiplicity() {
        return multiplicity;
    }

    /** Suffixes of higher priority are applied first. */
    public int priority() {
        // The default priority is 0.
        return 0;
    }

    public boolean connect(Str parent) {
        return parent.connect(this);
    }

    /** Bonds the group of the value to the atom. */
    public void connect(Str parent, MolAtom connectionPoint) {
        // An empty value, the default for suffixes built without one, adds nothing.
        if (value.isEmpty()) {
            return;
        }
        // '=' gives a double bond and '#' a triple one; the sign is stripped before parsing, so
        // "=O" parses "O" and bonds it with order 2.
        int order = value.startsWith("=") ? 2 : value.startsWith("#") ? 3 : 1;
        Molecule group;
        try {
            group = Util.parseSmilesOrAny(order > 1 ? value.substring(1) : value);
        } catch (MolFormatException e) {
            throw new NameImportException(e);
        }
        // The group's first atom is the one bonded, so the value must start with the attaching
        // atom.
        MolAtom first = group.getAtom(0);
        parent.getMol().fuse(group);
        // The bond is added after the fuse, so both of its atoms are in the parent molecule.
        parent.getMol().add(new MolBond(connectionPoint, first, order));
    }

    /** The first atom of the parent that has hydrogens left. */
    public MolAtom getDefaultSuffixPoint(Str parent) {
        // The first atom in parentAtoms order with an implicit hydrogen wins; when no atom has
        // one, the result is null and callers must handle that.
        for (MolAtom a : parent.parentAtoms()) {
            if (Util.getImplicitHcount(a) > 0) {
                return a;
            }
        }
        return null;
    }
}
