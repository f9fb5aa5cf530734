/*
 * Token for the "anhydro" prefix. It builds no molecule of its own and accepts one locant list.
 * When connected, it merges pairs of oxygen atoms of the parent found at those locants, one pair
 * per complex locant or a single pair from two plain locants.
 */
package beldetia.naming.n2s.lex.data;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class Anhydro extends Str {
    public Anhydro() {
        name = "anhydro";
    }

    @Override
    public Molecule createParentMolecule() {
        return null;
    }

    @Override
    public boolean consume(LocantList locants, int mul) {
        // Only the first locant list is accepted; a second one is refused.
        if (this.locantsBefore.hasLocant())
            return false;

        locantsBefore = locants;
        return true;
    }

    @Override
    protected void connectToParent(Str parent) {
        if (!locantsBefore.hasLocant())
            throw new RuntimeException("Missing locants for anhydro");

        // Each complex locant supplies one pair to merge, so several pairs can be merged in one
        // call.
        if (locantsBefore.getType() == LocantList.COMPLEX_LOCANTS) {
            for (Locant l : locantsBefore.getLocantsList()) {
                ComplexLocant cl = (ComplexLocant) l;
                merge(cl.getFirstLocant(), cl.getSecondLocant());
            }
            return;
        }

        // Without complex locants exactly two locants are required, for example 2,5.
        if (locantsBefore.size() != 2)
            throw new RuntimeException("Expecting 2 locants for anhydro");

        Locant l0 = locantsBefore.getLocant(0);
        Locant l1 = locantsBefore.getLocant(1);
        merge(l0, l1);
    }

    private void merge(Locant l0, Locant l1) {
        // Each position is turned into an oxygen atom locant (atomic number 8) with the same
        // number and primes, so 3 becomes O3.
        l0 = new AtomLocant(l0, 8);
        l1 = new AtomLocant(l1, 8);
        MolAtom o0 = parent.getAtom(l0);
        MolAtom o1 = parent.getAtom(l1);
        // A double first bond on either oxygen is made single before the two atoms are merged into
        // one.
        if (o0.getBond(0).getType() == MolBond.DOUBLE)
            o0.getBond(0).setType(MolBond.SINGLE);
        if (o1.getBond(0).getType() == MolBond.DOUBLE)
            o1.getBond(0).setType(MolBond.SINGLE);

        parent.mergeAtoms(o0, o1);
    }
}
