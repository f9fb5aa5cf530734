/*
 * Stand-in for the maker's toolkit class beldetia.struc.MoleculeGraph: the atoms and bonds of a
 * molecule and the graph operations this project calls (rings, aromaticity, stereo, invariants, 2D
 * clean). Chemistry is handed on to CDK through CdkBridge. Not the maker's code.
 */
package beldetia.struc;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.graph.GraphUtil;
import org.openscience.cdk.graph.invariant.Canon;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.ringsearch.RingSearch;
import org.openscience.cdk.stereo.Stereocenters;

import java.util.ArrayList;
import java.util.List;

public class MoleculeGraph {
    final List<MolAtom> atoms = new ArrayList<MolAtom>();
    final List<MolBond> bonds = new ArrayList<MolBond>();
    int dim;

    public int getAtomCount() { return atoms.size(); }

    public MolAtom getAtom(int i) { return atoms.get(i); }

    public MolAtom[] getAtomArray() { return atoms.toArray(new MolAtom[0]); }

    public int getBondCount() { return bonds.size(); }

    public MolBond getBond(int i) { return bonds.get(i); }

    public int indexOf(MolAtom a) { return atoms.indexOf(a); }

    public int indexOf(MolBond b) { return bonds.indexOf(b); }

    public boolean contains(MolAtom a) { return atoms.contains(a); }

    public void add(MolAtom a) {
        a.parent = this;
        if (!atoms.contains(a)) atoms.add(a);
    }

    /** Adds the bond; it takes the place of fixed hydrogens on its atoms (a substituent on "[nH]"). */
    public void add(MolBond b) {
        for (MolAtom a : new MolAtom[] {b.atom1, b.atom2}) {
            if (a.fixedH > 0) a.fixedH = Math.max(0, a.fixedH - (b.getType() == MolBond.AROMATIC ? 1 : b.getType()));
        }
        bonds.add(b);
        b.atom1.bonds.add(b);
        b.atom2.bonds.add(b);
    }

    public void removeBond(MolBond b) {
        bonds.remove(b);
        b.atom1.bonds.remove(b);
        b.atom2.bonds.remove(b);
    }

    public void removeAtom(MolAtom a) {
        for (MolBond b : new ArrayList<MolBond>(a.bonds)) removeBond(b);
        atoms.remove(a);
        if (a.parent == this) a.parent = null;
    }

    public void removeAtom(int i) {
        removeAtom(atoms.get(i));
    }

    /** Removes all atoms and bonds. */
    public void clear() {
        for (MolAtom a : atoms) {
            a.bonds.clear();
            a.parent = null;
        }
        atoms.clear();
        bonds.clear();
        dim = 0;
    }

    /** Adds the atoms and bonds of g to this graph; g keeps them too (the same objects). */
    public void fuse(MoleculeGraph g) {
        fuse(g, true);
    }

    public void fuse(MoleculeGraph g, boolean check) {
        if (g == this) return;
        for (MolAtom a : g.atoms) {
            a.parent = this;
            if (!check || !atoms.contains(a)) atoms.add(a);
        }
        for (MolBond b : g.bonds) {
            if (!check || !bonds.contains(b)) bonds.add(b);
        }
    }

    public int getDim() { return dim; }

    public void setDim(int d) { dim = d; }

    /** Calculates 2D coordinates. */
    public void clean(int d, String opts) {
        // This stub ignores d and opts and always computes a 2D layout through CDK, while the
        // toolkit class takes the dimension from d.
        if (atoms.isEmpty()) return;
        CdkBridge bridge = new CdkBridge(this);
        try {
            StructureDiagramGenerator sdg = new StructureDiagramGenerator();
            sdg.generateCoordinates(bridge.container);
            for (int i = 0; i < atoms.size(); i++) {
                IAtom a = bridge.container.getAtom(i);
                atoms.get(i).x = a.getPoint2d().x;
                atoms.get(i).y = a.getPoint2d().y;
            }
            dim = 2;
        } catch (CDKException e) {
            // no layout: the graph stays without coordinates
        }
    }

    public boolean isRingBond(int i) {
        MolBond b = bonds.get(i);
        RingSearch rs = new RingSearch(new CdkBridge(this).container);
        return rs.cyclic(indexOf(b.atom1), indexOf(b.atom2));
    }

    int smallestRing(MolAtom a) {
        IAtomContainer c = new CdkBridge(this).container;
        int best = Integer.MAX_VALUE;
        for (org.openscience.cdk.interfaces.IAtomContainer ring : Cycles.sssr(c).toRingSet().atomContainers()) {
            if (ring.contains(c.getAtom(indexOf(a)))) best = Math.min(best, ring.getAtomCount());
        }
        return best;
    }

    /** True when the bond between the two atoms is a double bond that can carry cis/trans stereo. */
    public boolean canBeCT(int i1, int i2) {
        MolAtom a1 = atoms.get(i1), a2 = atoms.get(i2);
        MolBond b = a1.getBondTo(a2);
        if (b == null || b.getType() != MolBond.DOUBLE) return false;
        return a1.getBondCount() >= 2 && a2.getBondCount() >= 2
                && a1.getBondCount() + a1.getImplicitHcount() <= 3 && a2.getBondCount() + a2.getImplicitHcount() <= 3;
    }

    /** Marks the aromatic rings (Daylight model) with aromatic bonds. */
    public boolean aromatize() {
        CdkBridge bridge = new CdkBridge(this);
        try {
            for (IBond b : bridge.container.bonds()) {
                if (b.getOrder() == IBond.Order.UNSET) {
                    Kekulization.kekulize(bridge.container);
                    break;
                }
            }
            if (!new Aromaticity(ElectronDonation.daylight(), Cycles.all()).apply(bridge.container)) return true;
        } catch (CDKException | IllegalArgumentException e) {
            return false;
        }
        // Aromatic bonds change no hydrogen count: an atom that would read another from its
        // aromatic bonds keeps the one it had (the NH of a ring amide).
        int[] h = new int[atoms.size()];
        for (int i = 0; i < h.length; i++) h[i] = atoms.get(i).getImplicitHcount();
        for (int i = 0; i < bonds.size(); i++) {
            if (bridge.container.getBond(i).isAromatic()) bonds.get(i).setType(MolBond.AROMATIC);
        }
        for (int i = 0; i < h.length; i++) {
            if (atoms.get(i).getImplicitHcount() != h[i]) atoms.get(i).fixedH = h[i];
        }
        return true;
    }

    /** Turns aromatic bonds into alternating single and double bonds; false if that is impossible. */
    public boolean dearomatize() {
        boolean any = false;
        for (MolBond b : bonds) any |= b.getType() == MolBond.AROMATIC;
        if (!any) return true;
        CdkBridge bridge = new CdkBridge(this);
        try {
            Kekulization.kekulize(bridge.container);
        } catch (CDKException e) {
            return false;
        }
        for (int i = 0; i < bonds.size(); i++) {
            if (bonds.get(i).getType() == MolBond.AROMATIC) {
                bonds.get(i).setType(bridge.container.getBond(i).getOrder().numeric());
            }
        }
        return true;
    }

    /** Fills grinv with graph invariants: equal numbers for symmetry-equivalent atoms. */
    public void getGrinv(int[] grinv) {
        IAtomContainer c = new CdkBridge(this).container;
        long[] sym = Canon.symmetry(c, GraphUtil.toAdjList(c));
        for (int i = 0; i < grinv.length && i < sym.length; i++) grinv[i] = (int) sym[i];
    }

    public int getImplicitHcount() {
        int n = 0;
        for (MolAtom a : atoms) n += a.getImplicitHcount();
        return n;
    }

    /** Removes the explicit hydrogen atoms that are bound to one other atom. */
    public void implicitizeHydrogens(int flags) {
        // The flags are ignored in this stub, which always removes the uncharged, unlabelled
        // hydrogens with one bond; the toolkit class uses the flags to choose which hydrogens go.
        for (MolAtom a : new ArrayList<MolAtom>(atoms)) {
            if (a.atno == 1 && a.massno == 0 && a.bonds.size() == 1 && a.charge == 0) {
                MolAtom other = a.getLigand(0);
                removeAtom(a);
                if (other.fixedH >= 0) other.fixedH++;
            }
        }
    }

    public boolean hasValenceError() {
        for (MolAtom a : atoms) {
            if (a.hasValenceError()) return true;
        }
        return false;
    }

    /** Runs the valence check; the result is read through hasValenceError. */
    public void valenceCheck() {
    }

    /** @return 8 (R), 16 (S), 32 (r), 64 (s) or 0 from the CIP rules */
    public int getChirality(int i) {
        MolAtom a = atoms.get(i);
        if (a.stereoRefs == null) return 0;
        CdkBridge bridge = new CdkBridge(this);
        return CdkBridge.chiralityValue(bridge.cipLabel(i));
    }

    /** Sets the tetrahedral stereo of atom i so that CIP gives the asked value; false if it cannot. */
    public boolean setChirality(int i, int chirality) {
        MolAtom a = atoms.get(i);
        if (chirality == 0) {
            a.stereoRefs = null;
            return true;
        }
        int n = a.bonds.size();
        if (n < 3 || n + a.getImplicitHcount() != 4) return false;
        MolAtom[] refs = new MolAtom[4];
        for (int k = 0; k < 4; k++) refs[k] = k < n ? a.getLigand(k) : a;
        a.stereoRefs = refs;
        for (int parity = 1; parity <= 2; parity++) {
            a.stereoParity = parity;
            if (getChirality(i) == chirality) return true;
        }
        a.stereoRefs = null;
        return false;
    }

    /** @return the CIP value of a double bond: 64 (E), 128 (Z) or 0 */
    public int getStereo2(MolBond b) {
        if (b.stereo2 == 0) return 0;
        String label = new CdkBridge(this).cipLabel(b);
        return "E".equals(label) ? MolBond.TRANS : "Z".equals(label) ? MolBond.CIS : 0;
    }

    /** @return the indexes of the atoms that are tetrahedral stereocentres */
    public int[] stereocentres() {
        IAtomContainer c = new CdkBridge(this).container;
        Stereocenters centres = Stereocenters.of(c);
        List<Integer> res = new ArrayList<Integer>();
        for (int i = 0; i < c.getAtomCount(); i++) {
            if (centres.isStereocenter(i) && centres.elementType(i) == Stereocenters.Type.Tetracoordinate) res.add(i);
        }
        return res.stream().mapToInt(Integer::intValue).toArray();
    }

    /**
     * This stub ignores the flag and keeps no absolute-stereo setting, while the toolkit class
     * records it on the molecule.
     */
    public void setAbsStereo(boolean abs) {
    }
}
