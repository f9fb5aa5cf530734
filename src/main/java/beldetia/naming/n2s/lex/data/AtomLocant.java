/*
 * Locant that names an atom by atomic number, with an optional position index and primes, such as
 * N, N2 or O3'. The static builders turn an element symbol into an atomic number. `getAtomHarder`
 * resolves the atom in a Str either by position, taking the atom or a hydrogen-bearing neighbour
 * of that element, or as the only substitutable atom of that element.
 */
package beldetia.naming.n2s.lex.data;

import beldetia.naming.n2s.N2S;
import beldetia.naming.n2s.Util;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import java.util.ArrayList;
import java.util.Iterator;

public class AtomLocant extends Locant {
    public static AtomLocant create(char atom) {
        return create(0, atom);
    }

    public static AtomLocant create(int num, char atom) {
        return create(num, 0, atom);
    }

    public static AtomLocant create(int num, int primes, char atom) {
        return create(num, primes, MolAtom.numOf("" + atom));
    }

    public static AtomLocant create(int num, int primes, int atno) {
        return new AtomLocant(num, primes, atno);
    }

    /**
     * Zero means no position yet; the LocantList overload fills it once from a following single
     * locant.
     */
    protected int locantIndex = 0;
    /**
     * Set by getAtomHarder when the atom at the indexed position had the wrong element and no
     * matching neighbour, so getUnmatchedAtno reports the requested element.
     */
    public boolean atomUnmatched;

    public int getUnmatchedAtno() {
        if (atomUnmatched)
            return getAtno();
        else
            return super.getUnmatchedAtno();
    }

    private AtomLocant(int num, int primes, int atno) {
        this.value = atno;
        this.locantIndex = num;
        setParent(primes);
        // Creating a locant this way sets the global structureMatches flag as a side effect.
        N2S.getState().structureMatches = true;
    }

    /**
     * Copies the position and primes from l and requires a positive position; for example locant 3
     * with atomic number 8 gives O3.
     */
    public AtomLocant(Locant l, int atno) {
        this.value = atno;
        this.locantIndex = l.getSimpleValue();
        if (locantIndex <= 0)
            throw new RuntimeException("Invalid atom locant");
        this.primes = l.primes;
    }

    public int getLocantIndex() {
        return locantIndex;
    }

    public void setLocantIndex(int locantIndex) {
        this.locantIndex = locantIndex;
    }

    public boolean setLocantIndex(LocantList l) {
        return setLocantIndex(l.getSingleLocant());
    }

    /**
     * Fails when a position is already set, when there is no single locant, or when its simple
     * value is not positive.
     */
    private boolean setLocantIndex(Locant locant) {
        if (locantIndex != 0)
            return false;

        if (locant == null)
            return false;

        int value = locant.getSimpleValue();
        if (value <= 0)
            return false;

        this.locantIndex = value;
        return true;
    }

    /**
     * Element symbol, then the position if positive, then one apostrophe per prime, so N with
     * position 2 and one prime prints N2'.
     */
    public String toString() {
        String res = getAtomSymbol();
        if (locantIndex > 0)
            res += Integer.toString(locantIndex);
        int i = getPrimes();
        while (--i >= 0)
            res += "'";
        return res;
    }

    public String getAtomSymbol() {
        return MolAtom.symbolOf(value);
    }

    public boolean equals(Object o) {
        if (!(o instanceof AtomLocant))
            return false;

        AtomLocant oo = (AtomLocant) o;
        return getAtno() == oo.getAtno() && locantIndex == oo.locantIndex && getPrimes() == oo.getPrimes();
    }

    public StereoNumber toStereoNumber() {
        if (getAtno() == 16)
            return new StereoNumber(16);
        return null;
    }

    /**
     * The numeric value holds the atomic number, so callers must use getAtno instead.
     */
    public int getValue() {
        throw new RuntimeException("use getAtno");
    }

    public int getAtno() {
        return value;
    }

    @Override
    public boolean isEquivalentToBeta() {
        return getAtno() == 5;
    }

    @Override
    public MolAtom getAtom(Str str) {
        MolAtom res = super.getAtom(str);
        // With atomic number 5 the lookup falls back to the Beta locant when the normal search
        // finds nothing.
        if (res == null && isEquivalentToBeta())
            res = str.getAtom(Locant.Beta);
        return res;
    }

    @Override
    MolAtom getAtomHarder(Str str) {
        // Looks up the plain position with the same primes. It returns that atom if its element
        // matches, else the first neighbour of that element with implicit hydrogens, else the atom
        // itself marked unmatched.
        if (this.getLocantIndex() > 0) {
            atomUnmatched = false;
            Locant base = new SimpleLocant(getLocantIndex(), getParent());
            MolAtom res = str.getAtom(base);
            if (res != null) {
                if (res.getAtno() == getAtno())
                    return res;

                for (MolAtom a : res.getLigands()) {
                    if (a.getAtno() == getAtno() && Util.getImplicitHcount(a) > 0)
                        return a;
                }

                atomUnmatched = true;
                return res;
            }
        }

        // Applies only without position and primes. It collects substitutable parent atoms of the
        // element, and if they are not all equivalent it drops ester-tagged oxygens and requires
        // exactly one to remain.
        if (getParent() == 0 && getLocantIndex() <= 0) {
            ArrayList<MolAtom> candidates = new ArrayList<>();
            for (MolAtom a : str.parentAtoms()) {
                if (a.getAtno() != getAtno())
                    continue;
                if (!str.canSubstitute(a, false))
                    continue;
                candidates.add(a);
            }
            if (!Str.allEquivalent(str.getParentMol(), candidates)) {
                for (Iterator<MolAtom> it = candidates.iterator(); it.hasNext(); ) {
                    MolAtom a = it.next();
                    if (a.getAtno() == 8 && Str.hasKeyword(a, "ester"))
                        it.remove();
                }

                if (candidates.size() != 1)
                    candidates = null;
            }

            if (candidates != null) {
                MolAtom res = candidates.get(0);
                // For a sulfur held by one double bond, the double bond moves to a single-bonded
                // oxygen on the same root, and a -1 charge on that oxygen is cleared. Root =S with
                // -O(-) thus becomes -S with =O, and the sulfur is returned either way.
                if (res.getAtno() == 16 && res.getBondCount() == 1 && res.getBond(0).getType() == MolBond.DOUBLE) {
                    MolBond b1 = res.getBond(0);
                    MolAtom root = res.getLigand(0);
                    for (MolAtom other : root.getLigands()) {
                        int atno = other.getAtno();
                        if (atno == 8) {
                            MolBond b2 = root.getBondTo(other);
                            if (b2.getType() == MolBond.SINGLE) {
                                b1.setType(MolBond.SINGLE);
                                b2.setType(MolBond.DOUBLE);
                                if (other.getCharge() == -1)
                                    other.setCharge(0);
                                return res;
                            }
                        }
                    }
                }
                return res;
            }
        }
        // Also reached when primes are set but no position, or when an indexed lookup finds no
        // atom.
        return null;
    }

}
