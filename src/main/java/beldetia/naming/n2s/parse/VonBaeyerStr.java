/*
 * Builds the carbon skeleton of a von Baeyer bicycle from three bridge lengths, which must hold at
 * least three entries. Atom 1 is the first bridgehead. The first two bridges run from it to the
 * second bridgehead and back, forming the main ring. The third bridge then joins the two heads.
 * Each atom gets its number as a string locant when it is made, so the numbering is the order of
 * creation.
 */
package beldetia.naming.n2s.parse;

import beldetia.naming.n2s.Util;
import beldetia.naming.n2s.lex.data.Str;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * A von Baeyer ring system, "bicyclo[2.2.1]": two bridgeheads joined by bridges of the given
 * lengths, numbered from the first bridgehead along the longest bridge. Aromatic systems have
 * aromatic bonds in the main ring.
 */
public class VonBaeyerStr extends Str {
    final boolean aromatic;
    private final int[] bridges;

    public VonBaeyerStr(String name, int[] bridges, boolean aromatic) {
        super(name);
        this.bridges = bridges;
        this.aromatic = aromatic;
    }

    @Override
    public Molecule createParentMolecule() {
        Molecule m = Util.newMolecule();
        // Only the main ring can be aromatic; the bonds of the third bridge below are always
        // single.
        int type = aromatic ? MolBond.AROMATIC : MolBond.SINGLE;
        MolAtom head1 = atom(m, 1);
        MolAtom prev = head1;
        // n is the next locant to hand out; for [2.2.1] the heads get 1 and 4 and the bridges get
        // 2-3, 5-6 and 7, which makes seven carbons in all.
        int n = 2;
        for (int i = 0; i < bridges[0]; i++) {
            MolAtom a = atom(m, n++);
            m.add(new MolBond(prev, a, type));
            prev = a;
        }
        MolAtom head2 = atom(m, n++);
        m.add(new MolBond(prev, head2, type));
        prev = head2;
        for (int i = 0; i < bridges[1]; i++) {
            MolAtom a = atom(m, n++);
            m.add(new MolBond(prev, a, type));
            prev = a;
        }
        m.add(new MolBond(prev, head1, type));
        prev = head1;
        // With a zero third bridge, as in [4.4.0], the loop is skipped and prev is still head1, so
        // the two heads are bonded directly.
        for (int i = 0; i < bridges[2]; i++) {
            MolAtom a = atom(m, n++);
            m.add(new MolBond(prev, a, MolBond.SINGLE));
            prev = a;
        }
        m.add(new MolBond(prev, head2, MolBond.SINGLE));
        return m;
    }

    private MolAtom atom(Molecule m, int locant) {
        MolAtom a = new MolAtom(6);
        setLocant(a, Integer.toString(locant));
        m.add(a);
        return a;
    }

    @Override
    public boolean isCyclic() {
        return true;
    }
}
