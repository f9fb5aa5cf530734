/*
 * "epi" bridge that connects its molecule between pairs of parent atoms. Roots come from complex
 * locants, each giving two atoms, or from `getAllAtoms` with two per locant. For each pair a fresh
 * copy of the bridge molecule is fused into the parent, and the copy's first atom is bonded singly
 * to both roots.
 */
package beldetia.naming.n2s.lex.data;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class BridgeStr extends Str {
    public int multiplier;

    public BridgeStr() {
        name ="epi";
    }

    /**
     * A bridge cannot be the parent, so asking for its complete structure throws.
     */
    public Molecule getCompleteStructureClear() {
        throw new RuntimeException("Bridge cannot be the parent");
    }

    @Override
    public Molecule createParentMolecule() {
        // A single substituent supplies the bridge molecule and is removed from the list.
        if (substituents != null && substituents.size() == 1){
            return substituents.remove(0).createParentMolecule();
        }
        return null;
    }

    @Override
    protected void connectToParent(Str parent) {
        MolAtom[] roots = getRoots(parent);
        // A multiplier of -1 is treated as 1, and the root count must be twice the multiplier, so
        // 2 needs four roots paired as (0,1) and (2,3).
        if (multiplier == -1)
            multiplier = 1;
        if (roots.length != multiplier * 2)
            throw new RuntimeException("Epi: " + roots.length + " locants for " + multiplier + " multiplicity");

        Molecule bridgeMbase = this.getMol();
        for (int i = 0; i < roots.length; i += 2) {
            Molecule bridgeM = bridgeMbase.cloneMolecule();
            fuseCleared(parent.getMol(), bridgeM);
            // Atom 0 of each copy is the attachment atom, and a radical value of 6 on it is reset
            // to 0 before bonding.
            MolAtom radical = bridgeM.getAtom(0);
            if (radical.getRadical() == 6)
                radical.setRadical(0);
            MolAtom root1 = roots[i];
            MolAtom root2 = roots[i + 1];
            if (root1 == root2)
                throw new RuntimeException("Bridge targets same atom twice");
            parent.addBond(root1, radical, MolBond.SINGLE, this);
            parent.addBond(root2, radical, MolBond.SINGLE, this);
            // Only with a single pair, a double bond directly between the two roots is made
            // single.
            if (roots.length == 2) {
                MolBond b = root1.getBondTo(root2);
                if (b != null && b.getType() == MolBond.DOUBLE)
                    b.setType(MolBond.SINGLE);
            }
        }
    }

    private MolAtom[] getRoots(Str parent) {
        if (locantsBefore != null && locantsBefore.getType() == LocantList.COMPLEX_LOCANTS) {
            MolAtom[] res = new MolAtom[locantsBefore.size() * 2];
            int n = 0;
            for (Locant loc : locantsBefore.getLocantsList()) {
                ComplexLocant l = (ComplexLocant) loc;
                res[n++] = parent.getAtom(l.getFirstLocant());
                res[n++] = parent.getAtom(l.getSecondLocant());
            }
            return res;
        } else {
            return parent.getAllAtoms(locantsBefore, 2);
        }
    }

}
