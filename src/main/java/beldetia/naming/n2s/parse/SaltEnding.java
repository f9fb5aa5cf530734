package beldetia.naming.n2s.parse;

import beldetia.naming.n2s.lex.data.LocantList;
import beldetia.struc.MolAtom;

/**
 * The anion ending of a salt ("sodium ...ide"): the counter ion's atom, and whether a hydrogen
 * stays ("hydrogen ...").
 */
public class SaltEnding extends Suffix {
    private final MolAtom atom;
    private final boolean hydro;

    /**
     * No group value is given, so Suffix.connect adds nothing for a salt ending; the atom is kept
     * as given.
     */
    public SaltEnding(String name, MolAtom atom, boolean hydro, LocantList locants, int mul) {
        super(name, locants, mul);
        this.atom = atom;
        this.hydro = hydro;
    }

    public MolAtom getMolAtom() {
        return atom;
    }

    public boolean hasHydro() {
        return hydro;
    }
}
