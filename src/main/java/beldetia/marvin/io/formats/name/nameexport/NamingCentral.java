package beldetia.marvin.io.formats.name.nameexport;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Numbering of ring systems for naming.
 */
public class NamingCentral {
    /** Heteroatoms in the order in which they get low locants (IUPAC FR-5.4 c). */
    private static final int[] HETERO_ORDER = {9, 17, 35, 53, 8, 16, 34, 52, 7, 15, 33, 51, 83, 14, 32, 50, 82, 5, 80};

    /**
     * The IUPAC numbering of an ortho-fused polycyclic system. The periphery is numbered
     * clockwise from the atom that follows a fusion atom (the most counterclockwise non-fusion
     * atom of the upper right ring); a fusion carbon takes the number before it with a letter
     * ("4a"), a fusion heteroatom a number of its own. Of the possible numberings the one is
     * taken that gives, in turn, low locants to the heteroatoms together, to the heteroatoms in
     * the order O, S, Se, Te, N, P..., to the fusion carbon atoms, then to the fusion
     * heteroatoms.
     *
     * @param fused the molecule is a fused system (the only kind numbered here)
     * @return for each atom its locant: n for a numbered atom, n * 1000000 + letter * 100 for a
     *         fusion carbon with a letter (1 for "a"), 0 for an atom outside the rings; null when
     *         the molecule has no fused ring system
     */
    public static int[] getNumbering(Molecule molecule, boolean fused) {
        return new Numbering(molecule).best();
    }

    /** One numbering job: the molecule and its ring bonds. */
    private static final class Numbering {
        private final Molecule m;
        private final Set<MolBond> ringBonds = new HashSet<MolBond>();

        Numbering(Molecule m) {
            this.m = m;
            for (int i = 0; i < m.getBondCount(); i++) {
                if (m.isRingBond(i)) {
                    ringBonds.add(m.getBond(i));
                }
            }
        }

        int[] best() {
            List<MolAtom> periphery = periphery();
            if (periphery == null) {
                return null;
            }
            int n = periphery.size();
            int[] best = null;
            for (int start = 0; start < n; start++) {
                for (int dir = -1; dir <= 1; dir += 2) {
                    MolAtom previous = periphery.get(((start - dir) % n + n) % n);
                    if (isFusion(periphery.get(start)) || !isFusion(previous)) {
                        continue;
                    }
                    int[] candidate = number(periphery, start, dir);
                    if (best == null || better(candidate, best)) {
                        best = candidate;
                    }
                }
            }
            return best;
        }

        private boolean isFusion(MolAtom a) {
            int d = 0;
            for (int i = 0; i < a.getBondCount(); i++) {
                if (ringBonds.contains(a.getBond(i))) {
                    d++;
                }
            }
            return d >= 3;
        }

        /** The peripheral ring atoms in cyclic order, walking past the fusion bonds; null if none. */
        private List<MolAtom> periphery() {
            MolAtom start = null;
            boolean anyFusion = false;
            for (MolAtom a : m.getAtomArray()) {
                boolean inRing = false;
                for (int i = 0; i < a.getBondCount(); i++) {
                    inRing |= ringBonds.contains(a.getBond(i));
                }
                anyFusion |= isFusion(a);
                if (inRing && !isFusion(a) && start == null) {
                    start = a;
                }
            }
            if (start == null || !anyFusion) {
                return null;
            }
            List<MolAtom> res = new ArrayList<MolAtom>();
            MolAtom previous = null, current = start;
            do {
                res.add(current);
                MolAtom next = null;
                for (int i = 0; i < current.getBondCount() && next == null; i++) {
                    MolBond b = current.getBond(i);
                    MolAtom other = b.getOtherAtom(current);
                    boolean fusionBond = isFusion(current) && isFusion(other);
                    if (other != previous && ringBonds.contains(b) && !fusionBond) {
                        next = other;
                    }
                }
                if (next == null || res.size() > m.getAtomCount()) {
                    return null;
                }
                previous = current;
                current = next;
            } while (current != start);
            return res;
        }

        private int[] number(List<MolAtom> periphery, int start, int dir) {
            int[] res = new int[m.getAtomCount()];
            int n = periphery.size(), number = 0, letter = 0;
            for (int k = 0; k < n; k++) {
                MolAtom a = periphery.get(((start + dir * k) % n + n) % n);
                if (isFusion(a) && a.getAtno() == 6) {
                    res[m.indexOf(a)] = number * 1000000 + ++letter * 100;
                } else {
                    res[m.indexOf(a)] = ++number;
                    letter = 0;
                }
            }
            return res;
        }

        private boolean better(int[] a, int[] b) {
            int c = compare(locants(a, -1), locants(b, -1));
            for (int i = 0; c == 0 && i < HETERO_ORDER.length; i++) {
                c = compare(locants(a, HETERO_ORDER[i]), locants(b, HETERO_ORDER[i]));
            }
            if (c == 0) {
                c = compare(fusionLocants(a, true), fusionLocants(b, true));
            }
            if (c == 0) {
                c = compare(fusionLocants(a, false), fusionLocants(b, false));
            }
            return c < 0;
        }

        /** The sorted locants of the heteroatoms of the element (-1: of all heteroatoms). */
        private int[] locants(int[] numbering, int atno) {
            List<Integer> res = new ArrayList<Integer>();
            for (int i = 0; i < numbering.length; i++) {
                int z = m.getAtom(i).getAtno();
                if (numbering[i] != 0 && z != 6 && (atno == -1 || z == atno)) {
                    res.add(order(numbering[i]));
                }
            }
            return sorted(res);
        }

        private int[] fusionLocants(int[] numbering, boolean carbon) {
            List<Integer> res = new ArrayList<Integer>();
            for (int i = 0; i < numbering.length; i++) {
                MolAtom a = m.getAtom(i);
                if (numbering[i] != 0 && isFusion(a) && (a.getAtno() == 6) == carbon) {
                    res.add(order(numbering[i]));
                }
            }
            return sorted(res);
        }
    }

    /** A locant as a number that orders "4" before "4a" before "5". */
    private static int order(int locant) {
        return locant < 1000000 ? locant * 100 : locant / 10000 + locant / 100 % 100;
    }

    private static int[] sorted(List<Integer> list) {
        int[] res = list.stream().mapToInt(Integer::intValue).toArray();
        Arrays.sort(res);
        return res;
    }

    /** Compares at the first point of difference. */
    private static int compare(int[] a, int[] b) {
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            if (a[i] != b[i]) {
                return Integer.compare(a[i], b[i]);
            }
        }
        return 0;
    }
}
