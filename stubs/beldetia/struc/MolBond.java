/*
 * Stand-in for the maker's toolkit class beldetia.struc.MolBond: a bond with its type, the wedge
 * flags (mask 0x30) and the cis/trans setting of a double bond, with the members this project calls.
 * Not the maker's code.
 */
package beldetia.struc;

public class MolBond {
    public static final int SINGLE = 1;
    public static final int DOUBLE = 2;
    public static final int TRIPLE = 3;
    public static final int AROMATIC = 4;
    /** Double-bond stereo values: the reference atoms on the same side, or on opposite sides. */
    public static final int CIS = 128;
    public static final int TRANS = 64;
    public static final int TYPE_MASK = 0xf;

    MolAtom atom1, atom2;
    int flags;
    /** Double-bond stereo: reference atoms and CIS or TRANS; 0 for none. */
    MolAtom ref1, ref2;
    int stereo2;

    public MolBond(MolAtom a1, MolAtom a2) {
        this(a1, a2, SINGLE);
    }

    public MolBond(MolAtom a1, MolAtom a2, int flags) {
        atom1 = a1;
        atom2 = a2;
        this.flags = flags;
    }

    public MolAtom getAtom1() { return atom1; }

    public MolAtom getAtom2() { return atom2; }

    public MolAtom getOtherAtom(MolAtom a) {
        return a == atom1 ? atom2 : a == atom2 ? atom1 : null;
    }

    public int getType() { return flags & TYPE_MASK; }

    /**
     * Sets the bond type. An aromatic bond made single hands its share of the ring back to its
     * atoms: their hydrogens follow the valence again instead of a count set for the ring.
     */
    public void setType(int type) {
        if (getType() == AROMATIC && type == SINGLE) {
            atom1.fixedH = atom2.fixedH = -1;
        }
        flags = (flags & ~TYPE_MASK) | (type & TYPE_MASK);
        if (type != DOUBLE) stereo2 = 0;
    }

    public int getFlags() { return flags; }

    public void setFlags(int f) { flags = f; }

    public void setFlags(int f, int mask) {
        flags = (flags & ~mask) | (f & mask);
    }

    /** Sets the double bond so that a1 (on one end) and a4 (on the other) stand CIS or TRANS. */
    public void setStereo2Flags(MolAtom a1, MolAtom a4, int stereo) {
        if (a1.isBoundTo(atom2) && a4.isBoundTo(atom1) && !a1.isBoundTo(atom1)) {
            MolAtom t = a1; a1 = a4; a4 = t;
        }
        ref1 = a1;
        ref2 = a4;
        stereo2 = stereo & (CIS | TRANS);
    }

    /**
     * @return CIS or TRANS for the first other neighbours of both ends, as set by setStereo2Flags;
     *         0 when the bond has no stereo
     */
    public int calcStereo2() {
        if (stereo2 == 0 || getType() != DOUBLE) return 0;
        MolAtom n1 = firstOther(atom1, atom2), n2 = firstOther(atom2, atom1);
        if (n1 == null || n2 == null) return 0;
        boolean same = (n1 == ref1) == (n2 == ref2);
        return same ? stereo2 : (stereo2 == CIS ? TRANS : CIS);
    }

    private static MolAtom firstOther(MolAtom a, MolAtom not) {
        for (int i = 0; i < a.getBondCount(); i++) {
            MolAtom o = a.getLigand(i);
            if (o != not) return o;
        }
        return null;
    }

    @Override
    public String toString() {
        return atom1 + "-" + getType() + "-" + atom2;
    }
}
