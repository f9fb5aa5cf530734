/*
 * Part of the stand-in for the maker's toolkit (beldetia.struc): converts a MoleculeGraph to a CDK
 * atom container and back, and reads and writes SMILES and CXSMILES (with the atom labels
 * |$...$| kept as atom alias strings) through CDK. Not the maker's code.
 */
package beldetia.struc;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.geometry.cip.CIPTool;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IDoubleBondStereochemistry;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.interfaces.ITetrahedralChirality;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.stereo.DoubleBondStereochemistry;
import org.openscience.cdk.stereo.TetrahedralChirality;

import javax.vecmath.Point2d;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class CdkBridge {
    static final IChemObjectBuilder BUILDER = SilentChemObjectBuilder.getInstance();

    final MoleculeGraph graph;
    final IAtomContainer container;
    private final Map<MolAtom, IAtom> map = new HashMap<MolAtom, IAtom>();

    CdkBridge(MoleculeGraph g) {
        graph = g;
        container = BUILDER.newAtomContainer();
        for (MolAtom a : g.atoms) {
            IAtom ia;
            if (a.atno == MolAtom.RGROUP || a.atno <= 0) {
                IPseudoAtom p = BUILDER.newInstance(IPseudoAtom.class, "R" + (a.rgroup > 0 ? a.rgroup : ""));
                p.setAtomicNumber(0);
                ia = p;
            } else {
                ia = BUILDER.newInstance(IAtom.class, a.getSymbol());
                ia.setAtomicNumber(a.atno);
                if (a.massno > 0) ia.setMassNumber(a.massno);
            }
            ia.setFormalCharge(a.charge);
            ia.setImplicitHydrogenCount(a.atno == MolAtom.RGROUP ? 0 : a.getImplicitHcount());
            if (g.dim > 0) ia.setPoint2d(new Point2d(a.x, a.y));
            container.addAtom(ia);
            map.put(a, container.getAtom(container.getAtomCount() - 1));
        }
        for (MolBond b : g.bonds) {
            IAtom a1 = map.get(b.atom1), a2 = map.get(b.atom2);
            if (a1 == null || a2 == null) continue;
            IBond ib = BUILDER.newInstance(IBond.class, a1, a2);
            int t = b.getType();
            if (t == MolBond.AROMATIC) {
                ib.setOrder(IBond.Order.UNSET);
                ib.setIsAromatic(true);
                a1.setIsAromatic(true);
                a2.setIsAromatic(true);
            } else {
                ib.setOrder(t == 3 ? IBond.Order.TRIPLE : t == 2 ? IBond.Order.DOUBLE : IBond.Order.SINGLE);
            }
            container.addBond(ib);
        }
        for (MolAtom a : g.atoms) {
            for (int r = 0; r < a.radical; r++) container.addSingleElectron(container.indexOf(map.get(a)));
        }
        addStereo();
    }

    private void addStereo() {
        for (MolAtom a : graph.atoms) {
            if (a.stereoRefs == null) continue;
            List<MolAtom> refs = new ArrayList<MolAtom>();
            MolAtom[] ligands = a.getLigands();
            MolAtom newcomer = null;
            for (MolAtom l : ligands) {
                boolean known = false;
                for (MolAtom r : a.stereoRefs) known |= r == l;
                if (!known) newcomer = l;
            }
            for (MolAtom r : a.stereoRefs) {
                if (r == a && newcomer != null) r = newcomer;
                refs.add(r);
            }
            IAtom[] lig = new IAtom[4];
            boolean ok = ligands.length + a.getImplicitHcount() == 4;
            for (int i = 0; i < 4 && ok; i++) {
                MolAtom r = refs.get(i);
                ok = r == a || a.isBoundTo(r);
                lig[i] = map.get(r);
                ok &= lig[i] != null;
            }
            if (ok) {
                container.addStereoElement(new TetrahedralChirality(map.get(a), lig,
                        a.stereoParity == 2 ? ITetrahedralChirality.Stereo.ANTI_CLOCKWISE : ITetrahedralChirality.Stereo.CLOCKWISE));
            }
        }
        for (MolBond b : graph.bonds) {
            if (b.stereo2 == 0 || b.getType() != MolBond.DOUBLE || b.ref1 == null || b.ref2 == null) continue;
            MolBond b1 = b.atom1.getBondTo(b.ref1), b2 = b.atom2.getBondTo(b.ref2);
            IBond ib = bond(b), ib1 = bond(b1), ib2 = bond(b2);
            if (ib == null || ib1 == null || ib2 == null) continue;
            container.addStereoElement(new DoubleBondStereochemistry(ib, new IBond[]{ib1, ib2},
                    b.stereo2 == MolBond.CIS ? IDoubleBondStereochemistry.Conformation.TOGETHER
                            : IDoubleBondStereochemistry.Conformation.OPPOSITE));
        }
    }

    private IBond bond(MolBond b) {
        if (b == null) return null;
        IAtom a1 = map.get(b.atom1), a2 = map.get(b.atom2);
        return a1 == null || a2 == null ? null : container.getBond(a1, a2);
    }

    String cipLabel(int atomIndex) {
        CIPTool.label(container);
        return container.getAtom(atomIndex).getProperty(CDKConstants.CIP_DESCRIPTOR);
    }

    String cipLabel(MolBond b) {
        CIPTool.label(container);
        IBond ib = bond(b);
        return ib == null ? null : ib.getProperty(CDKConstants.CIP_DESCRIPTOR);
    }

    static int chiralityValue(String label) {
        if (label == null) return 0;
        switch (label) {
            case "R": return 8;
            case "S": return 16;
            case "r": return 32;
            case "s": return 64;
            default: return 0;
        }
    }

    /**
     * Writes SMILES; cx adds the atom labels (alias strings, _R labels of R-group atoms).
     * Options: u for unique (canonical) SMILES, a for aromatic symbols. Without a, aromatic bonds
     * are written as their Kekule form when there is one.
     */
    String toSmiles(boolean cx, String opts) {
        boolean arom = opts.contains("a"), anyAromatic = false;
        for (MolBond b : graph.bonds) anyAromatic |= b.getType() == MolBond.AROMATIC;
        if (anyAromatic && !arom) {
            try {
                Kekulization.kekulize(container);
            } catch (CDKException e) {
                arom = true;
            }
        }
        int flavor = SmiFlavor.Stereo | (opts.contains("u") ? SmiFlavor.Canonical : 0);
        if (arom) flavor |= SmiFlavor.UseAromaticSymbols;
        int[] order = new int[container.getAtomCount()];
        String smi;
        try {
            smi = new SmilesGenerator(flavor).create(container, order);
        } catch (CDKException e) {
            try {
                smi = new SmilesGenerator(flavor | SmiFlavor.UseAromaticSymbols).create(container, order);
            } catch (CDKException e2) {
                throw new IllegalStateException("Cannot write SMILES: " + e2.getMessage());
            }
        }
        if (!cx) return smi;
        String[] labels = new String[order.length];
        boolean any = false;
        for (int i = 0; i < order.length; i++) {
            MolAtom a = graph.atoms.get(i);
            String l = a.atno == MolAtom.RGROUP ? "_R" + a.rgroup : a.aliasstr;
            labels[order[i]] = l == null ? "" : l;
            any |= l != null;
        }
        return any ? smi + " |$" + String.join(";", labels) + "$|" : smi;
    }

    /** Reads SMILES or CXSMILES into a new Molecule. */
    static Molecule fromSmiles(String text) throws InvalidSmilesException {
        String smiles = text.trim();
        String[] labels = null;
        int bar = smiles.indexOf(" |");
        if (bar < 0 && smiles.indexOf('|') > 0 && smiles.endsWith("|")) bar = smiles.indexOf('|') - 1;
        if (bar >= 0) {
            String cx = smiles.substring(bar + 1).trim();
            smiles = smiles.substring(0, bar).trim();
            int s = cx.indexOf('$');
            int e = s < 0 ? -1 : cx.indexOf('$', s + 1);
            if (e > s) labels = cx.substring(s + 1, e).split(";", -1);
        }
        int sp = smiles.indexOf(' ');
        if (sp > 0) smiles = smiles.substring(0, sp);
        // Aromatic atoms keep their aromatic bonds, for dearomatize to resolve later.
        SmilesParser p = new SmilesParser(BUILDER);
        p.kekulise(false);
        IAtomContainer c = p.parseSmiles(smiles);
        Molecule m = new Molecule();
        boolean[] bracket = bracketAtoms(smiles, c.getAtomCount());
        for (int i = 0; i < c.getAtomCount(); i++) {
            IAtom ia = c.getAtom(i);
            MolAtom a;
            if (ia instanceof IPseudoAtom || ia.getAtomicNumber() == null || ia.getAtomicNumber() == 0) {
                a = new MolAtom(MolAtom.RGROUP);
            } else {
                a = new MolAtom(ia.getAtomicNumber());
                if (ia.getMassNumber() != null) a.massno = ia.getMassNumber();
            }
            a.charge = ia.getFormalCharge() == null ? 0 : ia.getFormalCharge();
            a.radical = c.getConnectedSingleElectronsCount(ia);
            m.add(a);
            if (labels != null && i < labels.length && !labels[i].isEmpty()) {
                String l = labels[i];
                if (l.startsWith("_R")) {
                    a.atno = MolAtom.RGROUP;
                    a.rgroup = l.length() > 2 ? Integer.parseInt(l.substring(2)) : 1;
                } else {
                    a.aliasstr = l;
                }
            }
        }
        for (IBond ib : c.bonds()) {
            int t;
            if (ib.isAromatic()) t = MolBond.AROMATIC;
            else if (ib.getOrder() == null || ib.getOrder() == IBond.Order.UNSET) t = 1;
            else t = ib.getOrder().numeric();
            m.add(new MolBond(m.getAtom(c.indexOf(ib.getBegin())), m.getAtom(c.indexOf(ib.getEnd())), t));
        }
        for (int i = 0; i < c.getAtomCount(); i++) {
            IAtom ia = c.getAtom(i);
            MolAtom a = m.getAtom(i);
            Integer h = ia.getImplicitHydrogenCount();
            // A bracket atom keeps its hydrogen count, unless it is an ion with open valences
            // (a group such as "[N+](=O)[O-]"), whose hydrogens follow its bonds; an ion such as
            // "[NH4+]" keeps them when its charge changes too.
            int auto = a.getImplicitHcount();
            if (bracket[i] && a.atno != MolAtom.RGROUP && h != null && (h != auto || a.charge != 0 && h > 0) && !(a.charge != 0 && h < auto)) a.fixedH = h;
        }
        for (IStereoElement<?, ?> se : c.stereoElements()) {
            if (se instanceof ITetrahedralChirality) {
                ITetrahedralChirality tc = (ITetrahedralChirality) se;
                MolAtom a = m.getAtom(c.indexOf(tc.getChiralAtom()));
                MolAtom[] refs = new MolAtom[4];
                IAtom[] lig = tc.getLigands();
                for (int k = 0; k < 4; k++) refs[k] = lig[k] == tc.getChiralAtom() ? a : m.getAtom(c.indexOf(lig[k]));
                a.stereoRefs = refs;
                a.stereoParity = tc.getStereo() == ITetrahedralChirality.Stereo.CLOCKWISE ? 1 : 2;
            } else if (se instanceof IDoubleBondStereochemistry) {
                IDoubleBondStereochemistry db = (IDoubleBondStereochemistry) se;
                MolBond b = m.getBond(c.indexOf(db.getStereoBond()));
                IBond[] ref = db.getBonds();
                MolAtom r1 = refAtom(m, c, ref[0], b), r2 = refAtom(m, c, ref[1], b);
                if (r1 != null && r2 != null) {
                    b.setStereo2Flags(r1, r2, db.getStereo() == IDoubleBondStereochemistry.Conformation.TOGETHER
                            ? MolBond.CIS : MolBond.TRANS);
                }
            }
        }
        return m;
    }

    private static MolAtom refAtom(Molecule m, IAtomContainer c, IBond ref, MolBond db) {
        MolAtom a1 = m.getAtom(c.indexOf(ref.getBegin())), a2 = m.getAtom(c.indexOf(ref.getEnd()));
        return a1 == db.atom1 || a1 == db.atom2 ? a2 : a1;
    }

    /** Marks the atoms written in square brackets, in the order the SMILES names them. */
    private static boolean[] bracketAtoms(String smiles, int count) {
        boolean[] res = new boolean[count];
        int n = 0;
        for (int i = 0; i < smiles.length() && n < count; i++) {
            char ch = smiles.charAt(i);
            if (ch == '[') {
                res[n++] = true;
                i = smiles.indexOf(']', i);
                if (i < 0) break;
            } else if (ch == '%') {
                i += 2;
            } else if (Character.isLetter(ch) || ch == '*') {
                if ((ch == 'C' && i + 1 < smiles.length() && smiles.charAt(i + 1) == 'l')
                        || (ch == 'B' && i + 1 < smiles.length() && smiles.charAt(i + 1) == 'r')) i++;
                n++;
            }
        }
        return res;
    }
}
