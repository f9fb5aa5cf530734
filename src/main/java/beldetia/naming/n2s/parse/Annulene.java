/*
 * Builds the benzo-fused annulene parent, in which a ring of the given size shares one bond with a
 * benzene ring. Every bond is aromatic and every atom is aliased with its locant. Only the benzo
 * form is built; the plain constructor throws.
 */
package beldetia.naming.n2s.parse;

import beldetia.naming.n2s.Util;
import beldetia.naming.n2s.lex.data.Str;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class Annulene extends Str {
    private int size;
    private boolean benzo;

    public Annulene(int size, boolean isBenzo) {
        this.benzo = isBenzo;
        this.size = size;
        if ( isBenzo ) {
            name = "benzo["+size+"]annulene";
        } else {
            name = "["+size+"]annulene";
            throw new RuntimeException("TODO annulene");
        }
    }

    @Override public Molecule createParentMolecule() {
        Molecule res = Util.newMolecule();

        assert benzo;
        // Atoms 0 to 3 form the chain with locants 1 to 4, and atom 4 is the fusion atom 4a.
        int loc = 1;
        int i = 0;
        for ( ; i<4 ; i++ ) {
            MolAtom atom = new MolAtom(6);
            res.add(atom);
            atom.setAliasstr(""+loc++);
            if ( i>0 )
                res.add(new MolBond(res.getAtom(i-1), atom, MolBond.AROMATIC));
        }
        MolAtom atom = new MolAtom(6);
        res.add(atom);
        atom.setAliasstr("4a");
        res.add(new MolBond(res.getAtom(3), atom, MolBond.AROMATIC));

        // Adds size-1 atoms, and the last one is relabelled. With size 7, atoms 5 to 10 get
        // locants 5 to 10, and atom 10 becomes "9a". This gives the benzene ring 1-2-3-4-4a-9a and
        // the seven-ring 4a through 9a.
        for ( i=5 ; i<4+size ; i++ ) {
            atom = new MolAtom(6);
            res.add(atom);
            atom.setAliasstr(""+loc++);
            res.add(new MolBond(res.getAtom(i-1), atom, MolBond.AROMATIC));
        }
        MolAtom last = res.getAtom(res.getAtomCount()-1);
        last.setAliasstr(""+(size+2)+"a");
        res.add(new MolBond(last, res.getAtom(0), MolBond.AROMATIC));
        // This bond closes both rings by linking the two "a" atoms.
        res.add(new MolBond(last, res.getAtom(4), MolBond.AROMATIC));
        return res;
    }

    public int getSize() {
        return size;
    }

    @Override public boolean isCyclic() {
        return true;
    }
}
