/*
 * Holds one structure of a parsed name and builds its molecule on demand. The molecule starts as
 * the structure's own atoms, with locants kept as labels in their alias strings. generate then
 * fuses in each substituent's complete molecule and applies each suffix, bonding them to the atoms
 * their locants name. Locant-to-atom lookups run through those labels, and fused-in atoms arrive
 * with their labels cleared. generate runs once per object, and clone resets that so a copy builds
 * again.
 */
package beldetia.naming.n2s.lex.data;

import beldetia.naming.n2s.Util;
import beldetia.naming.n2s.parse.ModifierSuffix;
import beldetia.naming.n2s.parse.Suffix;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A token that is also a structure: the base of the parse classes. Its own atoms form the parent
 * molecule (createParentMolecule), whose atoms carry their locants as alias labels separated by
 * commas; generate connects the substituents and suffixes to it.
 */
public abstract class Str extends Token {
    /**
     * generate connects these in list order, and addSubstituent sets each one's parent to this
     * structure.
     */
    public ArrayList<Str> substituents;
    public ArrayList<Suffix> suffixes;
    /**
     * The positions on the parent where this structure bonds. Null or empty means the parent's
     * default atom.
     */
    public LocantList locantInParent;
    public LocantList locantsBefore = new LocantList();
    protected Str parent;
    public boolean spaceSeparated;
    /** The structure is an esterifying group of an ester: it bonds to the acid's oxygen. */
    public boolean mustBeEster;
    private final ArrayList<Hydro> hydros = new ArrayList<Hydro>();
    private LocantList stereos;
    /**
     * Created lazily by getParentMol and then grown in place as substituents are fused in, so it
     * is both the parent molecule and the result.
     */
    private Molecule mol;
    private boolean generated;
    /**
     * Set only when connecting this structure into a parent succeeds; isDangling reads it.
     */
    private boolean connected;

    protected Str() {
    }

    protected Str(String name) {
        super(name);
    }

    @Override
    public String getValue() {
        return name;
    }

    public boolean isVal(String val) {
        return val.equals(getValue());
    }

    /** The atoms of this structure alone, with their locant labels. */
    public Molecule createParentMolecule() {
        return Util.newMolecule();
    }

    public Molecule getParentMol() {
        // A subclass returning null from createParentMolecule still gets an empty molecule here.
        if (mol == null) {
            mol = createParentMolecule();
            if (mol == null) {
                mol = Util.newMolecule();
            }
        }
        return mol;
    }

    public void setMol(Molecule m) {
        mol = m;
    }

    /** The molecule being built: the parent molecule with what is connected to it so far. */
    public Molecule getMol() {
        return getParentMol();
    }

    public Molecule getMolPublic() {
        generate();
        return getMol();
    }

    public Molecule getCompleteStructure() {
        return getMolPublic();
    }

    /** Connects the substituents, then applies the suffixes, once. */
    public void generate() {
        if (generated) {
            return;
        }
        // Flagged before any work, so a nested call returns at once. Substituents or suffixes
        // added after the first call are never built in.
        generated = true;
        getParentMol();
        if (substituents != null) {
            // Iterates over copies, so connecting or applying may change the lists without a
            // ConcurrentModificationException.
            for (Str s : new ArrayList<Str>(substituents)) {
                s.connectToParent(this);
            }
        }
        // Suffixes come after all substituents, so they see the molecule with every substituent
        // already bonded.
        if (suffixes != null) {
            for (Suffix s : new ArrayList<Suffix>(suffixes)) {
                if (s instanceof ModifierSuffix) {
                    ((ModifierSuffix) s).apply(this, 1);
                } else {
                    s.connect(this);
                }
            }
        }
    }

    protected void connectToParent(Str parent) {
        parent.connect(this);
    }

    /** Bonds the complete substituent to the atoms its locants name (or the default one). */
    public boolean connect(Str sub) {
        // Builds the substituent fully first, so its own substituents and suffixes are already in
        // place. An empty result bonds nothing and returns false.
        Molecule subMol = sub.getCompleteStructure();
        if (subMol.getAtomCount() == 0) {
            return false;
        }
        // Taken before fuseCleared, because getDefaultAtom reads the substituent's labels and the
        // fuse clears them.
        MolAtom radical = sub.getDefaultAtom();
        // An ester group goes to the one atom getEsterificationPoint returns. Otherwise the
        // substituent's locants pick atoms of this structure.
        MolAtom[] points = sub.mustBeEster ? new MolAtom[]{getEsterificationPoint()} : getConnectionPoints(sub);
        fuseCleared(getMol(), subMol);
        for (MolAtom point : points) {
            // A null point returns false, and atoms already fused and bonds already added stay in
            // the molecule.
            if (point == null) {
                return false;
            }
            // Every point bonds to the same radical atom, so two locants give two bonds from one
            // substituent atom.
            getMol().add(new MolBond(point, radical));
        }
        sub.connected = true;
        return true;
    }

    /** Puts the suffix on the atoms of its locants, or on its default point. */
    public boolean connect(Suffix suffix) {
        LocantList l = suffix.getLocant();
        // Without locants the suffix goes on the point it chooses itself. With locants it is
        // connected once per locant, so "1,3" calls suffix.connect twice.
        if (l == null || !l.hasLocant()) {
            MolAtom a = suffix.getDefaultSuffixPoint(this);
            if (a == null) {
                return false;
            }
            suffix.connect(this, a);
            return true;
        }
        for (Locant loc : l.getLocantsList()) {
            MolAtom a = getAtom(loc);
            if (a == null) {
                return false;
            }
            suffix.connect(this, a);
        }
        return true;
    }

    MolAtom[] getConnectionPoints(Str substituent) {
        if (!substituent.hasLocant()) {
            return new MolAtom[]{getDefaultAtom()};
        }
        return getAllAtoms(substituent.locantInParent, 1);
    }

    /** The atoms of the locants, each taken once per given multiplicity. */
    public MolAtom[] getAllAtoms(LocantList locants, int per) {
        // Each atom is repeated per times in a row: locants "1,2" with per 2 give the atoms of 1,
        // 1, 2, 2. An unknown locant leaves null in its slots.
        MolAtom[] res = new MolAtom[locants.size() * per];
        for (int i = 0; i < locants.size(); i++) {
            for (int j = 0; j < per; j++) {
                res[i * per + j] = getAtom(locants.getLocant(i));
            }
        }
        return res;
    }

    /** The atom labelled as the default connection point, else the first that has hydrogens. */
    public MolAtom getDefaultAtom() {
        // Labels are tried in this order, then the first atom with implicit hydrogens, then the
        // first atom. An empty molecule gives null. EtherStr, for example, labels its only atom
        // "def".
        for (String key : new String[]{"defaultRadical", "def", "defCon"}) {
            MolAtom a = getLocantMap().get(key);
            if (a != null) {
                return a;
            }
        }
        for (MolAtom a : getMol().getAtomArray()) {
            if (Util.getImplicitHcount(a) > 0) {
                return a;
            }
        }
        return getMol().getAtomCount() > 0 ? getMol().getAtom(0) : null;
    }

    /** The oxygen an ester group bonds to: the one labelled "ester", else a hydroxy oxygen. */
    public MolAtom getEsterificationPoint() {
        for (MolAtom a : getMol().getAtomArray()) {
            if (hasKeyword(a, "ester")) {
                return a;
            }
        }
        for (MolAtom a : getMol().getAtomArray()) {
            // Without an "ester" label, takes the first oxygen (element 8) with exactly one bond
            // and at least one implicit hydrogen, or null when there is none.
            if (a.getAtno() == 8 && a.getBondCount() == 1 && Util.getImplicitHcount(a) > 0) {
                return a;
            }
        }
        return null;
    }

    public MolAtom getAtom(Locant l) {
        // A null locant means the default atom. Otherwise the locant looks itself up by label,
        // then by its own getAtomHarder.
        return l == null ? getDefaultAtom() : l.getAtom(this);
    }

    /** The atom with the locant's label, or by position when the atoms have no labels. */
    public MolAtom getAtomInCore(Locant l) {
        Molecule m = getParentMol();
        // Looks up the locant's printed form, so SimpleLocant(2, 1) is found under the label "2'"
        // and 401 under "4a".
        MolAtom res = getLocantMap(m).get(l.toString());
        // Counting by position is used only when no atom has any label. In an unlabelled
        // three-atom molecule "2" gives atom index 1, while "4" gives null.
        if (res == null && getLocantMap(m).isEmpty() && l.getSimpleValue() >= 1 && l.getSimpleValue() <= m.getAtomCount()) {
            res = m.getAtom(l.getSimpleValue() - 1);
        }
        return res;
    }

    /** The bond from the locant's atom to the next one. */
    public MolBond getBond(Locant l) {
        MolAtom a1 = getAtom(l);
        // The second atom is the next number with the same primes, so "3'" pairs with "4'". A
        // BondNumber's second locant is not consulted.
        MolAtom a2 = getAtom(new SimpleLocant(l.getSimpleValue() + 1, l.getParent()));
        return a1 == null || a2 == null ? null : a1.getBondTo(a2);
    }

    public List<StereoNumber> getBondStereos() {
        if (stereos == null) {
            // Null, not an empty list, when no stereo descriptors were ever added.
            return null;
        }
        List<StereoNumber> res = new ArrayList<StereoNumber>();
        for (Locant l : stereos.getLocantsList()) {
            if (l instanceof StereoNumber && ((StereoNumber) l).isBondStereo()) {
                res.add((StereoNumber) l);
            }
        }
        return res;
    }

    public void addStereo(LocantList l) {
        if (stereos == null) {
            stereos = new LocantList();
        }
        // A list of another kind than those already stored is not added.
        stereos.tryAddLocant(l);
    }

    public boolean canSubstitute(MolAtom a, boolean strict) {
        return Util.getImplicitHcount(a) > 0;
    }

    public String getLocant(MolAtom a) {
        return a.getAliasstr() == null ? "" : a.getAliasstr();
    }

    public void setLocant(MolAtom a, String locant) {
        a.setAliasstr(locant);
    }

    public void addLocant(MolAtom a, String locant) {
        // Appends after a comma, so "1" then "ester" gives "1,ester". A null or empty label is
        // replaced instead.
        a.setAliasstr(a.getAliasstr() == null || a.getAliasstr().isEmpty() ? locant : a.getAliasstr() + "," + locant);
    }

    public static boolean hasKeyword(MolAtom a, String keyword) {
        // Matches whole labels only: "def" is not found in "defCon".
        return a.getAliasstr() != null && Arrays.asList(a.getAliasstr().split(",")).contains(keyword);
    }

    /** Each label of the molecule's atoms, with its atom. */
    public Map<String, MolAtom> getLocantMap() {
        return getLocantMap(getMol());
    }

    private static Map<String, MolAtom> getLocantMap(Molecule m) {
        Map<String, MolAtom> res = new HashMap<String, MolAtom>();
        for (MolAtom a : m.getAtomArray()) {
            if (a.getAliasstr() != null && !a.getAliasstr().isEmpty()) {
                for (String label : a.getAliasstr().split(",")) {
                    // When several atoms carry the same label, the first in atom order keeps it.
                    res.putIfAbsent(label, a);
                }
            }
        }
        return res;
    }

    public List<MolAtom> parentAtoms() {
        return Arrays.asList(getParentMol().getAtomArray());
    }

    public List<MolBond> parentBonds() {
        List<MolBond> res = new ArrayList<MolBond>();
        for (int i = 0; i < getParentMol().getBondCount(); i++) {
            res.add(getParentMol().getBond(i));
        }
        return res;
    }

    public int getAtomCountIfKnown() {
        return getParentMol().getAtomCount();
    }

    /** True when all the atoms are equivalent in the molecule's graph. */
    public static boolean allEquivalent(Molecule m, List<MolAtom> atoms) {
        // Compares the value getGrinv writes for each atom with that of the first atom. An empty
        // list returns true without touching atoms.get(0).
        int[] grinv = new int[m.getAtomCount()];
        m.getGrinv(grinv);
        for (MolAtom a : atoms) {
            if (grinv[m.indexOf(a)] != grinv[m.indexOf(atoms.get(0))]) {
                return false;
            }
        }
        return true;
    }

    protected void changeAtom(MolAtom a, int atno) {
        a.setAtno(atno);
    }

    /** The neighbour of the element that is bound by a single bond and has a hydrogen. */
    protected MolAtom getNeighbourOH(MolAtom a, int atno) {
        for (MolAtom n : a.getLigands()) {
            if (n.getAtno() == atno && a.getBondTo(n).getType() == MolBond.SINGLE && Util.getImplicitHcount(n) > 0) {
                return n;
            }
        }
        return null;
    }

    /** Merges the second atom into the first. */
    public void mergeAtoms(MolAtom keep, MolAtom remove) {
        Util.mergeAtoms(getMol(), keep, remove);
    }

    public void addBond(MolAtom a1, MolAtom a2, int type, BridgeStr bridge) {
        getMol().add(new MolBond(a1, a2, type));
    }

    public static void addSimpleBond(Molecule m, MolAtom a1, MolAtom a2, int type, boolean stereo) {
        m.add(new MolBond(a1, a2, type));
    }

    /** Adds the atoms of m, their locant labels cleared, to target. */
    public static void fuseCleared(Molecule target, Molecule m) {
        // Labels are cleared first, so after the fuse the target's label lookups still find only
        // the target's own atoms.
        clearNumbering(m);
        target.fuse(m);
    }

    public static void clearNumbering(Molecule m) {
        for (MolAtom a : m.getAtomArray()) {
            a.setAliasstr(null);
        }
    }

    public ArrayList<Hydro> getHydros() {
        return hydros;
    }

    public void addHydro(Hydro h) {
        hydros.add(h);
    }

    public LocantList getLocantInParent() {
        return locantInParent;
    }

    public void setLocantInParent(Locant l) {
        locantInParent = new LocantList();
        // Replaces any earlier locants with a new list holding only this one.
        locantInParent.tryAddLocant(l);
    }

    public void removeLocant(int i) {
        locantInParent.removeLocant(i);
    }

    public boolean hasLocant() {
        return locantInParent != null && locantInParent.hasLocant();
    }

    @Override
    public boolean hasLocant(Locant l) {
        return hasLocant(l, false);
    }

    public boolean hasLocant(Locant l, boolean strictGreek) {
        return getAtom(l) != null;
    }

    public void addSubstituent(Str s) {
        if (substituents == null) {
            substituents = new ArrayList<Str>();
        }
        substituents.add(s);
        s.parent = this;
    }

    public void addSubstituent(Locant l, Str s) {
        if (l != null) {
            s.setLocantInParent(l);
        }
        addSubstituent(s);
    }

    public Str removeSubstituent(int i) {
        return substituents.remove(i);
    }

    public int substituentCount() {
        return substituents == null ? 0 : substituents.size();
    }

    public void setParent(Str parent) {
        this.parent = parent;
    }

    public Str getParent() {
        return parent;
    }

    public void setSpaceSeparated(boolean spaceSeparated) {
        this.spaceSeparated = spaceSeparated;
    }

    public void addSuffix(Suffix s) {
        if (suffixes == null) {
            suffixes = new ArrayList<Suffix>();
        }
        suffixes.add(s);
    }

    public Suffix getSuffix(String name) {
        if (suffixes != null) {
            for (Suffix s : suffixes) {
                if (s.is(name)) {
                    return s;
                }
            }
        }
        return null;
    }

    public boolean hasSuffixName(String name) {
        return getSuffix(name) != null;
    }

    public void removeSuffixName(String name) {
        Suffix s = getSuffix(name);
        if (s != null) {
            suffixes.remove(s);
        }
    }

    /** The structure has substituents or suffixes. */
    public boolean isModified() {
        return substituentCount() > 0 || (suffixes != null && !suffixes.isEmpty());
    }

    public boolean isYlene() {
        return name.endsWith("ylene") || hasSuffixName("ylene");
    }

    public boolean isAcid() {
        return name.contains("acid") || (suffixes != null && suffixes.stream().anyMatch(s -> s.getName().contains("acid")));
    }

    public boolean isAlcohol() {
        return name.endsWith("ol") || hasSuffixName("ol");
    }

    public boolean isAmine() {
        return name.endsWith("amine") || hasSuffixName("amine");
    }

    /** A radical ("yl") that was never connected. */
    public boolean isDangling() {
        return hasSuffixName("yl") && !connected;
    }

    public boolean isCyclic() {
        for (MolAtom a : getParentMol().getAtomArray()) {
            // Any atom whose sringsize is below Integer.MAX_VALUE makes the structure cyclic. Only
            // the parent atoms are checked.
            if (a.sringsize() < Integer.MAX_VALUE) {
                return true;
            }
        }
        return false;
    }

    public boolean needsLocant() {
        return false;
    }

    public boolean acceptsAne() {
        return false;
    }

    public boolean isMonoAtomic() {
        return getParentMol().getAtomCount() == 1;
    }

    public boolean isSeparate() {
        return false;
    }

    public boolean isSubstituent() {
        // True for anything added to a parent through addSubstituent, or for anything carrying a
        // "yl" suffix.
        return parent != null || hasSuffixName("yl");
    }

    public boolean isSubstituentOrSeparate() {
        return isSubstituent();
    }

    public boolean isComplexMetal() {
        return false;
    }

    public boolean hasExplicitRadical() {
        return hasSuffixName("yl");
    }

    /** Takes locants (and a multiplier, -1 for none) that the structure itself uses. */
    public boolean consume(LocantList locants, int mul) {
        return false;
    }

    public void setDefaultBondLocants(LocantList l, int multiplicity) {
    }

    public boolean isEsterParent(boolean explicitEsterOnly) {
        return isAcid();
    }

    @Override
    public Str clone() {
        Str res = (Str) super.clone();
        // The lists are new but hold the same substituent and suffix objects. generated is reset
        // so generate runs again on the copy.
        res.substituents = substituents == null ? null : new ArrayList<Str>(substituents);
        res.suffixes = suffixes == null ? null : new ArrayList<Suffix>(suffixes);
        res.mol = mol == null ? null : mol.cloneMolecule();
        res.generated = false;
        return res;
    }

    public Str cloneMe() {
        return clone();
    }
}
