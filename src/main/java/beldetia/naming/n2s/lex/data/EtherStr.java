package beldetia.naming.n2s.lex.data;

import beldetia.naming.n2s.Util;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

/**
 * "ether" and "thioether": the bridging atom (oxygen or sulfur) between the groups named before.
 */
public class EtherStr extends Str {
    private final int atno;

    public EtherStr(String name, int atno) {
        super(name);
        this.atno = atno;
    }

    @Override
    public Molecule createParentMolecule() {
        Molecule m = Util.newMolecule();
        // The structure is the single bridging atom, of the element atno gives.
        MolAtom a = new MolAtom(atno);
        // The "def" label makes it the atom getDefaultAtom returns when substituents connect.
        setLocant(a, "def");
        m.add(a);
        return m;
    }
}
