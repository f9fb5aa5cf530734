/*
 * Stand-in for the maker's toolkit class beldetia.struc.MolAtom: an atom of a MoleculeGraph with
 * element, charge, radical, hydrogens, valence property, alias string and R-group number, with the
 * members this project calls. Not the maker's code.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MolAtom implements Cloneable {
    /** Atomic number of an R-group attachment atom (written as {@code *} with an {@code _R} label). */
    public static final int RGROUP = 134;

    int atno;
    int charge;
    int radical;
    int massno;
    /** Fixed implicit hydrogen count, or -1 to compute it from the valence. */
    int fixedH = -1;
    int valenceProp = -1;
    int rgroup;
    int stereoGroupType;
    int stereoGroupNumber;
    String aliasstr;
    double x, y;
    final List<MolBond> bonds = new ArrayList<MolBond>();
    MoleculeGraph parent;
    private Map<String, Object> props;
    /** Tetrahedral stereo: the four neighbours (this atom itself for an implicit H) and the parity (1 or 2). */
    MolAtom[] stereoRefs;
    int stereoParity;

    public MolAtom(int atno) {
        this.atno = atno;
    }

    /** A copy of the atom without its bonds and parent. */
    @Override
    public MolAtom clone() {
        MolAtom c = new MolAtom(atno);
        c.charge = charge; c.radical = radical; c.massno = massno; c.fixedH = fixedH;
        c.valenceProp = valenceProp; c.rgroup = rgroup; c.aliasstr = aliasstr;
        c.stereoGroupType = stereoGroupType; c.stereoGroupNumber = stereoGroupNumber; c.x = x; c.y = y;
        return c;
    }

    public int getAtno() { return atno; }

    public void setAtno(int atno) { this.atno = atno; }

    public String getSymbol() {
        return symbolOf(atno);
    }

    public int getCharge() { return charge; }

    public void setCharge(int charge) { this.charge = charge; }

    public int getRadical() { return radical; }

    public void setRadical(int radical) { this.radical = radical; }

    public String getAliasstr() { return aliasstr; }

    public void setAliasstr(String s) { aliasstr = s; }

    public void setRgroup(int r) { rgroup = r; }

    public int getStereoGroupType() { return stereoGroupType; }

    public void setStereoGroupType(int t) { stereoGroupType = t; }

    public void setStereoGroupNumber(int n) { stereoGroupNumber = n; }

    public int getValenceProp() { return valenceProp; }

    /** Sets an explicit valence (-1: the element's default); the hydrogens follow it again. */
    public void setValenceProp(int v) {
        valenceProp = v;
        fixedH = -1;
    }

    public void putProperty(String key, Object value) {
        if (props == null) props = new HashMap<String, Object>();
        props.put(key, value);
    }

    /** Resets everything but the element and the bonds. */
    public void clear() {
        charge = radical = massno = rgroup = stereoGroupType = stereoGroupNumber = 0;
        fixedH = valenceProp = -1;
        aliasstr = null;
        props = null;
        stereoRefs = null;
    }

    public MoleculeGraph getParent() { return parent; }

    public int getBondCount() { return bonds.size(); }

    public MolBond getBond(int i) { return bonds.get(i); }

    public MolAtom getLigand(int i) { return bonds.get(i).getOtherAtom(this); }

    public MolAtom[] getLigands() {
        MolAtom[] res = new MolAtom[bonds.size()];
        for (int i = 0; i < res.length; i++) res[i] = getLigand(i);
        return res;
    }

    public MolBond getBondTo(MolAtom other) {
        for (MolBond b : bonds) {
            if (b.getOtherAtom(this) == other) return b;
        }
        return null;
    }

    public boolean isBoundTo(MolAtom other) {
        return getBondTo(other) != null;
    }

    public boolean hasAromaticBond() {
        for (MolBond b : bonds) {
            if (b.getType() == MolBond.AROMATIC) return true;
        }
        return false;
    }

    public boolean isTerminalAtom() {
        int heavy = 0;
        for (MolBond b : bonds) {
            if (b.getOtherAtom(this).atno != 1) heavy++;
        }
        return heavy <= 1;
    }

    /** @return the size of the smallest ring through this atom, or Integer.MAX_VALUE */
    public int sringsize() {
        return parent == null ? Integer.MAX_VALUE : parent.smallestRing(this);
    }

    /**
     * Sum of the bond orders; aromatic bonds count one each, plus one for the double bond of the
     * ring, which a neutral chalcogen (the O or S of furan or thiophene) or a neutral nitrogen with
     * three bonds (the N of 1-methylpyrrole) does not take.
     */
    int bondOrderSum() {
        int sum = 0, arom = 0;
        for (MolBond b : bonds) {
            int t = b.getType();
            if (t == MolBond.AROMATIC) arom++;
            else sum += t;
        }
        if (arom == 0) return sum;
        int group = groupOf(atno);
        return sum + arom + (charge == 0 && (group == 16 || group == 15 && sum + arom >= 3) ? 0 : 1);
    }

    public int getExplicitHcount() {
        int n = 0;
        for (MolBond b : bonds) {
            if (b.getOtherAtom(this).atno == 1) n++;
        }
        return n;
    }

    public void setImplicitHcount(int h) { fixedH = h; }

    public int getImplicitHcount() {
        if (fixedH >= 0) return fixedH;
        int used = bondOrderSum() + radical;
        int v = valenceProp >= 0 ? valenceProp : defaultValence(used);
        return v < 0 ? 0 : Math.max(0, v - used);
    }

    /** Smallest standard valence that holds the bonds, shifted by the charge; -1 if none. */
    private int defaultValence(int used) {
        int[] vals = PeriodicSystem.valences(atno);
        if (vals.length == 0) return -1;
        int group = groupOf(atno);
        // A cation left with four valence electrons or fewer binds with each of them (N+ 4, N+2 3)
        if (group >= 15 && charge > 0 && group - 10 - charge <= 4) return group - 10 - charge;
        for (int v : vals) {
            int cv = group >= 15 ? v + charge : v - Math.abs(charge);
            if (group == 13 && charge < 0) cv = v - charge;
            if (cv >= used) return cv;
        }
        int v = vals[vals.length - 1];
        return group >= 15 ? v + charge : v - Math.abs(charge);
    }

    private static int groupOf(int atno) {
        switch (atno) {
            case 5: case 13: case 31: case 49: return 13;
            case 7: case 15: case 33: case 51: case 83: return 15;
            case 8: case 16: case 34: case 52: return 16;
            case 9: case 17: case 35: case 53: case 85: return 17;
            default: return 0;
        }
    }

    /** The bonds plus the hydrogens. */
    public int getValence() {
        return bondOrderSum() + getImplicitHcount();
    }

    public boolean hasValenceError() {
        int[] vals = PeriodicSystem.valences(atno);
        if (vals.length == 0 || atno == 1 && bonds.isEmpty()) return false;
        int used = bondOrderSum() + radical + (fixedH >= 0 ? fixedH : 0);
        int max = valenceProp >= 0 ? valenceProp : defaultValence(Integer.MAX_VALUE);
        return used > max;
    }

    public static int numOf(String symbol) {
        if ("R".equals(symbol) || "*".equals(symbol)) return RGROUP;
        return PeriodicSystem.findAtomicNumber(symbol);
    }

    public static String symbolOf(int atno) {
        return atno == RGROUP ? "R" : PeriodicSystem.getSymbol(atno);
    }

    public static int numoxstatesOf(int atno) {
        return PeriodicSystem.valences(atno).length;
    }

    public static int oxstateOf(int atno, int i) {
        return PeriodicSystem.valences(atno)[i];
    }

    @Override
    public String toString() {
        return getSymbol() + (aliasstr != null ? "(" + aliasstr + ")" : "");
    }
}
