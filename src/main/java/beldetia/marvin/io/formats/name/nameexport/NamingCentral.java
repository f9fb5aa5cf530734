package beldetia.marvin.io.formats.name.nameexport;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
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
     * atom of the upper right ring); with three or more six-membered rings, only the orientations
     * with the most rings in a horizontal row, then the most rings in the upper right quadrant,
     * are taken (IUPAC FR-5.3). A fusion carbon takes the number before it with a letter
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
        // The result is null when no atom has three ring bonds, or when the periphery walk does
        // not close.
        return new Numbering(molecule).best();
    }

    /** One numbering job: the molecule and its ring bonds. */
    private static final class Numbering {
        private final Molecule m;
        private final Set<MolBond> ringBonds = new HashSet<MolBond>();
        /** The smallest rings, each in ring order. */
        private final List<List<MolAtom>> rings = new ArrayList<List<MolAtom>>();
        /** Bonds shared by two rings. */
        private final Set<MolBond> innerBonds = new HashSet<MolBond>();

        /**
         * Rings are the smallest cycles through each ring bond, and each atom set is kept once. A
         * bond met in a second ring becomes inner, which makes it a fusion bond.
         */
        Numbering(Molecule m) {
            this.m = m;
            for (int i = 0; i < m.getBondCount(); i++) {
                if (m.isRingBond(i)) {
                    ringBonds.add(m.getBond(i));
                }
            }
            Set<Set<MolAtom>> seen = new HashSet<Set<MolAtom>>();
            Set<MolBond> inOne = new HashSet<MolBond>();
            for (MolBond b : ringBonds) {
                List<MolAtom> ring = smallestRing(b);
                if (ring != null && seen.add(new HashSet<MolAtom>(ring))) {
                    rings.add(ring);
                    for (int k = 0; k < ring.size(); k++) {
                        MolBond rb = ring.get(k).getBondTo(ring.get((k + 1) % ring.size()));
                        if (!inOne.add(rb)) {
                            innerBonds.add(rb);
                        }
                    }
                }
            }
        }

        /** The shortest cycle through the bond, from one of its atoms round to the other. */
        private List<MolAtom> smallestRing(MolBond bond) {
            // This is a breadth-first search over ring bonds other than the given one, so the path
            // has the fewest bonds. The list runs from atom1 to atom2, and the given bond closes
            // it. It is null when no other path exists.
            MolAtom from = bond.getAtom1(), to = bond.getAtom2();
            Map<MolAtom, MolAtom> back = new HashMap<MolAtom, MolAtom>();
            ArrayDeque<MolAtom> queue = new ArrayDeque<MolAtom>();
            back.put(from, from);
            queue.add(from);
            while (!queue.isEmpty() && !back.containsKey(to)) {
                MolAtom a = queue.poll();
                for (int i = 0; i < a.getBondCount(); i++) {
                    MolBond b = a.getBond(i);
                    MolAtom o = b.getOtherAtom(a);
                    if (b != bond && ringBonds.contains(b) && !back.containsKey(o)) {
                        back.put(o, a);
                        queue.add(o);
                    }
                }
            }
            if (!back.containsKey(to)) {
                return null;
            }
            List<MolAtom> res = new ArrayList<MolAtom>();
            for (MolAtom a = to; a != from; a = back.get(a)) {
                res.add(0, a);
            }
            res.add(0, from);
            return res;
        }

        /**
         * A candidate starts at a non-fusion atom whose predecessor in the walking direction is a
         * fusion atom. Ties keep the first candidate found, because better is strict.
         */
        int[] best() {
            List<MolAtom> periphery = periphery();
            if (periphery == null) {
                return null;
            }
            int n = periphery.size();
            Set<Integer> oriented = oriented(periphery);
            int[] best = null;
            for (int start = 0; start < n; start++) {
                for (int dir = -1; dir <= 1; dir += 2) {
                    // Index arithmetic that stays non-negative: with n = 10, start 0 and dir 1,
                    // the predecessor is index 9.
                    MolAtom previous = periphery.get(((start - dir) % n + n) % n);
                    // The oriented set stores (start + 1) * dir. The +1 keeps start 0 signed, so
                    // start 0 with dir -1 is -1.
                    if (isFusion(periphery.get(start)) || !isFusion(previous)
                            || oriented != null && !oriented.contains((start + 1) * dir)) {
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

        /**
         * A fusion atom has three or more ring bonds.
         */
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
            // The walk starts at the first ring atom that is not a fusion atom. Without any fusion
            // atom there is no fused system, and the result is null.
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
                // Inner bonds are skipped, so a fusion atom has one way on. At the start, previous
                // is null, so bond order picks the direction.
                for (int i = 0; i < current.getBondCount() && next == null; i++) {
                    MolBond b = current.getBond(i);
                    MolAtom other = b.getOtherAtom(current);
                    if (other != previous && ringBonds.contains(b) && !innerBonds.contains(b)) {
                        next = other;
                    }
                }
                // A dead end, or more steps than atoms, means the outer bonds do not form one
                // cycle through the start.
                if (next == null || res.size() > m.getAtomCount()) {
                    return null;
                }
                previous = current;
                current = next;
            } while (current != start);
            return res;
        }

        /**
         * The numberings (start index times direction, the start counted from 1) that begin at
         * the most counterclockwise non-fusion atom of the upper right ring and go clockwise, in
         * the orientations with the most rings in a horizontal row, then the most rings in the
         * upper right quadrant (a ring on an axis counts half). The rings are laid on a hexagonal
         * grid; null, so any start may be taken, for fewer than three rings or rings that are not
         * all six-membered.
         */
        private Set<Integer> oriented(List<MolAtom> periphery) {
            // The 12 turns are six rotations by 60 degrees and their mirror images. Fewer than
            // three rings, or rings that do not fit the grid, give null.
            Map<MolAtom, double[]> pos = new HashMap<MolAtom, double[]>();
            double[][] centers = new double[rings.size()][];
            if (rings.size() < 3 || !place(pos, centers)) {
                return null;
            }
            Set<Integer> res = new HashSet<Integer>();
            double bestRow = 0, bestQuadrant = -1;
            for (int turn = 0; turn < 12; turn++) {
                double angle = Math.PI / 3 * (turn % 6);
                int mirror = turn < 6 ? 1 : -1;
                double[][] c = new double[centers.length][];
                for (int r = 0; r < c.length; r++) {
                    c[r] = turn(centers[r], angle, mirror);
                }
                double area = 0;
                for (int k = 0; k < periphery.size(); k++) {
                    double[] p = turn(pos.get(periphery.get(k)), angle, mirror);
                    double[] q = turn(pos.get(periphery.get((k + 1) % periphery.size())), angle, mirror);
                    area += p[0] * q[1] - q[0] * p[1];
                }
                // The shoelace sum is positive for a counterclockwise list order. Clockwise then
                // means walking the list backwards, which is -1.
                int clockwise = area > 0 ? -1 : 1;
                for (int r = 0; r < c.length; r++) {
                    int length = 1;
                    // Hexagons that share a vertical side have centers sqrt(3) apart. Each ring is
                    // tried as the left end, so the leftmost ring of a row sees the full length.
                    while (indexAt(c, c[r][0] + length * Math.sqrt(3), c[r][1]) >= 0) {
                        length++;
                    }
                    // The origin is the middle of the row. A ring on one axis adds 0.5, and a ring
                    // at the origin adds 0.25.
                    double ox = c[r][0] + (length - 1) * Math.sqrt(3) / 2, oy = c[r][1], quadrant = 0;
                    for (double[] ring : c) {
                        quadrant += half(ring[0] - ox) * half(ring[1] - oy);
                    }
                    // Orientations worse than the best so far are skipped. Equal ones add their
                    // starts to the set.
                    if (length < bestRow || length == bestRow && quadrant < bestQuadrant - 1e-6) {
                        continue;
                    }
                    // Initial bestRow is 0 and bestQuadrant -1, so the first orientation always
                    // resets the set.
                    if (length > bestRow || quadrant > bestQuadrant + 1e-6) {
                        res.clear();
                        bestRow = length;
                        bestQuadrant = quadrant;
                    }
                    // The upper ring is the topmost center, and the rightmost one on ties.
                    int upper = 0;
                    for (int u = 1; u < c.length; u++) {
                        double dy = c[u][1] - c[upper][1];
                        if (dy > 1e-6 || dy > -1e-6 && c[u][0] > c[upper][0]) {
                            upper = u;
                        }
                    }
                    int n = periphery.size();
                    for (int k = 0; k < n; k++) {
                        MolAtom a = periphery.get(k), previous = periphery.get(((k - clockwise) % n + n) % n);
                        // The sign of the stored value matches the dir that best() uses.
                        if (!isFusion(a) && rings.get(upper).contains(a) && isFusion(previous)) {
                            res.add((k + 1) * clockwise);
                        }
                    }
                }
            }
            return res;
        }

        /** Lays the rings as regular hexagons of unit side; false where they do not fit. */
        private boolean place(Map<MolAtom, double[]> pos, double[][] centers) {
            // The first ring's vertices lie at 30 + 60k degrees, so the hexagons are pointy-topped
            // with unit side.
            for (List<MolAtom> ring : rings) {
                if (ring.size() != 6) {
                    return false;
                }
            }
            centers[0] = new double[]{0, 0};
            for (int k = 0; k < 6; k++) {
                double angle = Math.PI / 6 + Math.PI / 3 * k;
                pos.put(rings.get(0).get(k), new double[]{Math.cos(angle), Math.sin(angle)});
            }
            // Passes repeat until none places a ring, because a ring can only be placed next to a
            // ring that is already placed.
            for (boolean placed = true; placed; ) {
                placed = false;
                for (int r = 1; r < rings.size(); r++) {
                    List<MolAtom> ring = rings.get(r);
                    for (int k = 0; k < 6 && centers[r] == null; k++) {
                        MolAtom x = ring.get(k), y = ring.get((k + 1) % 6);
                        int owner = -1;
                        for (int o = 0; o < rings.size(); o++) {
                            if (o != r && centers[o] != null && rings.get(o).contains(x) && rings.get(o).contains(y)) {
                                owner = o;
                            }
                        }
                        if (owner < 0 || !pos.containsKey(x) || !pos.containsKey(y)) {
                            continue;
                        }
                        double[] px = pos.get(x), py = pos.get(y);
                        // The owner's center is reflected through the middle of the shared bond.
                        // An owner at (0,0) sharing its right side gives (sqrt(3), 0).
                        double[] c = {px[0] + py[0] - centers[owner][0], px[1] + py[1] - centers[owner][1]};
                        centers[r] = c;
                        placed = true;
                        double ax = Math.atan2(px[1] - c[1], px[0] - c[0]);
                        double step = ax - Math.atan2(py[1] - c[1], py[0] - c[0]);
                        // The step turns from x away from y, so ring.get(k - j) walks the ring's
                        // far side.
                        step = Math.signum(Math.sin(step)) * Math.PI / 3;
                        for (int j = 1; j < 6; j++) {
                            double[] p = {c[0] + Math.cos(ax + step * j), c[1] + Math.sin(ax + step * j)};
                            double[] old = pos.put(ring.get(((k - j) % 6 + 6) % 6), p);
                            // A vertex already placed elsewhere means the rings overlap on the
                            // grid.
                            if (old != null && Math.hypot(old[0] - p[0], old[1] - p[1]) > 1e-6) {
                                return false;
                            }
                        }
                    }
                }
            }
            // A ring that shares no bond with any placed ring is left unplaced.
            for (double[] c : centers) {
                if (c == null) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Rotation by the angle comes first, then the x axis is mirrored when mirror is -1.
         */
        private static double[] turn(double[] p, double angle, int mirror) {
            return new double[]{mirror * (p[0] * Math.cos(angle) - p[1] * Math.sin(angle)),
                    p[0] * Math.sin(angle) + p[1] * Math.cos(angle)};
        }

        private static int indexAt(double[][] points, double x, double y) {
            for (int i = 0; i < points.length; i++) {
                if (Math.hypot(points[i][0] - x, points[i][1] - y) < 1e-6) {
                    return i;
                }
            }
            return -1;
        }

        /** A coordinate's share of the positive side: 1, a half on the axis, 0. */
        private static double half(double d) {
            return d > 1e-6 ? 1 : d > -1e-6 ? 0.5 : 0;
        }

        /**
         * The start must not be a fusion carbon; otherwise it would get 0 * 1000000 + 100. Atoms
         * off the periphery keep 0.
         */
        private int[] number(List<MolAtom> periphery, int start, int dir) {
            int[] res = new int[m.getAtomCount()];
            int n = periphery.size(), number = 0, letter = 0;
            for (int k = 0; k < n; k++) {
                MolAtom a = periphery.get(((start + dir * k) % n + n) % n);
                // Each run of fusion carbons counts its letters from 'a' after the last plain
                // number: 4, 4a (4000100), 4b (4000200), 5. A fusion heteroatom takes the else
                // branch and gets its own number.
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
            // The criteria are all heteroatoms first, then each element in HETERO_ORDER, then
            // fusion carbons, then fusion heteroatoms.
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
        // A plain n becomes n * 100, and n with letter L becomes n * 100 + L. 4 gives 400, 4a
        // gives 401 and 5 gives 500.
        return locant < 1000000 ? locant * 100 : locant / 10000 + locant / 100 % 100;
    }

    private static int[] sorted(List<Integer> list) {
        int[] res = list.stream().mapToInt(Integer::intValue).toArray();
        Arrays.sort(res);
        return res;
    }

    /** Compares at the first point of difference. */
    private static int compare(int[] a, int[] b) {
        // Only the common length is compared. Every candidate numbers the same periphery, so the
        // lists of one molecule have equal lengths.
        for (int i = 0; i < Math.min(a.length, b.length); i++) {
            if (a[i] != b[i]) {
                return Integer.compare(a[i], b[i]);
            }
        }
        return 0;
    }
}
