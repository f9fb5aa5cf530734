/*
 * Collects the locants written before one part of a name and keeps them all of a single kind. The
 * first locant added fixes the list's type, and later locants of another kind are refused. The
 * list prints as its locants joined by commas, and that text also serves as its name.
 */
package beldetia.naming.n2s.lex.data;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * The locants written together before a part of a name, all of one kind.
 */
public class LocantList extends Token {
    public static final int NOT_SET = -1;
    public static final int RING_NUMBERING = 0;
    public static final int BOND_NUMBERING = 1;
    public static final int COMPLEX_LOCANTS = 3;
    public static final int ION_NUMBERING = 4;
    public static final int FUSED_LOCANTS = 5;
    public static final int ATOM_LOCANTS = 6;
    public static final int STEREO = 7;
    public static final int SIMPLE_LOCANTS = 12;

    /**
     * Stays NOT_SET until a locant is added, and goes back to NOT_SET when removeLocant empties
     * the list.
     */
    private int type = NOT_SET;
    private final ArrayList<Locant> locants = new ArrayList<Locant>();

    public LocantList() {
        // getName is overridden to return the joined locants, but Part.is and Part.endsWith read
        // this field, which stays empty.
        name = "";
    }

    /**
     * Anything that matches none of these classes, such as a plain SimpleLocant or a
     * NonStdValenceLocant, counts as SIMPLE_LOCANTS.
     */
    private static int typeOf(Locant l) {
        if (l instanceof FusedLocant) return FUSED_LOCANTS;
        if (l instanceof BondNumber) return BOND_NUMBERING;
        if (l instanceof ComplexLocant) return COMPLEX_LOCANTS;
        if (l instanceof StereoNumber) return STEREO;
        if (l instanceof AtomLocant) return ATOM_LOCANTS;
        return SIMPLE_LOCANTS;
    }

    @Override
    public int getType() {
        return type;
    }

    public boolean tryAddLocant(Locant l) {
        int t = typeOf(l);
        // A refused locant leaves the list unchanged: a list holding "2" refuses the BondNumber
        // "2(7)".
        if (type != NOT_SET && type != t) {
            return false;
        }
        type = t;
        locants.add(l);
        return true;
    }

    public boolean tryAddLocant(LocantList list) {
        // A null list adds nothing and counts as success, and an untyped list on either side
        // merges with anything.
        if (list == null) {
            return true;
        }
        if (type != NOT_SET && list.type != NOT_SET && type != list.type) {
            return false;
        }
        if (type == NOT_SET) {
            type = list.type;
        }
        locants.addAll(list.locants);
        return true;
    }

    public void addLocant(Locant l) {
        if (!tryAddLocant(l)) {
            throw new beldetia.naming.n2s.NameImportException("Invalid locant: " + l);
        }
    }

    /** Replaces the last locant by a bond number that starts at it. */
    public void changeLastLocant(BondNumber bond) {
        // Needs at least one locant, else ArrayList.set throws. With more than one locant the list
        // keeps its earlier type.
        locants.set(locants.size() - 1, bond);
        if (locants.size() == 1) {
            type = BOND_NUMBERING;
        }
    }

    public Locant getLocant(int i) {
        return i < locants.size() ? locants.get(i) : null;
    }

    public Locant removeLocant(int i) {
        Locant res = locants.remove(i);
        if (locants.isEmpty()) {
            type = NOT_SET;
        }
        return res;
    }

    /**
     * Returns the backing list itself, so adding through it skips the type check.
     */
    public ArrayList<Locant> getLocantsList() {
        return locants;
    }

    /** @return the only locant, or null when there are none or several */
    public Locant getSingleLocant() {
        return locants.size() == 1 ? locants.get(0) : null;
    }

    /** @return the only locant when it is a simple one, else null */
    public SimpleLocant getSimpleLocant() {
        Locant l = getSingleLocant();
        return l instanceof SimpleLocant ? (SimpleLocant) l : null;
    }

    public boolean hasLocant() {
        return !locants.isEmpty();
    }

    public int size() {
        return locants.size();
    }

    public boolean isStereo() {
        return !locants.isEmpty() && locants.get(0) instanceof StereoNumber;
    }

    /** All locants are numbers followed by a Greek letter. */
    public boolean isAllNumGreek() {
        // Only isGreekLetter is tested, and an empty list gives false.
        for (Locant l : locants) {
            if (!l.isGreekLetter()) {
                return false;
            }
        }
        return !locants.isEmpty();
    }

    public boolean isAlpha() {
        return size() == 1 && locants.get(0).getValue() == Locant.ALPHA;
    }

    public boolean isBeta() {
        return size() == 1 && locants.get(0).isEquivalentToBeta();
    }

    /** Sorts locants by number, then by primes. */
    public static void sort(ArrayList<Locant> list) {
        // Example: 2', 3, 2, 1 sorts to 1, 2, 2', 3.
        list.sort(Comparator.comparingInt(Locant::getSimpleValue).thenComparingInt(Locant::getParent));
    }

    @Override
    public String getValue() {
        StringBuilder b = new StringBuilder();
        // Each locant prints by its own toString, so [1, 2'] gives "1,2'" and a fused locant adds
        // "2,3-b".
        for (Locant l : locants) {
            if (b.length() > 0) {
                b.append(',');
            }
            b.append(l);
        }
        return b.toString();
    }

    @Override
    public String getName() {
        return getValue();
    }

    @Override
    public String toString() {
        return getValue();
    }
}
