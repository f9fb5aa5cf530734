package beldetia.naming.n2s.parse;

import beldetia.naming.n2s.Util;
import beldetia.naming.n2s.lex.data.Str;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * A hetero atom of replacement nomenclature or of a ring name ("oxa", "aza"), put in place of a
 * skeleton atom at its locant.
 */
public class HeteroAtomStr extends Str {
    private final int atno;

    public HeteroAtomStr(String name, int atno) {
        super(name);
        this.atno = atno;
    }

    public int getAtno() {
        return atno;
    }

    @Override
    public Molecule createParentMolecule() {
        // The parent is one lone atom of atno, with no bonds and no locant.
        Molecule m = Util.newMolecule();
        m.add(new MolAtom(atno));
        return m;
    }
}
