/*
 * Turns a parsed chemical-name tree into a Molecule: every Structure node holds its substituents,
 * suffixes, hydro prefixes, stereo descriptors and the locants that place it on its parent, and
 * subclasses supply the skeleton through getMol. getMolecule starts the build at the root.
 * buildMolecule preprocesses the tree and takes the skeleton, then addLigands builds each child,
 * fuses its molecule in and bonds it at the atom found by translating the child's locant through
 * atomMap, in a fixed order by ligand kind and locant kind. Hydrogen counts, stereo, R-group atoms
 * and several dearomatization attempts follow, and the root alone runs postProcess to apply
 * valences and radicals and to delete atoms tagged with alias markers. Each node builds its
 * molecule once and keeps it in a field, so later calls see the same, increasingly modified
 * instance, and parsed SMILES skeletons are shared by all nodes through a static cache of up to
 * 200 entries.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.calculations.TopologyAnalyser;
import beldetia.common.util.IntVector;
import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.formats.name.nameimport.Hydrogenizator;
import beldetia.marvin.io.formats.name.nameimport.NameImportException;
import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.LocantLexer;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AtomLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AzaLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.BondNumber;
import beldetia.marvin.io.formats.name.nameimport.lex.data.ComplexLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Hydro;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.NonStdValenceLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.RingNumber;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.StereoNumber;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.marvin.io.formats.name.nameimport.parse.IUPACParserCore;
import beldetia.marvin.io.formats.name.nameimport.parse.ParserUtil;
import beldetia.marvin.io.formats.name.nameimport.parse.StereoCalculator;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.PeriodicSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Base of every node type in the tree. Subclasses supply the skeleton (getMol), locant tests
 * (hasLocant, hasAtom), lookup of structures by number (getStructure), SMILES text and cloning,
 * while this class holds the shared attachment, numbering and cleanup logic.
 */
public abstract class Structure {

    /**
     * One R-group declared by a structure definition: its group index plus the locant numbers it
     * bonds to and a bond order for each, kept in two parallel IntVectors that addRGroups later
     * turns into a new atom and bonds.
     */
    static class RGroup {
        int rgroupIndex;
        IntVector neighbours;
        IntVector bonds;

        RGroup(int index) {
            rgroupIndex = index;
        }

        int getRGroupIndex() {
            return rgroupIndex;
        }

        void setRGroupIndex(int index) {
            this.rgroupIndex = index;
        }

        /**
         * Both vectors are created together on the first call and grow together, so neighbour j
         * always bonds with order bonds j; handleFlags passes 2 for a "=" prefix, 3 for "#",
         * otherwise 1.
         */
        void addNeighbour(int index, int bondtype) {
            if (neighbours == null) {
                neighbours = new IntVector();
                bonds = new IntVector();
            }
            neighbours.add(index);
            bonds.add(bondtype);
        }

        int getNeighbourCount() {
            if (neighbours == null)
                return 0;
            return neighbours.size();
        }

        /**
         * An index past the end, or a group with no neighbours yet, yields -1 instead of throwing;
         * getBond behaves the same way.
         */
        int getNeighbour(int index) {
            if (neighbours != null && neighbours.size() > index)
                return neighbours.get(index);
            return -1;
        }

        void setNeighbour(int index) {
            neighbours = new IntVector();
            neighbours.add(index);
        }

        int getBond(int index) {
            if (bonds != null && bonds.size() > index)
                return bonds.get(index);
            return -1;
        }
    }

    /**
     * Ties one stereo descriptor to the structure whose numbering it was read in and to the atom
     * it was resolved to; addStereoData creates these and setStereoData applies them to the
     * molecule.
     */
    public static class StereoInfo {
        Structure parentStruc;
        MolAtom atom;
        StereoNumber stereoData;

        public StereoInfo(Structure parentStruc, MolAtom atom, StereoNumber stereoData) {
            super();
            this.parentStruc = parentStruc;
            this.atom = atom;
            this.stereoData = stereoData;
        }

        Structure getParentStruc() {
            return parentStruc;
        }

        void setParentStruc(Structure parentStruc) {
            this.parentStruc = parentStruc;
        }

        MolAtom getAtom() {
            return atom;
        }

        void setAtom(MolAtom atom) {
            this.atom = atom;
        }

        public StereoNumber getStereoData() {
            return stereoData;
        }

        void setStereoData(StereoNumber stereoData) {
            this.stereoData = stereoData;
        }


        /**
         * Matches the argument against any of the three fields, so the list from getStereoInfoList
         * can answer contains(structure), contains(atom) or contains(descriptor) with one call;
         * null never matches.
         */
        public boolean contains(Object o) {
            if (o == null)
                return false;
            return o.equals(parentStruc) || o.equals(atom) || o.equals(stereoData);
        }

        @Override
        public String toString() {
            return stereoData + " " + parentStruc + " " + atom;
        }

    }

    /**
     * Mutable two-value holder, used here for (atom, locant) pairs of suffix nitrogens and
     * non-standard valences and for (neighbour, double bond) candidates in getDoubleBond.
     */
    static class Pair<U, V> {

        private U first;
        private V second;

        public Pair(U first, V second) {
            this.first = first;
            this.second = second;
        }

        U getFirst() {
            return first;
        }

        void setFirst(U first) {
            this.first = first;
        }

        V getSecond() {
            return second;
        }

        void setSecond(V second) {
            this.second = second;
        }
    }

    /**
     * Upper bound for molCache; removeEldestEntry reads it on every insertion, so a changed value
     * applies from the next put.
     */
    static int MAX_CACHE_SIZE = 200;
    /**
     * Static cache shared by every Structure, keyed by the CXSMILES text passed to readMol. The
     * map keeps insertion order, so once it holds more than MAX_CACHE_SIZE entries the oldest
     * inserted one is dropped after each put, however often it was read; readMol itself only hands
     * out clones of the cached molecules.
     */
    public static LinkedHashMap<String, Molecule> molCache = new LinkedHashMap<String, Molecule>() {
        private static final long serialVersionUID = 1L;

        // LinkedHashMap calls this after each put; returning true removes the eldest entry,
        // keeping at most MAX_CACHE_SIZE molecules.
        protected boolean removeEldestEntry(Map.Entry<String, Molecule> eldest) {
            return size() > MAX_CACHE_SIZE;
        }
    };

    static final boolean debug = false;
    /**
     * Alias text that removeGroupFromMol writes on an attachment atom; removeFalseRGroups later
     * deletes one R-group atom bonded to each atom carrying it.
     */
    public static final String remRGroup = "remRGroup";
    private static final String DEOXY = "deoxy";
    /**
     * Alias text for atoms to delete; removeMarkedAtoms removes every atom carrying it during
     * postProcess, and getOxygen skips such atoms so they are not picked again.
     */
    public static final String removeMark = "toremove";
    /**
     * Alias text that markHydroxy puts on oxygens with one implicit hydrogen in an acid suffix.
     */
    protected static final String HYDROXY = "HYDROXY";

    protected ArrayList<RGroup> rgroups = new ArrayList<RGroup>();

    protected ArrayList<Structure> substituentList = new ArrayList<Structure>();

    protected ArrayList<Suffix> suffixList = new ArrayList<Suffix>();

    protected LocantList locantInParent;

    /**
     * Maps a locant number (key) to an atom index in this structure's molecule (value). When
     * empty, numbering is implicit: locant n is atom n - 1, as getAtomIndex and getMappedIndex
     * assume. setAtomMap and buildAtomMap fill it, and the attachment code may redirect a locant
     * to an atom that was fused in later.
     */
    protected HashMap<Integer, Integer> atomMap = new HashMap<Integer, Integer>();

    protected Molecule molecule = null;

    /**
     * Radical suffixes registered through addRadical; their locants name the atoms where this
     * structure bonds to its parent in addBonds or, at the root, the atoms that get radical
     * electrons in addRadicals.
     */
    public ArrayList<Suffix> radicals = new ArrayList<Suffix>();

    /**
     * Hydro prefixes parsed from the name; addHydrogens applies them to atoms or as counts.
     */
    protected ArrayList<Hydro> hydroList = new ArrayList<Hydro>();

    /**
     * Hydro entries from a structure definition's Hydrogens: flag; addHydrogens copies them in
     * only when the name gave no hydro prefix.
     */
    public ArrayList<Hydro> defaultHydro;

    /**
     * Created by getStereoInfoList, so contains and indexOf also match a structure, atom or
     * descriptor held inside any entry; addStereoData relies on this to spot descriptors already
     * recorded for a structure.
     */
    protected ArrayList<StereoInfo> stereoData = getStereoInfoList();
    /**
     * Atom count of the skeleton from getMol, recorded before any ligand is fused; atom indexes
     * below it belong to this structure itself, which the numbering checks in addLigand,
     * findAtomToBondStereo and getMinLocant use.
     */
    protected int basicAtomCount = 0;

    /**
     * Locant numbers where substituents must not be placed, filled from the NoAttach: and
     * SpaceAttach: flags and read by canAttach and getMinLocant.
     */
    protected IntVector noAttach = new IntVector();
    /**
     * Locant numbers reserved for space-separated parts; canAttach refuses them while a
     * space-separated child exists, and addLigand drops each one once it has been used.
     */
    protected IntVector spaceAttach = new IntVector();
    protected boolean spaceSeparated = false;

    protected boolean dashConnected = false;

    public void setDashConnected(boolean dashconnect) {
        this.dashConnected = dashconnect;
    }

    public boolean getDashConnected() {
        return dashConnected;
    }

    /**
     * Charge total cached by getMoleculeCharge; zero means either not computed yet or computed as
     * zero.
     */
    protected int moleculeCharge = 0;

    protected Structure parent = null;

    public void setParent(Structure parent) {
        this.parent = parent;
    }

    /**
     * Locants that request a non-standard valence; storeNonStandardValence resolves each to an
     * atom when the molecule is built, and the Valence: flag replaces the whole list.
     */
    protected LocantList nonStdValence = new LocantList();

    /**
     * Stereo descriptors parsed for this structure; defaultStereo, from the Stereo: flag, is used
     * only when this list is empty (addStereoData).
     */
    protected LocantList stereoLocants = new LocantList();
    protected LocantList defaultStereo = new LocantList();

    /**
     * Guard for preProcessTree; it is set before the children are visited, so each node is
     * preprocessed at most once even if reached twice.
     */
    protected boolean preProcessed = false;

    /**
     * Locants from the DefaultSuffix: and DefaultLigand: flags; the two calcLocants methods use
     * them in place of computed locants and use them up as they go.
     */
    protected LocantList defaultSuffixNumbering = null;
    protected LocantList defaultLigandNumbering = null;

    public boolean hasDefaultSuffixNumbering() {
        return defaultSuffixNumbering != null;
    }

    /**
     * Nitrogen atoms of amide and amine suffixes, each with the locant of the suffix that brought
     * it; getNitrogeneIndex uses them to resolve N-locants of later ligands.
     */
    protected ArrayList<Pair<MolAtom, Locant>> nitrogensForNConnections = new ArrayList<Pair<MolAtom, Locant>>();

    /**
     * Atoms waiting for an explicit valence, collected by storeNonStandardValence, addHeteroAtom
     * and from children in addLigand; setNonStdValence applies and clears them.
     */
    protected ArrayList<Pair<MolAtom, NonStdValenceLocant>> nonStdValenceAtoms = new ArrayList<Pair<MolAtom, NonStdValenceLocant>>();

    /**
     * The structure this one was cloned from. cloneProperties always stores the first original,
     * never an intermediate clone, so all clones of one structure share this value, which
     * hasCloneLigands compares.
     */
    public Structure cloneOf = null;

    /**
     * Created on the first acetate suffix by hydroxyDuplicationCheck and filled with oxygens to
     * delete; removeHalfAromaticBonds deletes them while keeping the chirality of their
     * neighbours.
     */
    protected ArrayList<MolAtom> removalHydroxyGroups = null;
    protected LocantCalculator locantCalculator = new LocantCalculator(this);
    protected boolean locantCalculated = false;

    public boolean isLocantCalculated() {
        return locantCalculated;
    }

    public void setLocantCalculated(boolean locantCalculated) {
        this.locantCalculated = locantCalculated;
    }

    protected void addRGroup(RGroup rgroup) {
        rgroups.add(rgroup);
    }

    /**
     * Indexes past the end give null.
     */
    protected RGroup getRGroup(int index) {
        if (index >= rgroups.size())
            return null;
        return rgroups.get(index);
    }

    public boolean isRoot = false;

    /**
     * Set only by getMolecule, so radicals are added when the build is started there and not when
     * a parent builds this node through buildMolecule.
     */
    protected boolean canAddRadicals = false;

    protected boolean explicitSingle = false;

    public boolean isExplicitSingle() {
        return explicitSingle;
    }

    public void setExplicitSingle(boolean explicitSingle) {
        this.explicitSingle = explicitSingle;
    }

    public boolean isRoot() {
        return isRoot;
    }

    public void setRoot(boolean isRoot) {
        this.isRoot = isRoot;
    }

    public Structure getParent() {
        return parent;
    }

    public LocantList getLocantInParent() {
        return locantInParent;
    }

    /**
     * Builds a fresh list through addLocant, so the argument list is not shared and any
     * NonStdValenceLocant in it is also recorded in nonStdValence; null clears the locant.
     */
    public void setLocantInParent(LocantList locantInParent) {
        if (locantInParent == null) {
            this.locantInParent = null;
            return;
        }

        this.locantInParent = new LocantList();
        for (int i = 0; i < locantInParent.size(); i++) {
            addLocant(locantInParent.getLocant(i));
        }

    }

    /**
     * A NonStdValenceLocant is also queued in nonStdValence; any earlier locants are discarded.
     */
    public void setLocantInParent(Locant locantInParent) {
        if (locantInParent instanceof NonStdValenceLocant) {
            nonStdValence.tryAddLocant(locantInParent);
        }
        this.locantInParent = new LocantList();
        this.locantInParent.tryAddLocant(locantInParent);
    }

    /**
     * Wraps a plain number as a SimpleLocant with parent 0, replacing any earlier locants.
     */
    public void setLocantInParent(int locantInParent) {
        this.locantInParent = new LocantList();
        this.locantInParent.tryAddLocant(new SimpleLocant(locantInParent, 0));
    }

    /**
     * The list is created on first use, so a structure with no locant keeps a null list rather
     * than an empty one until something is added.
     */
    public void addLocant(Locant locant) {
        if (locantInParent == null)
            locantInParent = new LocantList();

        locantInParent.tryAddLocant(locant);

        if (locant instanceof NonStdValenceLocant)
            nonStdValence.tryAddLocant(locant);

    }

    public void addLocant(LocantList locant) {
        if (locant == null)
            return;

        if (locantInParent == null)
            locantInParent = new LocantList();


        locantInParent.tryAddLocant(locant);

        // Only the class of the first locant decides whether the whole list is also recorded as
        // non-standard valence.
        if (locant.getLocant(0) instanceof NonStdValenceLocant)
            nonStdValence.tryAddLocant(locant);
    }

    /**
     * An index past the end removes the last locant instead.
     */
    public void removeLocant(int index) {
        if (locantInParent == null)
            return;

        locantInParent.removeLocant(Math.min(index, locantInParent.size() - 1));
    }

    public void removeLastLocant() {
        if (locantInParent == null)
            return;
        locantInParent.removeLocant(locantInParent.size() - 1);
        // An emptied list is dropped, so hasLocant and the canBeProcessed checks treat the
        // structure as unlocated again.
        if (locantInParent.size() == 0)
            locantInParent = null;
    }

    public ArrayList<Structure> getSubstituentList() {
        return substituentList;
    }

    public Structure getSubstituent(int index) {
        if (substituentList.size() > index && index >= 0) {
            return substituentList.get(index);
        }
        return null;
    }

    /**
     * The removed child's parent link is cleared so it no longer reaches this structure.
     */
    public void removeSubstituent(int index) {
        if (substituentList.size() > index) {
            Structure s = substituentList.get(index);
            s.parent = null;
            substituentList.remove(index);
        }
    }

    public int indexOf(Structure struc) {
        return substituentList.indexOf(struc);
    }


    /**
     * Only the first equal entry is removed.
     */
    public void removeSubstituent(Structure struc) {
        for (int i = 0; i < substituentCount(); i++) {
            if (substituentList.get(i).equals(struc)) {
                substituentList.remove(i);
                struc.parent = null;
                return;
            }
        }
    }

    /**
     * Replaces the list without touching the children's parent links, unlike removeSubstituent.
     */
    public void clearSubstituentList() {
        this.substituentList = new ArrayList<Structure>();
    }

    /**
     * The loop runs once per original child while index only moves past kept hetero atoms, because
     * each removal shifts the remaining children down. Example with [HeteroAtom, A, B] and true:
     * the hetero atom is kept and index becomes 1, then A and B are removed at index 1 in turn.
     */
    public void clearSubstituentList(boolean exceptHeteroAtoms) {
        int subCount = substituentCount();
        int index = 0;
        for (int i = 0; i < subCount; i++) {
            if (exceptHeteroAtoms && getSubstituent(index) instanceof HeteroAtom) {
                ++index;
            } else {
                removeSubstituent(index);
            }
        }
    }

    public int substituentCount() {
        return substituentList.size();
    }

    /**
     * With true, hetero-atom children, which replace skeleton atoms, are left out of the count.
     */
    public int substituentCount(boolean exceptHeteroAtom) {
        if (!exceptHeteroAtom)
            return substituentCount();
        int count = 0;
        for (int i = 0; i < substituentCount(); i++) {
            if (!(getSubstituent(i) instanceof HeteroAtom))
                count++;
        }
        return count;
    }

    public void addSubstituent(Structure structure) {
        substituentList.add(structure);
        structure.setParent(this);
    }

    public void addSubstituent(int index, Structure structure) {
        substituentList.add(index, structure);
        structure.setParent(this);
    }

    /**
     * Parent links are set on the field directly; the argument list itself is not kept.
     */
    public void addSubstituent(ArrayList<Structure> strucList) {
        if (strucList == null)
            return;
        substituentList.addAll(strucList);
        for (int i = 0; i < strucList.size(); i++) {
            strucList.get(i).parent = this;
        }
    }

    public ArrayList<Suffix> getSuffixList() {
        return suffixList;
    }

    public Suffix getSuffix(int index) {
        if (suffixList.size() <= index)
            return null;
        return suffixList.get(index);
    }

    public Suffix removeSuffix(int index) {
        if (suffixList.size() > index)
            return suffixList.remove(index);
        return null;
    }

    public void removeSuffix(Suffix s) {
        for (int i = 0; i < suffixCount(); i++) {
            if (suffixList.get(i).equals(s)) {
                removeSuffix(i);
                break;
            }
        }
    }

    public void clearSuffixList() {
        this.suffixList = new ArrayList<Suffix>();
    }

    /**
     * The IUPACParserCore.revolution flag decides between appending and putting the suffix first;
     * the order matters because getSuffixesByType attaches suffixes in list order and
     * calcLocants(Suffix) looks at the preceding suffix.
     */
    public void addSuffix(Suffix suffix) {
        if (IUPACParserCore.revolution) {
            suffixList.add(suffix);
        } else {
            suffixList.add(0, suffix);
        }
        // Any NonStdValenceLocant on the suffix is also recorded, so the valence is applied when
        // the molecule is built.
        for (Locant l : suffix.locant.getLocantsList()) {
            if (l instanceof NonStdValenceLocant) {
                nonStdValence.addLocant(l);
            }
        }
        // A cyclic parent is reported to the suffix through parentIsCyclic.
        if (isCyclic()) {
            suffix.parentIsCyclic();
        }
    }

    public void addSuffix(ArrayList<Suffix> suffixList) {
        if (suffixList == null)
            return;
        for (Suffix s : suffixList) {
            addSuffix(s);
        }

    }

    /**
     * Replaces the current suffix list with clones of the given one, leaving out every suffix that
     * isClonable rejects (those named "hydrat").
     */
    public void addSuffixClones(ArrayList<Suffix> suffixList) {
        this.suffixList = new ArrayList<Suffix>();
        for (int i = 0; i < suffixList.size(); i++) {
            Suffix s = suffixList.get(i);
            if (isClonable(s)) {
                this.suffixList.add(s.cloneSuffix());
            }
        }
    }

    private boolean isClonable(Suffix suffix) {
        if ("hydrat".equals(suffix.getName())) {
            return false;
        }
        return true;
    }

    public int suffixCount() {
        return suffixList.size();
    }

    /**
     * Each suffix counts as often as its multiplicity; e.g. suffixes with multiplicities 2 and 1
     * give 3. computeBondType uses this to count ligands on a ring.
     */
    public int suffixCountWithMultiplicity() {
        int res = 0;
        for (Suffix s : suffixList) {
            res += s.multiplicity;
        }
        return res;
    }

    public int indexOf(Suffix suffix) {
        return suffixList.indexOf(suffix);
    }

    public boolean hasLocant() {
        return getLocantInParent() != null && getLocantInParent().hasLocant();
    }

    public void print() {
        print(0);
    }

    private void printTabs(int count) {
        for (int i = 0; i < count; i++) {
            System.out.print("\t");
        }
    }

    public String getName() {
        return "";
    }

    /**
     * The argument must not be null; a subclass name of null simply never matches.
     */
    public boolean is(String name) {
        return name.equals(getName());
    }

    /**
     * Null-safe variant used by isYlene.
     */
    boolean nameEndsWith(String suffix) {
        String name = getName();
        return name != null && name.endsWith(suffix);
    }

    public boolean isCyclic() {
        return false;
    }

    @Override
    public String toString() {
        // Shows the SMILES only if the molecule has already been built; toString never starts a
        // build.
        return getClass().getSimpleName() + " " + printValue() + " " + (molecule != null ? molecule.toFormat("cxsmiles") : "");
    }

    String debugHashCode() {
        return "?";
    }

    /**
     * Debug dump of the subtree, indenting each level by one more tab; it only reads state and
     * builds nothing.
     */
    protected void print(int depth) {
        printTabs(depth);
        String cl = getClass().toString();
        cl = cl.substring(cl.lastIndexOf('.') + 1);
        String sp = spaceSeparated ? "\tspaceSep" : "";
        // For a clone, prints the hash code of its original.
        String clone = cloneOf == null ? ("null (this=" + debugHashCode() + ")") : Integer.toString(cloneOf.hashCode());
        System.out.println(cl + " " + printValue() + "\t" + locantInParent + sp +
                "\tclone:" + clone +
                (isExplicitSingle() ? " explicitSingle" : "") +
                (isRoot() ? " root" : ""));


        if (suffixList.size() > 0) {
            printTabs(depth);
            System.out.println("Suffixes:");
        }

        for (int i = 0; i < suffixList.size(); i++) {
            printTabs(depth);
            Suffix s = suffixList.get(i);
            System.out.println(s.getMultiplicity() + "* " + s + " spacesep:" + s.isSpaceSeparated());
        }

        if (!hydroList.isEmpty()) {
            printTabs(depth);
            System.out.print("Hydrogens:  ");
            for (int i = 0; i < hydroCount(); i++) {
                Hydro h = hydroList.get(i);
                System.out.print(h + "  ");
            }
            System.out.println();
        }

        if (stereoLocants.size() > 0) {
            printTabs(depth);
            System.out.print("Stereo:  ");
            for (int i = 0; i < stereoLocants.size(); i++) {
                // Every stereo locant is cast to StereoNumber, as addStereoData also assumes.
                StereoNumber sn = (StereoNumber) stereoLocants.getLocant(i);
                System.out.print(sn + "  ");
            }
            System.out.println();
        }

        if (!spaceAttach.isEmpty()) {
            printTabs(depth);
            System.out.print("SpaceAttach:  ");
            for (int i = 0; i < spaceAttach.size(); i++) {
                int sn = spaceAttach.get(i);
                System.out.print(sn + "  ");
            }
            System.out.println();
        }

        if (substituentList.size() > 0) {
            printTabs(depth);
            System.out.println("Substituents:");
        }
        for (int i = 0; i < substituentList.size(); i++) {
            substituentList.get(i).print(depth + 1);
        }
    }

    protected abstract String printValue();

    public abstract boolean checkSyntax(ArrayList<Token> tokens);

    public abstract Structure cloneStructure();

    /**
     * Copies this node's parse state into a fresh subclass instance: children and suffixes are
     * cloned recursively, while hydro entries, stereo locants and attach lists are added into the
     * new object's own containers. The connection point is matched by position, which is why it is
     * resolved only after addSuffixClones has filled the new list: if connectionPoint is the
     * suffix at index 2 here, the clone points at its own suffix at index 2.
     */
    protected void cloneProperties(Structure newStructure) {
        newStructure.setLocantInParent(this.locantInParent);
        newStructure.addSuffixClones(suffixList);
        for (int i = 0; i < substituentList.size(); i++) {
            newStructure.addSubstituent(substituentList.get(i).cloneStructure());
        }
        newStructure.hydroList.addAll(hydroList);
        if (defaultHydro != null) {
            newStructure.defaultHydro = new ArrayList<Hydro>();
            newStructure.defaultHydro.addAll(defaultHydro);
        }
        newStructure.spaceSeparated = spaceSeparated;
        newStructure.stereoLocants.tryAddLocant(stereoLocants);
        newStructure.defaultStereo.tryAddLocant(defaultStereo);
        newStructure.spaceAttach.addAll(spaceAttach);
        newStructure.noAttach.addAll(noAttach);
        int cpIndex = connectionPoint == null ? -1 : suffixList.indexOf(connectionPoint);
        newStructure.connectionPoint = cpIndex < 0 ? null : newStructure.getSuffix(cpIndex);
        newStructure.setCloneOf(cloneOf == null ? this : cloneOf);
    }

    /**
     * Subclasses return their skeleton molecule; buildMolecule calls this once and attaches
     * everything else onto the result.
     */
    protected abstract Molecule getMol();

    /**
     * Atoms that got hydrogens from hydro prefixes; setNitrogenHydrogens excludes them, children
     * pass theirs up in addLigands, and removeFalseAromaticBonds tries them first when aromatic
     * bonds are left over.
     */
    protected ArrayList<MolAtom> hydrogenizedAtoms = new ArrayList<MolAtom>();

    /**
     * Builds this node's molecule once; every later call returns the same instance. The field is
     * assigned right after getMol, so calls that come back to buildMolecule on this node during
     * ligand attachment work on the partly built molecule instead of starting over.
     */
    protected Molecule buildMolecule() {
        if (molecule == null) {
            // Preprocessing runs first because it may move atom locants between levels of the tree
            // before any locant is resolved.
            preProcessTree();
            molecule = getMol();
            // Recorded before any ligand is added, so later checks can tell skeleton atoms from
            // fused ones.
            basicAtomCount = molecule.getAtomCount();
            // Non-standard valences are bound to atom objects now, while the locant numbering
            // still refers to the bare skeleton.
            storeNonStandardValence();
            // Spiro systems and single hetero atoms skip the generic ligand attachment.
            if (!(this instanceof PolyCyclicSpiroSystem) && !(this instanceof MultipliedSpiroSystem) && !(this instanceof HeteroAtom)) {
                addLigands();
            }

            // With count 0, aromatic nitrogens lose their implicit hydrogens only if
            // canSetHydrogenCount accepts it; atoms hydrogenated by hydro prefixes are excluded.
            setNitrogenHydrogens(molecule, 0, hydrogenizedAtoms);
            // Records this node's stereo descriptors against its atoms; it does nothing if
            // addLigands already stored entries.
            storeStereoData();

            // Only the root, fused systems and children of a multiplied system apply stereo here;
            // other children leave their stored entries to the parent, which takes them over in
            // addLigand and applies them later.
            if (parent == null || this instanceof FusedSystem || parent instanceof MultipliedSystem) {
                setStereoData();

            }
            // Adding R-group atoms after the ligands means that a ligand attached in addLigands
            // has already cleared the list through removeGroup, so R-groups it replaced never
            // appear.
            addRGroups();

            // Dearomatization is attempted here only on a valence-consistent molecule; the call
            // after postProcess runs regardless.
            if (!molecule.hasValenceError())
                dearomatize();

            // add radicals suffixes
            if (parent == null) {
                // Only the root runs the final cleanup, once the whole tree is attached.
                postProcess();
            }

            dearomatize();
        }
        return molecule;
    }

    /**
     * Root-only cleanup in a fixed order: explicit valences first so aromatize and dearomatize see
     * them, then deletion of marked atoms and of R-groups next to attachment points, radicals
     * (only when getMolecule started the build), handling of leftover aromatic bonds, stereo once
     * more on the final atoms, and last the removal of a hydrogen from anionic aromatic atoms.
     */
    protected void postProcess() {
        setNonStdValence();
        if (!molecule.hasValenceError()) {
            molecule.aromatize();
            dearomatize();
        }
        removeMarkedAtoms();
        // removeFalseRGroups also clears every remaining alias, so alias-based lookups no longer
        // work after this point.
        removeFalseRGroups();

        if (canAddRadicals) {
            addRadicals();

        }
        removeFalseAromaticBonds(hydrogenizedAtoms);
        setStereoData();
        removeHydrogens();
    }

    /**
     * Ligand categories for getLigandsByType; each substituent falls into exactly one of them.
     */
    static int L_DEFAULT = 0;
    static int L_SPACE_SEP = 1;
    static int L_HETERO_ATOM = 2;
    static int L_FUSED = 3;
    static int L_REPLACEMENT = 4;
    static int L_HYDRAZONE = 5;

    /**
     * Attaches hydro prefixes, substituents and suffixes in a fixed order. The locant kinds are -1
     * all, 0 a standard locant, 1 none, and 2 a greek-letter locant this structure does not
     * define; within each kind fused systems come first, then ordinary ligands, ordinary suffixes,
     * hydrazones and replacements, and space-separated parts come last. The order decides which
     * atoms are already substituted when later groups, especially unnumbered ones, are placed.
     */
    protected void addLigands() {
        int all = -1;
        int nonGreekLocant = 0;
        int noLocant = 1;
        int greekLocant = 2;

        // Hydro prefixes are applied first so that all later attachment sees the changed hydrogen
        // counts.
        hydrogenizedAtoms.addAll(addHydrogens());

        // Skeleton atom replacements go in before anything is bonded, and nitrogen hydrogens are
        // then re-evaluated on the changed skeleton.
        connectLigands(getLigandsByType(L_HETERO_ATOM, all));
        setNitrogenHydrogens(molecule, 0, hydrogenizedAtoms);
        // Salt, amine, ion and acid suffixes are attached next, whatever their locant kind.
        connectSuffixes(getSuffixesByType(true, all));

        // Stereo descriptors that duplicate an entry already stored are held back and retried in
        // the final step, after all ligands exist.
        LocantList notProcessed = storeStereoData();

        connectLigands(getLigandsByType(L_FUSED, nonGreekLocant));
        connectLigands(getLigandsByType(L_DEFAULT, nonGreekLocant));
        connectSuffixes(getSuffixesByType(false, nonGreekLocant));
        connectLigands(getLigandsByType(L_HYDRAZONE, nonGreekLocant));
        connectLigands(getLigandsByType(L_REPLACEMENT, nonGreekLocant));

        connectLigands(getLigandsByType(L_FUSED, noLocant));
        connectLigands(getLigandsByType(L_DEFAULT, noLocant));
        connectSuffixes(getSuffixesByType(false, noLocant));
        connectLigands(getLigandsByType(L_HYDRAZONE, noLocant));
        connectLigands(getLigandsByType(L_REPLACEMENT, noLocant));

        connectLigands(getLigandsByType(L_FUSED, greekLocant));
        connectLigands(getLigandsByType(L_DEFAULT, greekLocant));
        connectSuffixes(getSuffixesByType(false, greekLocant));
        connectLigands(getLigandsByType(L_HYDRAZONE, greekLocant));
        connectLigands(getLigandsByType(L_REPLACEMENT, greekLocant));

        // Space-separated parts attach last, once every numbered position is settled.
        connectLigands(getLigandsByType(L_SPACE_SEP, all));

        // Atoms hydrogenated here are handed to the parent so its nitrogen and aromatic-bond
        // handling also excludes them.
        if (parent != null) {
            parent.hydrogenizedAtoms.addAll(hydrogenizedAtoms);
        }
        storeStereoData(notProcessed);
    }

    protected void connectSuffixes(ArrayList<Suffix> suffixList) {
        for (int i = 0; i < suffixList.size(); i++) {
            connectSuffix(suffixList.get(i));
        }
    }

    /**
     * saltOrAmine selects either the suffixes for which saltOrAmineOrIon is true or all the
     * others; list order is kept.
     */
    protected ArrayList<Suffix> getSuffixesByType(boolean saltOrAmine, int locantType) {
        ArrayList<Suffix> substituentList = new ArrayList<Suffix>();
        for (int i = 0; i < suffixCount(); i++) {
            Suffix suffix = getSuffix(i);
            if (saltOrAmine == saltOrAmineOrIon(suffix) && canBeProcessed(suffix, locantType)) {
                substituentList.add(suffix);
            }
        }
        return substituentList;
    }

    /**
     * Ligands without a locant get calculated locants as one batch before any is attached, so
     * calcLocants can match the whole set against default numbering.
     */
    protected void connectLigands(ArrayList<Structure> ligands) {
        ArrayList<Structure> generatedLocantNeeded = getLigandsForlocantGeneration(ligands);
        calcLocants(generatedLocantNeeded);
        for (int i = 0; i < ligands.size(); i++) {
            addLigand(ligands.get(i));
        }
    }

    /**
     * Categories are tried in a fixed priority: space-separated, fused, hetero atom, replacement,
     * hydrazone, then default, so a space-separated hetero atom counts only as L_SPACE_SEP.
     */
    protected ArrayList<Structure> getLigandsByType(int ligandType, int locantType) {
        ArrayList<Structure> substituentList = new ArrayList<Structure>();
        for (int i = 0; i < substituentCount(); i++) {
            Structure struc = getSubstituent(i);
            if (canBeProcessed(struc, locantType)) {
                if (struc.isSpaceSeparated()) {
                    if (ligandType == L_SPACE_SEP)
                        substituentList.add(struc);
                } else if (struc instanceof FusedSystem) {
                    if (ligandType == L_FUSED)
                        substituentList.add(struc);
                } else if (struc instanceof HeteroAtom) {
                    if (ligandType == L_HETERO_ATOM)
                        substituentList.add(struc);
                } else if (struc instanceof SimpleStructure && ((SimpleStructure) struc).getType() == SimpleStructure.REPLACEMENT) {
                    if (ligandType == L_REPLACEMENT)
                        substituentList.add(struc);
                } else if (struc instanceof Hydrazone) {
                    if (ligandType == L_HYDRAZONE)
                        substituentList.add(struc);
                } else if (ligandType == L_DEFAULT) {
                    substituentList.add(struc);
                }
            }
        }

        return substituentList;
    }

    /**
     * A greek-letter locant that this structure defines counts as a standard locant (kind 0); one
     * it does not define falls into kind 2. Negative kinds accept everything, and kinds above 2
     * accept nothing.
     */
    protected boolean canBeProcessed(Structure struc, int locantType) {
        Locant locant = struc.hasLocant() ? struc.getLocantInParent().getLocant(0) : null;

        if (locantType == 0) { //standard locant
            return locant != null && (!locant.isGreekLetter() || hasLocant(locant));
        } else if (locantType == 1) { // no locant
            return locant == null;
        } else if (locantType == 2) { // greek letter locant not found in this structure
            return locant != null && locant.isGreekLetter() && !hasLocant(locant);
        }
        return locantType < 0; //everything
    }

    /**
     * Unlike the structure variant, any greek-letter suffix locant falls into kind 2, whether or
     * not this structure defines it.
     */
    protected boolean canBeProcessed(Suffix suffix, int locantType) {
        if (locantType == 0) { //standard locant
            return suffix.hasLocant() && !suffix.getLocant().getLocant(0).isGreekLetter();
        } else if (locantType == 1) { // no locant
            return !suffix.hasLocant();
        } else if (locantType == 2) { // greek letter locant
            return suffix.hasLocant() && suffix.getLocant().getLocant(0).isGreekLetter();
        }
        return locantType < 0; //everything
    }

    /**
     * Overridable hook; buildMolecule and postProcess call it after aromatic changes.
     */
    protected void dearomatize() {
        molecule.dearomatize();
    }

    /**
     * For each R-group a new atom with atomic number 134 and the group index is added and bonded
     * to each listed neighbour with the listed order; neighbours are locant numbers and go through
     * getAtomIndex.
     */
    protected void addRGroups() {
        if (IUPACParserCore.revolution) {
        }
        for (int i = 0; i < rgroups.size(); i++) {
            RGroup rg = rgroups.get(i);
            MolAtom rGroup = new MolAtom(134);
            rGroup.setRgroup(rg.getRGroupIndex());
            molecule.add(rGroup);
            for (int j = 0; j < rg.getNeighbourCount(); j++) {
                MolAtom atom = molecule.getAtom(getAtomIndex(rg.getNeighbour(j)));
                int bond = rg.getBond(j);
                molecule.add(new MolBond(atom, rGroup, bond));

            }
        }
    }

    /**
     * Each atom tagged remRGroup loses the first bonded atom that Util.isRGroup accepts. Every
     * other alias is cleared here as well, including locant labels and the HYDROXY tag.
     */
    protected void removeFalseRGroups() {
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom atom = molecule.getAtom(i);
            if (atom.getAliasstr() != null) {
                if (atom.getAliasstr().equals(remRGroup)) {
                    for (int j = 0; j < atom.getBondCount(); j++) {
                        MolAtom atom2 = atom.getBond(j).getOtherAtom(atom);
                        if (Util.isRGroup(atom2)) {
                            molecule.removeAtom(atom2);
                            break;
                        }
                    }
                }
                atom.setAliasstr(null);
            }
        }
    }

    /**
     * Public entry point for the whole tree: it allows radicals for this node, builds,
     * dearomatizes and marks the stereo as absolute; once built, the cached molecule is returned
     * unchanged.
     */
    public Molecule getMolecule() {
        if (molecule == null)
        {
            canAddRadicals = true;
            preProcessTree();
            molecule = buildMolecule();
            molecule.dearomatize();
            molecule.setAbsStereo(true);
        }
        return molecule;
    }


    /**
     * For each radical suffix, adds 1, 2 or 3 radical electrons (from a value ending in neither,
     * "=" or "#") to the atom at each of its locants. A "rad" suffix on a structure with
     * substituents and repeats of an earlier suffix object are skipped; when a locant is already
     * used by another suffix or a salt or acid ending exists, the method returns without handling
     * the rest. Example: "|=" at locant 3 raises that atom's radical count by 2.
     */
    protected void addRadicals() {
        if (canAddRadicals()) {
            for (int j = 0; j < radicals.size(); j++) {
                Suffix suff = radicals.get(j);
                if ((suff.getName().equals("rad") && substituentCount() > 0) || radicals.subList(0, j).contains(suff)) {
                    continue;
                }
                for (int i = 0; i < suff.locant.size(); i++) {
                    Locant loc = suff.locant.getLocant(i);
                    ArrayList<Locant> v = getLigandsIndexesFromSuffix();
                    if (v.contains(loc) || hasSaltOrAcidEnding()) {
                        return;
                    }
                    int mul = 1;
                    if (suff.getValue().endsWith("="))
                        mul = 2;
                    else if (suff.getValue().endsWith("#"))
                        mul = 3;
                    MolAtom atom = molecule.getAtom(getAtomIndex(loc.getValue()));
                    int rad = atom.getRadical();
                    atom.setRadical(rad + mul);
                }
            }
        }
    }

    /**
     * Radicals are placed only on a root with radical suffixes, no connection point, no adjacent
     * clone ligands and no R-groups.
     */
    protected boolean canAddRadicals() {
        return parent == null && !radicals.isEmpty() && !hasConnectionPoint() && !hasCloneLigands() && rgroups.isEmpty();
    }

    private boolean hasSaltOrAcidEnding() {
        for (int i = 0; i < suffixCount(); i++) {
            if (getSuffix(i).getType() == Suffix.SALT || getSuffix(i).getType() == Suffix.ACID) {
                return true;
            }
        }
        return false;
    }

    /**
     * First locant of every non-radical suffix; addRadicals stops when a radical locant is among
     * them.
     */
    private ArrayList<Locant> getLigandsIndexesFromSuffix() {
        ArrayList<Locant> v = new ArrayList<Locant>();
        for (int i = 0; i < suffixCount(); i++) {
            Suffix s = getSuffix(i);
            if (!radicals.contains(s))
                v.add(s.getLocant().getLocant(0));
        }
        return v;
    }

    /**
     * Each negatively charged aromatic atom with implicit hydrogens gives one up, and
     * dearomatization reruns after each change so the bond pattern matches the new count.
     */
    protected void removeHydrogens() {
        for (int i = 0; i < this.molecule.getAtomCount(); i++) {
            MolAtom atom = this.molecule.getAtom(i);
            if (atom.hasAromaticBond() && atom.getCharge() < 0 && atom.getImplicitHcount() > 0) {
                atom.setImplicitHcount(atom.getImplicitHcount() - 1);
                this.molecule.dearomatize();
            }
        }
    }

    /**
     * Settles aromatic bonds that dearomatize alone cannot resolve. After the preparatory steps,
     * strategies run in order and each edits the real molecule; the first that succeeds ends the
     * chain: hydrogenated atoms, elements that never stay aromatic, then oxo carbons, valence
     * errors and atoms with one aromatic bond, and finally a subclass hook.
     */
    protected void removeHalfAromaticBonds(ArrayList<MolAtom> atomList, Molecule molecule) {

        // Non-hydrogenated atoms with atomic number 15 and bond-order sum 3 lose their implicit
        // hydrogens before the first dearomatization attempt.
        fixOnP(molecule, atomList);

        // Oxygens queued by hydroxyDuplicationCheck are deleted here, keeping the chirality of
        // their neighbours.
        if (removalHydroxyGroups != null) {
            for (int i = 0; i < removalHydroxyGroups.size(); i++) {
                removeAtomAndKeepChirality(removalHydroxyGroups.get(i));
            }
        }

        // Nothing more is needed when the molecule dearomatizes without valence errors.
        if (molecule.dearomatize() && !molecule.hasValenceError()) {
            return;
        }
        ArrayList<MolAtom> aromAtoms = getAromAtoms(molecule);

        if (fixOnHydrogenizedAtoms(molecule, atomList))
            return;

        if (fixOnNeverAromaticAtoms(molecule, aromAtoms))
            return;

        if (fixByAll(molecule, aromAtoms))
            return;

        fixBySpecificRules();
    }

    /**
     * atomList holds the hydrogenated atoms, which keep their hydrogens.
     */
    private void fixOnP(Molecule molecule, ArrayList<MolAtom> atomList) {
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom atom = molecule.getAtom(i);
            if (!atomList.contains(atom) && Util.isAtom(atom, 15) && Util.sumBonds(atom) == 3)
                atom.setImplicitHcount(0);
        }
    }

    protected ArrayList<MolAtom> getAromAtoms(Molecule molecule) {
        ArrayList<MolAtom> aromAtoms = new ArrayList<MolAtom>();
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            if (molecule.getAtom(i).hasAromaticBond())
                aromAtoms.add(molecule.getAtom(i));
        }
        return aromAtoms;
    }

    /**
     * Subclass hook tried last; the base version changes nothing.
     */
    protected boolean fixBySpecificRules() {
        return false;
    }

    /**
     * First pass: TestAtom on each hydrogenated atom, which may already succeed and collects the
     * remaining aromatic bonds. Second: each collected bond is tried as single on a clone and made
     * single for real on the first success. Third: each atom's aromatic bonds are tried as single
     * on a clone; on success all its bonds except those to oxygen become single.
     */
    private boolean fixOnHydrogenizedAtoms(Molecule molecule, ArrayList<MolAtom> atomList) {
        ArrayList<MolBond> aromaticBonds = new ArrayList<MolBond>();
        for (int i = 0; i < atomList.size(); i++) {
            MolAtom atom = atomList.get(i);
            if (TestAtom(atom, molecule, aromaticBonds))
                return true;
        }

        for (int i = 0; i < aromaticBonds.size(); i++) {
            if (tryDearomatize(molecule.indexOf(aromaticBonds.get(i)), molecule)) {
                aromaticBonds.get(i).setType(MolBond.SINGLE);
                return true;
            }

        }

        if (!atomList.isEmpty()) {
            for (int i = 0; i < atomList.size(); i++) {
                if (tryDearomatize(atomList.get(i), molecule)) {
                    setBondsType(molecule, molecule.indexOf(atomList.get(i)), MolBond.SINGLE);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Aromatic bonds of each atom whose atomic number is in neverAromaticAtoms become single, then
     * valences are rechecked before one dearomatize attempt.
     */
    private boolean fixOnNeverAromaticAtoms(Molecule molecule, ArrayList<MolAtom> aromAtoms) {
        for (int i = 0; i < aromAtoms.size(); i++) {
            MolAtom atom = aromAtoms.get(i);
            if (isNeverAromaticAtom(atom))
                setAromaticBondsToSingle(atom, null);
        }
        molecule.valenceCheck();
        return (molecule.dearomatize() && !molecule.hasValenceError());
    }

    /**
     * Oxo carbons first, then atoms with valence errors, then atoms left with one aromatic bond.
     */
    private boolean fixByAll(Molecule molecule, ArrayList<MolAtom> aromAtoms) {
        if (fixOnOxoGroup(molecule, aromAtoms)) {
            return true;
        }

        if (fixOnSingleBond(molecule)) {
            return true;
        }
        return fixOnMoreBonds(molecule, aromAtoms);
    }

    /**
     * Takes the first aromatic atom with atomic number 6, three bonds and a double bond to atomic
     * number 8; its aromatic bonds become single and the dearomatize result is returned, so no
     * later atom is tried even when that result is false.
     */
    private boolean fixOnOxoGroup(Molecule molecule, ArrayList<MolAtom> aromAtoms) {
        for (MolAtom atom : aromAtoms) {
            if (atom.getAtno() == 6 && atom.getBondCount() == 3) {
                for (int i = 0; i < atom.getBondCount(); i++) {
                    MolBond bond = atom.getBond(i);
                    if (bond.getType() == MolBond.DOUBLE && bond.getOtherAtom(atom).getAtno() == 8) {
                        setAromaticBondsToSingle(atom, null);
                        return molecule.dearomatize();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Repeats passes until one makes no change or the molecule dearomatizes. A pass makes single
     * the aromatic bond of each atom that has exactly one, a negative valence property and a
     * valence missing from its element's oxidation-state table. The loop ends because each change
     * removes at least one aromatic bond and a changed atom is never collected again.
     */
    private boolean fixOnMoreBonds(Molecule molecule, ArrayList<MolAtom> aromAtoms) {
        ArrayList<MolAtom> atomsWithSingleAromBond = new ArrayList<MolAtom>();
        boolean change = true;
        while (change) {
            change = false;
            for (int i = 0; i < aromAtoms.size(); i++) {
                if (getAromBondCount(aromAtoms.get(i)) == 1) {
                    atomsWithSingleAromBond.add(aromAtoms.get(i));
                }
            }

            for (int i = 0; i < atomsWithSingleAromBond.size(); i++) {
                MolAtom atom = atomsWithSingleAromBond.get(i);
                if (atom.getValenceProp() < 0 && !isDefaultValence(atom, atom.getValence())) {
                    setAromaticBondsToSingle(atom, null);
                    change = true;
                    if (molecule.dearomatize()) {
                        return true;
                    }
                }
            }

            atomsWithSingleAromBond.clear();
        }

        return false;
    }

    /**
     * True when the value appears in MolAtom's oxidation-state table for the atom's element.
     */
    private boolean isDefaultValence(MolAtom atom, int oxState) {
        int atno = atom.getAtno();
        int numoxstates = MolAtom.numoxstatesOf(atno);
        for (int i = 0; i < numoxstates; i++) {
            if (oxState == MolAtom.oxstateOf(atno, i))
                return true;
        }
        return false;
    }

    private int getAromBondCount(MolAtom atom) {
        int count = 0;
        for (int i = 0; i < atom.getBondCount(); i++) {
            if (atom.getBond(i).getType() == MolBond.AROMATIC) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns false when the molecule already dearomatizes, so fixByAll moves on. Otherwise each
     * atom with a valence error first loses its multiple ring bonds that do not reach oxygen,
     * TestAtom runs on every atom, and the aromatic bonds it collects are tried one by one on
     * clones.
     */
    private boolean fixOnSingleBond(Molecule molecule) {
        ArrayList<MolBond> aromaticBonds = new ArrayList<MolBond>();
        molecule.valenceCheck();
        if (!molecule.hasValenceError() && molecule.dearomatize()) {
            return false;
        }

        for (int i = 0; i < molecule.getAtomCount(); i++) {
            MolAtom atom = molecule.getAtom(i);
            if (atom.hasValenceError() && tryFixValence(molecule, atom)) {
                return true;
            }
            if (TestAtom(atom, molecule, aromaticBonds)) {
                return true;
            }
        }

        for (int i = 0; i < aromaticBonds.size(); i++) {
            if (tryDearomatize(molecule.indexOf(aromaticBonds.get(i)), molecule)) {
                aromaticBonds.get(i).setType(MolBond.SINGLE);
                return true;
            }
        }

        return false;
    }

    /**
     * Atomic numbers whose aromatic bonds fixOnNeverAromaticAtoms turns single.
     */
    static final IntVector neverAromaticAtoms = new IntVector(new int[]{8, 50, 17, 35, 53, 51, 13, 31, 49, 81});

    private static boolean isNeverAromaticAtom(MolAtom atom) {
        return neverAromaticAtoms.contains(atom.getAtno());
    }

    /**
     * Edits the real molecule: multiple ring bonds of the atom that do not lead to oxygen become
     * single, and they stay single even when the following check fails.
     */
    private boolean tryFixValence(Molecule molecule, MolAtom atom) {
        for (int j = 0; j < atom.getBondCount(); j++) {
            MolBond bond = atom.getBond(j);
            if (bond.getType() > MolBond.SINGLE)
                if (!Util.isOxygen(bond.getOtherAtom(atom)) && molecule.isRingBond(molecule.indexOf(bond))) {
                    bond.setType(MolBond.SINGLE);
                }
        }
        return !molecule.hasValenceError() && molecule.dearomatize();
    }

    /**
     * Trial run: the bond becomes single on a clone and only the clone is dearomatized, so the
     * molecule passed in is unchanged; out-of-range indexes give false.
     */
    protected boolean tryDearomatize(int bondindex, Molecule molecule) {
        if (bondindex < 0 || bondindex >= molecule.getBondCount()) {
            return false;
        }

        Molecule mol = molecule.cloneMolecule();
        MolBond bond = mol.getBond(bondindex);
        bond.setType(MolBond.SINGLE);

        return mol.dearomatize();
    }

    /**
     * The clone keeps the original's atom order, so the index found in the original addresses the
     * same atom; an atom without aromatic bonds gives false.
     */
    protected boolean tryDearomatize(MolAtom atom, Molecule molecule) {
        if (molecule.indexOf(atom) < 0)
            return false;

        boolean changed = false;
        Molecule mol = molecule.cloneMolecule();
        MolAtom molAtom = mol.getAtom(molecule.indexOf(atom));

        for (int i = 0; i < molAtom.getBondCount(); i++) {
            MolBond bond = molAtom.getBond(i);
            if (bond.getType() == MolBond.AROMATIC) {
                bond.setType(MolBond.SINGLE);
                changed = true;
            }
        }

        return (changed && mol.dearomatize());
    }

    /**
     * Aromatic bonds on an oxygen become single at once, and the loop ends as soon as the atom has
     * no aromatic bond left. A single remaining aromatic bond is made single if a clone then
     * dearomatizes; an atom with atomic number 15 or 50 that has exactly two bonds, both aromatic,
     * gets both made single for real. Bonds not settled here are added to aromBonds without
     * duplicates for the caller's later pass.
     */
    protected boolean TestAtom(MolAtom atom, Molecule molecule, ArrayList<MolBond> aromBonds) {
        ArrayList<MolBond> bonds = new ArrayList<MolBond>();
        for (int j = 0; j < atom.getBondCount() && atom.hasAromaticBond(); j++) {
            if (atom.getBond(j).getType() == MolBond.AROMATIC) {
                if (Util.isOxygen(atom)) {
                    atom.getBond(j).setType(MolBond.SINGLE);
                } else {
                    bonds.add(atom.getBond(j));
                }
            }
        }

        if (bonds.size() == 1) {
            if (tryDearomatize(molecule.indexOf(bonds.get(0)), molecule)) {
                bonds.get(0).setType(MolBond.SINGLE);
                return true;
            }
        } else if ((Util.isAtom(atom, 15) || Util.isAtom(atom, 50)) && bonds.size() == 2 && atom.getBondCount() == 2) {
            atom.getBond(0).setType(MolBond.SINGLE);
            atom.getBond(1).setType(MolBond.SINGLE);
            return molecule.dearomatize();
        }

        for (int i = 0; i < bonds.size(); i++) {
            if (!aromBonds.contains(bonds.get(i)))
                aromBonds.add(bonds.get(i));
        }

        return false;
    }

    protected void removeFalseAromaticBonds(ArrayList<MolAtom> atomList) {
        removeHalfAromaticBonds(atomList, molecule);
    }

    /**
     * A non-empty list makes all its bonds single whatever their type; otherwise only the atom's
     * aromatic bonds change.
     */
    private void setAromaticBondsToSingle(MolAtom atom, ArrayList<MolBond> bondList) {
        if (bondList != null && !bondList.isEmpty())
            for (int n = 0; n < bondList.size(); n++) {
                bondList.get(n).setType(MolBond.SINGLE);
            }
        else {
            for (int n = 0; n < atom.getBondCount(); n++) {
                if (atom.getBond(n).getType() == MolBond.AROMATIC)
                    atom.getBond(n).setType(MolBond.SINGLE);
            }
        }
    }

    /**
     * Each NonStdValenceLocant is resolved to an atom of the structure named by its parent number
     * and stored with its locant; the atom index comes from this structure's numbering.
     */
    protected void storeNonStandardValence() {
        for (int i = 0; i < nonStdValence.size(); i++) {
            if (nonStdValence.getLocant(i) instanceof NonStdValenceLocant) {
                NonStdValenceLocant loc = (NonStdValenceLocant) nonStdValence.getLocant(i);
                // When the named structure is this node, buildMolecule returns the molecule that
                // is being built.
                Molecule m = getStructure(loc.getParent()).buildMolecule();
                Pair<MolAtom, NonStdValenceLocant> pair = new Pair<MolAtom, NonStdValenceLocant>(m.getAtom(getAtomIndex(loc.getValue())), loc);
                nonStdValenceAtoms.add(pair);
            }
        }
    }

    protected void setNonStdValence() {

        for (int i = 0; i < nonStdValenceAtoms.size(); i++) {
            MolAtom atom = nonStdValenceAtoms.get(i).getFirst();
            NonStdValenceLocant loc = nonStdValenceAtoms.get(i).getSecond();
            // the valence is wrong or differs from the requested one, so it is set explicitly
            if (atom.hasValenceError() || atom.getValence() != loc.getValence())
                atom.setValenceProp(loc.getValence());
            // Each listed atom is also given exactly one implicit hydrogen, whatever the valence.
            atom.setImplicitHcount(1);
        }
        // Cleared so that a later call, such as the one for a "+h-" suffix in addSuffix, does not
        // apply the same valences again.
        nonStdValenceAtoms.clear();
    }

    /**
     * Copies non-standard-valence locants from a simple locant list in the parent into
     * nonStdValence.
     */
    protected void getNonStandardValence() {
        if (locantInParent != null && locantInParent.getType() == LocantList.SIMPLE_LOCANTS) {
            for (int i = 0; i < locantInParent.size(); i++) {
                if (locantInParent.getLocant(i) instanceof NonStdValenceLocant) {
                    nonStdValence.tryAddLocant(locantInParent.getLocant(i));
                }
            }
        }
    }

    /**
     * Adjusts nitrogen hydrogens only when a clone of mol fails to dearomatize (nfix). Aromatic
     * nitrogens not in exclude become candidates for count hydrogens. Every other atom with an
     * explicit valence property, outside hetero-atom nodes and single-atom molecules, has that
     * property reset to -1 whether or not nfix holds.
     */
    protected void setNitrogenHydrogens(Molecule mol, int count, ArrayList<MolAtom> exclude) {
        boolean nfix = nitrogenFixNeeded(mol);
        IntVector atomsToSet = new IntVector();

        for (int index = 0; index < mol.getAtomCount(); index++) {
            MolAtom atom = mol.getAtom(index);
            boolean arom = atom.hasAromaticBond();

            if (nfix && arom && Util.isNitrogen(atom) && !exclude.contains(atom))
                atomsToSet.add(index);
            else if (nfix && !arom && Util.isNitrogen(atom) && atom.getValence() > (3 + atom.getCharge())) {
                // A non-aromatic nitrogen with more valence than 3 plus its charge is cut back to
                // the hydrogens that fit: a neutral one with bond-order sum 2 gets max(0, 3 + 0 -
                // 2) = 1.
                int c = Math.max(0, 3 + atom.getCharge() - Util.sumBonds(atom));
                atom.setImplicitHcount(c);
            } else if (atom.getValenceProp() > -1 && !exclude.contains(atom) && !(this instanceof HeteroAtom)
                    && mol.getAtomCount() > 1) {
                atom.setValenceProp(-1);
            }

        }

        // The candidate counts are applied together and only if canSetHydrogenCount accepts the
        // change.
        if (nfix && !atomsToSet.isEmpty() && canSetHydrogenCount(mol, atomsToSet, count)) {
            for (int i = 0; i < atomsToSet.size(); i++) {
                mol.getAtom(atomsToSet.get(i)).setImplicitHcount(count);
            }
        }
    }


    /**
     * Accepts the new count when a clone with it dearomatizes, or when an unchanged clone fails as
     * well, so the change never turns a dearomatizable molecule into one that is not. An
     * IllegalArgumentException counts as acceptance.
     */
    protected boolean canSetHydrogenCount(Molecule mol, IntVector atomIndexes, int Hcount) {
        try {
            Molecule m = mol.cloneMolecule();
            Molecule m2 = mol.cloneMolecule();

            for (int i = 0; i < atomIndexes.size(); i++) {
                MolAtom atom = m.getAtom(atomIndexes.get(i));
                atom.setImplicitHcount(Hcount);
            }

            boolean b1 = m.dearomatize();
            boolean b2 = m2.dearomatize();

            return (b1 || !b2);
        } catch (IllegalArgumentException e) {
            return true;
        }
    }

    /**
     * Trial on a clone, leaving mol unchanged.
     */
    protected boolean nitrogenFixNeeded(Molecule mol) {
        Molecule m = mol.cloneMolecule();
        return !m.dearomatize();
    }

    protected ArrayList<MolAtom> addHydrogens() {
        ArrayList<MolAtom> list = new ArrayList<MolAtom>();
        // Default hydro entries are copied into hydroList, so on later calls hydroList is no
        // longer empty and the defaults are not added twice.
        if (hydroList.isEmpty())
            if (defaultHydro == null) {
                return list;
            } else {
                hydroList.addAll(defaultHydro);
            }
        return addHydrogens(hydroList);
    }

    /**
     * If a located entry points past the end of its molecule, canAddHydrogens has already copied
     * the list to the parent, which applies it right here; this node then reports no atoms.
     * Otherwise located entries become atom lists for adding or removing hydrogens and unlocated
     * ones are counted; counts go to the molecule named by the last located entry's parent number,
     * or 0 when none was located. A failed counted change throws NameImportException.
     */
    protected ArrayList<MolAtom> addHydrogens(ArrayList<Hydro> hydroList) {
        ArrayList<MolAtom> list = new ArrayList<MolAtom>();

        if (hydroList.isEmpty())
            return list;

        if (!canAddHydrogens(hydroList)) {
            // This path requires a parent.
            this.parent.hydrogenizedAtoms.addAll(this.parent.addHydrogens(hydroList));
            return list;
        }

        ArrayList<MolAtom> hydrogenizedAtoms = new ArrayList<MolAtom>();
        ArrayList<MolAtom> deHydrogenizedAtoms = new ArrayList<MolAtom>();
        int hCount = 0;
        int deHCount = 0;
        // Shadows the parent field; it holds a structure number, not a Structure.
        int parent = 0;
        for (int i = 0; i < hydroList.size(); i++) {
            Hydro h = hydroList.get(i);

            // A located entry is resolved in the molecule named by its parent number through that
            // structure's numbering.
            if (h.getLocant() != null) {
                parent = h.getLocant().getParent();
                int value = h.getLocant().getValue();
                int atomindex = getAtomIndex(value, parent);
                Molecule m = getMolecule(parent);
                MolAtom atom = m.getAtom(atomindex);
                if (h.getType() == Hydro.HYDRO) {
                    hydrogenizedAtoms.add(atom);
                } else
                    deHydrogenizedAtoms.add(atom);
            } else {
                if (h.getType() == Hydro.HYDRO) {
                    hCount++;
                } else
                    deHCount++;
            }
        }

        // The molecule is aromatized before hydrogens move, so Hydrogenizator sees aromatic bonds;
        // before this node is built, the molecule named by parent is used instead.
        if (molecule != null) {
            aromatizeMolecule();
        } else {
            getMolecule(parent).aromatize();
        }
        Hydrogenizator.addHydrogens(hydrogenizedAtoms, this);
        Hydrogenizator.remHydrogens(deHydrogenizedAtoms);
        // Located atoms are handled first; the counted additions and removals must then both
        // succeed.
        if (!Hydrogenizator.addHydrogens(getMolecule(parent), hCount, list, this) || !Hydrogenizator.remHydrogens(getMolecule(parent), deHCount))
            throw new NameImportException("Hydrogenization failed.");
        list.addAll(hydrogenizedAtoms);
        return list;
    }

    /**
     * True only for an atom of this built molecule that is not also in any already built child's
     * molecule; no molecule is built by this check.
     */
    public boolean isBasicAtom(MolAtom atom) {
        if (molecule == null)
            return false;

        if (getMolecule().indexOf(atom) < 0)
            return false;

        for (int i = 0; i < substituentCount(); i++) {
            Structure sub;
            if ((sub = getSubstituent(i)).molecule != null && sub.getMolecule().indexOf(atom) > -1)
                return false;
        }
        return true;
    }

    protected void aromatizeMolecule() {
        molecule.aromatize();
    }

    /**
     * Checks each located entry against the atom count of its molecule; the first one out of range
     * copies the whole list to the parent's hydroList and stops.
     */
    private boolean canAddHydrogens(ArrayList<Hydro> hydroList) {
        for (int i = 0; i < hydroList.size(); i++) {
            Hydro h = hydroList.get(i);
            if (h.getLocant() != null) {
                int parent = h.getLocant() == null ? 0 : h.getLocant().getParent();
                int value = h.getLocant() == null ? 1 : h.getLocant().getValue();
                int atomindex = getAtomIndex(value);
                Molecule m = getMolecule(parent);
                if (m.getAtomCount() <= atomindex) {
                    this.parent.hydroList.addAll(hydroList);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Null when this structure does not define the locant.
     */
    MolAtom getAtom(Locant locant) {

        if (!hasLocant(locant))
            return null;

        int parent = locant.getParent();
        int value = locant.getValue();
        int atomindex = getAtomIndex(value, parent);
        Molecule m = getMolecule(parent);
        MolAtom atom = m.getAtom(atomindex);

        return atom;
    }

    /**
     * Runs only while no stereo entry exists, so the call in buildMolecule does nothing after
     * addLigands stored entries; returns the descriptors held back for a second run.
     */
    protected LocantList storeStereoData() {
        if (stereoData.isEmpty())
            return addStereoData(this, stereoLocants, true);
        return null;
    }

    protected void storeStereoData(LocantList stereoData) {
        if (stereoData != null)
            addStereoData(this, stereoData, false);
    }

    /**
     * Resolves each descriptor to an atom of struc and appends a StereoInfo. An empty locant list
     * is first filled from defaultStereo, which changes the list passed in; a missing locant means
     * locant 1 of structure 0; negative atom indexes are skipped.
     */
    protected LocantList addStereoData(Structure struc, LocantList stereoLocants, boolean firstRun) {
        if (stereoLocants.size() == 0) {
            stereoLocants.tryAddLocant(defaultStereo);
        }

        LocantList notProcessed = new LocantList();
        for (int i = 0; i < stereoLocants.size(); i++) {
            StereoNumber sn = (StereoNumber) stereoLocants.getLocant(i);
            Locant locant = sn.getLocant() == null ? new SimpleLocant(1, 0) : sn.getLocant();
            int parent = locant.getParent();
            int value = locant.getValue();
            Molecule m = struc.getMolecule(parent);
            int atomindex;
            // A chiral descriptor with value 1 is always added, even if an equal entry exists.
            boolean alwaysAdd = sn.getStereoType() == StereoNumber.TYPE_CHIRAL && sn.getValue() == 1;
            // A descriptor already stored for the same structure is held back in the first run; in
            // the second it is placed on the atom Util.getIndexOfDoubleBoundedAtom finds.
            if (stereoData.contains(sn) && stereoData.contains(struc) && !alwaysAdd) {
                if (firstRun) {
                    notProcessed.addLocant(sn);
                    atomindex = -1;
                } else {
                    atomindex = Util.getIndexOfDoubleBoundedAtom(m, stereoData);
                }
            } else if (struc.hasLocant(locant)) {
                // An aza locant names a nitrogen and is resolved by getNitrogeneIndex on this
                // node's molecule; other known locants use struc's numbering.
                atomindex = locant instanceof AzaLocant ? getNitrogeneIndex(molecule, value, parent, true) : struc.getAtomIndex(value, parent);
            } else {
                // Locants the structure does not define fall back to its default attachment atom.
                atomindex = struc.getDefaultAtomIndex();
            }
            if (atomindex >= 0) {
                MolAtom atom = m.getAtom(atomindex);
                stereoData.add(new StereoInfo(struc, atom, sn));
            }
        }
        return (notProcessed.size() > 0) ? notProcessed : null;
    }

    /**
     * Double bonds that already got E/Z data; getDoubleBond and findAtomToBondStereo skip them so
     * one bond is not used twice.
     */
    ArrayList<MolBond> stereoBonds = new ArrayList<MolBond>();

    protected void setStereoData() {
        setStereoData(stereoData, molecule, true);
    }

    /**
     * Applies each entry as a complex two-atom locant, a bond descriptor or an atom descriptor;
     * entries without an atom are skipped. With repeat true, a partial failure triggers exactly
     * one more pass, since a complex locant copies a wedge that another entry may have set
     * meanwhile. Otherwise, if StereoCalculator.isChiralDataFit accepts the data, entries are
     * moved in order onto the chiral centres TopologyAnalyser finds and applied once more.
     */
    protected void setStereoData(ArrayList<StereoInfo> stereoData, Molecule molecule, boolean repeat) {

        int unSuccessfulCases = 0;
        for (int i = 0; i < stereoData.size(); i++) {
            StereoInfo info = stereoData.get(i);
            if (info.getAtom() != null) {
                if (info.getStereoData().getLocant() instanceof ComplexLocant) {
                    if (!addComplexStereoLocants(info)) {
                        unSuccessfulCases++;
                    }
                } else if (info.getStereoData().isBondStereo()) {
                    addEZLocants(info, molecule);
                } else {
                    if (!addRSLocants(info, molecule)) {
                        unSuccessfulCases++;
                    }
                }
            }
        }

        if (repeat && unSuccessfulCases > 0 && unSuccessfulCases < stereoData.size()) {
            setStereoData(stereoData, molecule, false);
        } else if (repeat && StereoCalculator.isChiralDataFit(molecule, stereoData)) {
            TopologyAnalyser analyser = new TopologyAnalyser();
            analyser.setMolecule(molecule);
            int[] chiralPoints = analyser.chiralCenters();
            setStereoDataNumbering(stereoData, chiralPoints, molecule);
            setStereoData(stereoData, molecule, false);
        }
    }

    /**
     * Entry i moves to atom numbering[i]; the array must have at least as many entries as the
     * list.
     */
    private void setStereoDataNumbering(ArrayList<StereoInfo> stereoData, int[] numbering, Molecule mol) {

        for (int i = 0; i < stereoData.size(); i++) {
            StereoInfo info = stereoData.get(i);
            info.setAtom(mol.getAtom(numbering[i]));
        }
    }

    /**
     * Add stereo information to those bonds, where one of the atoms has stereo
     * designation. The complex locant stores the two atom numbers.
     */
    private boolean addComplexStereoLocants(StereoInfo info) {
        StereoNumber sn = info.getStereoData();
        Structure parentStruc = info.getParentStruc();
        ComplexLocant complex = (ComplexLocant) sn.getLocant();
        Locant l1 = complex.getFirstLocant();
        Locant l2 = complex.getSecondLocant();

        MolAtom a1 = parentStruc.getAtom(l1);
        MolAtom a2 = parentStruc.getAtom(l2);

        int stereo1 = getUpDownBond(a1);
        int stereo2 = getUpDownBond(a2);

        // Exactly one of the two atoms must already carry a wedge; it is copied to the other, and
        // when both or neither have one the entry counts as failed.
        if (stereo1 != 0 && stereo2 == 0) {
            copyStereo(stereo1, a2, sn.getStereoData());
            return true;
        } else if (stereo2 != 0 && stereo1 == 0) {
            copyStereo(stereo2, a1, sn.getStereoData());
            return true;
        }
        return false;
    }

    /**
     * Uses the unused double bond on the atom or one bond away. Failing that, a descriptor with
     * locant 1 takes the first unused double bond on this node's own atoms; otherwise the
     * descriptor is retried on the structure's last child through a fresh list and a full
     * setStereoData call.
     */
    private void addEZLocants(StereoInfo info, Molecule molecule) {
        Structure struc = info.getParentStruc();
        MolAtom atom = info.getAtom();
        StereoNumber sn = info.getStereoData();

        MolBond bond;
        if ((bond = getDoubleBond(atom)) != null) {
            StereoCalculator.setBondStereo(molecule, bond, sn.getStereoData());
            stereoBonds.add(bond);
        } else if (sn.getLocant().getValue() == 1) {
            MolBond dbond;
            if ((dbond = findAtomToBondStereo()) != null) {
                StereoCalculator.setBondStereo(molecule, dbond, sn.getStereoData());
                stereoBonds.add(dbond);
            } else if (!struc.substituentList.isEmpty()) {
                Structure ligandNearStereoNumber = struc.getSubstituent(struc.substituentCount() - 1);
                MolAtom a = getAtomForStereo(ligandNearStereoNumber, sn);
                ArrayList<StereoInfo> list = getStereoInfoList();
                list.add(new StereoInfo(ligandNearStereoNumber, a, sn));
                setStereoData(list, molecule, true);
            }
        }
    }

    /**
     * A value above 1 is read as a locant of struc, otherwise struc's default atom is used;
     * indexes outside struc's molecule give null, and setStereoData then skips the entry.
     */
    private MolAtom getAtomForStereo(Structure struc, StereoNumber sn) {
        int index;
        if (sn.getValue() > 1)
            index = struc.getAtomIndex(sn.getValue());
        else
            index = struc.getDefaultAtomIndex();
        if (index >= 0 && struc.buildMolecule().getAtomCount() > index)
            return struc.buildMolecule().getAtom(index);
        return null;
    }

    /**
     * Fails when the atom is no longer in the molecule.
     */
    private boolean addRSLocants(StereoInfo info, Molecule molecule) {
        MolAtom atom = info.getAtom();
        StereoNumber sn = info.getStereoData();
        int atomindex = molecule.indexOf(atom);

        if (atomindex > -1 && atomindex < molecule.getAtomCount()) {
            return StereoCalculator.setAtomStereo(molecule, atomindex, sn);
        }
        return false;
    }


    /**
     * Cis copies the wedge value unchanged and trans swaps its 0x10 and 0x20 bits; the result goes
     * onto the atom's last non-ring bond through setFlags with mask 0x30. Any other value throws
     * NameImportException.Failure.
     */
    private void copyStereo(int stereo1, MolAtom a2, int cisOrTrans) {
        int stereo2;
        MolBond bond2 = getNonRingBond(a2);
        if (cisOrTrans == StereoNumber.CIS) {
            stereo2 = stereo1;
        } else if (cisOrTrans == StereoNumber.TRANS) {
            stereo2 = invertUpDown(stereo1);
        } else
            throw new NameImportException.Failure("Unhandled bond stereo: " + cisOrTrans);
        bond2.setFlags(stereo2, 0x30);
    }

    /**
     * At the root every atom is searched, while a child searches only its skeleton atoms below
     * basicAtomCount; only bonds directly on each atom count, and oxygens are skipped.
     */
    private MolBond findAtomToBondStereo() {
        if (molecule == null)
            return null;

        int steps = getParent() == null ? molecule.getAtomCount() : basicAtomCount;
        for (int i = 0; i < steps; i++) {
            MolBond bond;
            if ((bond = getDoubleBond(molecule.getAtom(i), false)) != null && !stereoBonds.contains(bond)) {
                return bond;
            }
        }
        return null;
    }

    private MolBond getDoubleBond(MolAtom atom) {
        return getDoubleBond(atom, true);
    }

    /**
     * First looks for an unused double bond on the atom that does not lead to oxygen. If
     * canStepForward, it then looks one single bond away and prefers a neighbour with the atom's
     * own atomic number: a carbon whose nitrogen and carbon neighbours both carry double bonds
     * returns the carbon neighbour's bond. Otherwise the first neighbour found wins.
     */
    private MolBond getDoubleBond(MolAtom atom, boolean canStepForward) {
        if (atom == null || !canStepForward && Util.isOxygen(atom))
            return null;
        for (int i = 0; i < atom.getBondCount(); i++) {
            MolBond bond;
            if ((bond = atom.getBond(i)).getType() == MolBond.DOUBLE && !Util.isOxygen(bond.getOtherAtom(atom)) && !stereoBonds.contains(bond))
                return atom.getBond(i);
        }
        if (!canStepForward)
            return null;

        ArrayList<Pair<MolAtom, MolBond>> bonds = new ArrayList<Pair<MolAtom, MolBond>>();
        for (int i = 0; i < atom.getBondCount(); i++) {
            if (atom.getBond(i).getType() == MolBond.SINGLE) {
                MolAtom atom2 = atom.getBond(i).getOtherAtom(atom);
                MolBond bond2 = getDoubleBond(atom2, false);
                if (bond2 != null) {
                    bonds.add(new Pair<MolAtom, MolBond>(atom2, bond2));
                }
            }
        }
        if (!bonds.isEmpty()) {
            int atno = atom.getAtno();
            for (int i = 0; i < bonds.size(); i++) {
                MolBond b = bonds.get(i).getSecond();
                MolAtom a = bonds.get(i).getFirst();
                if (atno == a.getAtno())
                    return b;
            }
            return bonds.get(0).getSecond();
        }

        return null;
    }

    /**
     * Gives the atom at index the element of the hetero atom while keeping its bonds. The hydrogen
     * count becomes the old one plus the hetero atom's hydrogens minus the old valence, floored at
     * 0: an atom with valence 4 and 2 hydrogens, replaced by one whose own molecule has 2
     * hydrogens, gets 2 + (2 - 4) = 0. The alias is saved around clear so locant labels survive.
     */
    protected void addHeteroAtom(Molecule m, int index, HeteroAtom s) {
        MolAtom atom = m.getAtom(index);
        MolAtom hatom = s.buildMolecule().getAtom(0);
        int origvalence = atom.getValence();
        int origH = atom.getImplicitHcount();
        atom.setAtno(hatom.getAtno());
        int newhcount = hatom.getImplicitHcount();
        int implH = Math.max(origH + (newhcount - origvalence), 0);
        String alias = atom.getAliasstr();
        atom.clear();
        atom.setAliasstr(alias);
        atom.setImplicitHcount(implH);
        // An existing charge on the skeleton atom takes precedence over the hetero atom's charge.
        if (atom.getCharge() == 0) {
            atom.setCharge(hatom.getCharge());
        }
        // A requested valence is queued for setNonStdValence; without one, an aromatic atom with
        // atomic number 15 gets no implicit hydrogens.
        if (s.nonStdValence != null && s.nonStdValence.size() > 0) {
            nonStdValenceAtoms.add(new Pair<MolAtom, NonStdValenceLocant>(atom, (NonStdValenceLocant) s.nonStdValence.getLocant(0)));
        } else if (atom.hasAromaticBond() && Util.isAtom(atom, 15)) {
            atom.setImplicitHcount(0);
        }
    }

    /**
     * With true, accepts structures whose first locant is a SimpleLocant; with false, those with
     * no locant or another locant class.
     */
    protected boolean canBeProcessed(Structure struc, boolean hasLocant) {
        boolean simpleCase = hasLocant && struc.hasLocant() && struc.getLocantInParent().getLocant(0) instanceof SimpleLocant;
        boolean atomLocantCase = !hasLocant && (!struc.hasLocant() || !(struc.getLocantInParent().getLocant(0) instanceof SimpleLocant));
        return simpleCase || atomLocantCase;
    }

    /**
     * Keeps input order; the result feeds calcLocants.
     */
    private ArrayList<Structure> getLigandsForlocantGeneration(ArrayList<Structure> substituentList) {
        ArrayList<Structure> generatedLocantNeeded = new ArrayList<Structure>();
        for (int i = 0; i < substituentList.size(); i++) {
            Structure s = substituentList.get(i);
            if (!s.hasLocant())
                generatedLocantNeeded.add(s);
        }
        return generatedLocantNeeded;
    }

    /**
     * Bonds one child structure into this one, once per locant in its list. Two special cases come
     * first and return at once: an ylene chain bridging exactly two space-attach points, and an
     * unlocated acetate group. Each locant is then resolved to an atom index and the child is
     * handled as a hetero atom replacement, an added proton, a group removal, an oxygen
     * replacement or an ordinary bonded ligand; after the first locant the child's stereo entries
     * and pending valences move to this node.
     */
    protected void addLigand(Structure s) {
        // The ylene's double bond is joined at each end to one space-attach atom, closing a
        // bridge; it becomes single unless the ligand is vinylene.
        if (s.isYlene() && getSpaceAttachPoints().size() == 2) {
            MolBond b;
            if ((b = Util.getDoubleBond((s.buildMolecule()))) != null) {
                MolAtom a1 = getMolecule().getAtom(getAtomIndex(getSpaceAttachPoints().get(0)));
                MolAtom a2 = getMolecule().getAtom(getAtomIndex(getSpaceAttachPoints().get(1)));
                Molecule parent = buildMolecule();
                parent.fuse(s.buildMolecule());
                parent.add(new MolBond(a1, b.getAtom1()));
                parent.add(new MolBond(a2, b.getAtom2()));
                if (!s.is("vinylene"))
                    b.setType(MolBond.SINGLE);
                // Charges on the two attach atoms are cleared, the reserved points are used up,
                // and the ylene's R-group atoms are marked for removal.
                a1.setCharge(0);
                a2.setCharge(0);
                spaceAttach.clear();
                s.removeAllRGroups();
                return;
            }
        }

        // An unlocated acetate takes the place of this structure's first terminal hydroxy oxygen:
        // the acetate's own oxygen is bonded to the atom that held it, and the old oxygen is
        // deleted.
        if (!s.hasLocant() && (s instanceof AcetateGroup)) {
            MolAtom o = getHydroxy();
            if (o == null) {
                throw new NameImportException("Could not attach acetate");
            }
            Molecule parent = buildMolecule();
            parent.fuse(s.buildMolecule());
            MolAtom oParent = o.getLigand(0);
            MolAtom acetateO = s.getHydroxy();
            acetateO.setCharge(0);
            parent.add(new MolBond(oParent, acetateO));
            parent.removeAtom(o);
            return;
        }

        // Ligands that still have no locant go on locant 1, marked as calculated.
        if (!s.hasLocant()) {
            s.addLocant(new SimpleLocant(1, 0));
            s.setLocantCalculated(true);
        }

        // bondAdded[i] records whether locant i produced a bond; addBonds fills it and the clone
        // step below reads it.
        boolean[] bondAdded = new boolean[s.getLocantInParent().size()];
        for (int index = 0; index < s.getLocantInParent().size(); index++) {
            Locant l = s.getLocantInParent().getLocant(index);

            boolean isaza = l instanceof AzaLocant;
            int type = 0;
            int index2 = -1;
            // An aza locant with value 1 or 0 looks up the key Util.N_PRIME or Util.N in atomMap;
            // other values, or keys missing from the map, take the general path.
            if (isaza) {
                int realLocant = -1;
                if (l.getValue() == 1) {
                    realLocant = Util.N_PRIME;
                } else if (l.getValue() == 0) {
                    realLocant = Util.N;
                }
                if (realLocant != -1 && atomMap.containsKey(realLocant)) {
                    index2 = atomMap.get(realLocant);
                }
            }

            if (index2 == -1) {
                // This call may rewrite the locant's value to an atom index (type 1), which is why
                // the negative check comes after it.
                type = setLocantAndGetItsTypeAtLigandAddition(s, l);
                if (l.getValue() < 0)
                    throw new NameImportException("Invalid numbering.");
                index2 = indexOfAttachPointInChild(l, type);
            }

            // Clears this structure's R-group list and marks its R-group atoms for removal; the
            // locant value does not affect which.
            removeGroup(l.getValue());
            // The locant stops being a reserved space-attach point once used.
            spaceAttach.removeElement(l.getValue());
            Molecule m = getMolecule(l.getParent());
            // Only the first locant replaces an atom; the queued valence locant is renumbered to
            // that locant.
            if (s instanceof HeteroAtom && index == 0) {
                addHeteroAtom(m, index2, (HeteroAtom) s);

                if (s.nonStdValence != null && s.nonStdValence.size() > 0) {
                    NonStdValenceLocant ns = (NonStdValenceLocant) s.nonStdValence.getLocant(0);
                    ns.setValue(s.getLocantInParent().getLocant(index).getValue());
                    nonStdValence.tryAddLocant(ns);
                }
            } else if (s instanceof SimpleStructure && ((SimpleStructure) s).getValue().equals("[H+]")) {
                // "[H+]" adds one positive charge to the target atom and nothing is bonded.
                m.getAtom(index2).setCharge(m.getAtom(index2).getCharge() + 1);
            } else if (isRemovalGroup(s)) {
                // A "deoxy" group marks a terminal neighbour for removal instead of adding atoms.
                removeGroup(s, m.getAtom(index2), m);

            } else {
                int ligandType = s instanceof SimpleStructure ? (((SimpleStructure) s).getType()) : -1;

                // The ligand's SimpleStructure type is compared with L_REPLACEMENT; on success
                // replaceIfPossible has done all the work and no further locant is handled.
                if (ligandType == L_REPLACEMENT) {
                    if (replaceIfPossible(s, m, index2, index)) {
                        return;
                    }
                }

                // Outside an ester, a hydrazone attaches at the atom bearing this molecule's first
                // terminal oxo oxygen, which is tagged for deletion; that atom is used only if it
                // is a skeleton atom.
                if (s instanceof Hydrazone && !isEster(this.parent)) {
                    int oxoIndex = getOxoGroup(getMolecule());
                    if (oxoIndex > -1) {
                        MolAtom oxo = molecule.getAtom(oxoIndex);
                        oxo.setAliasstr(removeMark);
                        int tmpindex = molecule.indexOf(oxo.getBond(0).getOtherAtom(oxo));
                        if (tmpindex < basicAtomCount)
                            index2 = tmpindex;
                    }
                }

                // The child's molecule is fused in only on the first locant; for fused systems and
                // oximes createLigand also switches the attach index.
                if (index == 0)
                    index2 = createLigand(s, m, isaza, index2);
                // A type 0 locant on a non-space-separated ligand must land on a skeleton atom
                // whenever the skeleton size is known.
                if (!s.spaceSeparated && (type == 0) && (index2 >= basicAtomCount && basicAtomCount > 0)) {
                    throw new NameImportException("Invalid numbering. Locant=" + s.getLocantInParent());
                }
                int tmp = index;
                // addBonds reports how many further locants it consumed (only multiplied spiro
                // systems do), and the loop skips them.
                index += addBonds(m, s, index2, s.isSpaceSeparated(), index, bondAdded, false);

                // If this locant made no bond but the previous one did, a fresh clone of the
                // ligand is fused and bonded here, recorded in the previous slot of bondAdded.
                if (tmp > 0 && (!bondAdded[tmp]) && bondAdded[tmp - 1]) {
                    Structure clone = s.cloneStructure();
                    index2 = createLigand(clone, m, isaza, index2);
                    index += addBonds(m, clone, index2, clone.isSpaceSeparated(), tmp - 1, bondAdded, true);
                }
            }
            // The child's stereo entries and pending valences are taken over while the loop index
            // is still 0.
            if (index == 0) {
                stereoData.addAll(s.stereoData);
                nonStdValenceAtoms.addAll(s.nonStdValenceAtoms);
            }
        }
    }

    /**
     * Null-safe, since instanceof is false for null.
     */
    private boolean isEster(Structure struc) {
        if (struc instanceof Ester)
            return true;
        if (struc instanceof SimpleStructure && struc.getName() != null) {
            return struc.getName().equalsIgnoreCase("ester");
        }
        return false;
    }

    /**
     * Turns an oxygen into the replacement atom: the target atom itself if it is oxygen, else its
     * first oxygen neighbour. False when no oxygen is found, so addLigand goes on to bond the
     * ligand normally.
     */
    private boolean replaceIfPossible(Structure ligand, Molecule parentmol, int atomindex, int index) {
        if (!(ligand instanceof SimpleStructure))
            return false;
        SimpleStructure ss = (SimpleStructure) ligand;
        if (ss.getType() != SimpleStructure.REPLACEMENT)
            return false;

        MolAtom atom = parentmol.getAtom(atomindex);

        if (!Util.isOxygen(atom)) {
            for (int i = 0; i < atom.getBondCount(); i++) {
                MolAtom atom2 = atom.getBond(i).getOtherAtom(atom);
                if (Util.isOxygen(atom2)) {
                    atom = atom2;
                    break;
                }
            }
        }
        // calculated locant: fall back to a terminal oxygen of the basic structure
        if (ligand.isLocantCalculated() && !Util.isOxygen(atom)) {
            for (int i = 0; i < basicAtomCount; i++) {
                MolAtom atom2 = parentmol.getAtom(i);

                if (Util.isOxygen(atom2) && atom2.getBondCount() == 1) {
                    atom = parentmol.getAtom(i);
                    break;
                }
            }
        }

        if (!Util.isOxygen(atom))
            return false;

        // A temporary HeteroAtom carries the ligand's value and valence requests through
        // addHeteroAtom.
        HeteroAtom s = new HeteroAtom(ss.getValue());
        s.nonStdValence.tryAddLocant(ligand.nonStdValence);
        addHeteroAtom(parentmol, parentmol.indexOf(atom), s);
        return true;
    }

    /**
     * Fuses the ligand's molecule into parentmol. For fused systems without an aza locant and for
     * oximes, the returned attach index comes from the first number in the ligand's locant list
     * read through this structure's numbering, or 0 without one; otherwise attachpoint is returned
     * unchanged.
     */
    private int createLigand(Structure ligand, Molecule parentmol, boolean isaza, int attachpoint) {
        Molecule ligandMol = ligand.buildMolecule();
        parentmol.fuse(ligandMol);

        if (((ligand instanceof FusedSystem) && (!isaza)) || ligand instanceof Oxime) {
            return (ligand.getLocantInParent() != null && ligand.getLocantInParent().size() > 0) ? getAtomIndex(ligand.getLocantInParent().getLocant(0).getValue()) : 0;
        } else
            return attachpoint;
    }

    /**
     * Type 0 means the locant still holds a locant number; type 1 means its value was overwritten
     * with an atom index, through getNitrogeneIndex for an aza locant or getAtomBySymbol for an
     * atom locant. A ligand without locants gives 0.
     */
    private int setLocantAndGetItsTypeAtLigandAddition(Structure ligand, Locant locant) {
        if (ligand.getLocantInParent() != null) {
            if (locant instanceof SimpleLocant) {
                return 0;
            } else if (locant instanceof AzaLocant) {
                AzaLocant aza = (AzaLocant) locant;
                Molecule mol = getStructure(aza.getParent()).buildMolecule();
                int index2 = aza.getParent() > 0 ? aza.getParent() : -1;
                boolean amideParent = ParserUtil.isAmide(this, false);
                locant.setValue(getNitrogeneIndex(mol, aza.getValue(), index2, amideParent));
                return 1;
            } else if (locant instanceof AtomLocant) {
                Molecule mol = getStructure(0).buildMolecule();
                AtomLocant loc = (AtomLocant) locant;
                int locantIndex = loc.getLocantIndex();
                int[] flags = new int[1];
                int atomindex = getAtomBySymbol(mol, loc, locantIndex, flags);
                locant.setValue(atomindex);
                return 1;
            }
        }
        return 0;
    }

    /**
     * Only a SimpleStructure named "deoxy" counts.
     */
    protected boolean isRemovalGroup(Structure s) {
        if (!(s instanceof SimpleStructure))
            return false;
        String name = s.getName();
        return name.equals(DEOXY);
    }

    /**
     * The symbol is the ligand value without its first character. A terminal neighbour of the atom
     * with that symbol is tagged for deletion; failing that, the atom itself if it is terminal
     * with that symbol. False leaves the molecule unchanged.
     */
    protected boolean removeGroup(Structure s, MolAtom atomToRemoveFrom, Molecule mol) {
        String symbol = ((SimpleStructure) s).getValue().substring(1);
        for (int i = 0; i < atomToRemoveFrom.getBondCount(); i++) {
            MolAtom atom = atomToRemoveFrom.getBond(i).getOtherAtom(atomToRemoveFrom);
            if (atom.getSymbol().equals(symbol) && atom.getBondCount() == 1) {
                atom.setAliasstr(removeMark);
                return true;
            }
        }

        if (atomToRemoveFrom.getSymbol().equals(symbol) && atomToRemoveFrom.getBondCount() == 1) {
            atomToRemoveFrom.setAliasstr(removeMark);
            return true;
        }
        return false;
    }

    /**
     * The index steps back after each removal so the atom that moved into the freed slot is also
     * checked.
     */
    protected void removeMarkedAtoms() {
        if (molecule == null)
            return;
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            String alias = molecule.getAtom(i).getAliasstr();
            if (alias != null && alias.equals(removeMark)) {
                molecule.removeAtom(i--);
            }
        }
    }

    /**
     * For type 0, the locant is read through this structure's numbering when its parent number
     * names this node, through its text for a RingNumber, or through the numbering of the
     * structure its parent number names.
     */
    private int indexOfAttachPointInChild(Locant locant, int locantType) {
        if (locantType > 0) {
            return locant.getValue(); // this is an atom locant; locant value = atom index
        } else if (locant.getParent() > 0 && getStructure(locant.getParent()) == this) {
            return getAtomIndex(Util.locantToInt(locant));
        } else if (locant instanceof RingNumber) {
            return getStructure(locant.getParent()).getAtomIndex(Util.stringToLocant(locant.toString()));
        } else {
            return getStructure(locant.getParent()).getAtomIndex(locant.getValue());
        }
    }

    /**
     * Clears the list and tags every atom with atomic number 134, as created by addRGroups, for
     * deletion by removeMarkedAtoms.
     */
    private void removeAllRGroups() {
        rgroups.clear();
        if (molecule == null)
            return;
        int i = molecule.getAtomCount();
        while (--i >= 0) {
            MolAtom a = molecule.getAtom(i);
            if (a.getAtno() == 134)
                a.setAliasstr(removeMark);
        }
    }

    private void removeGroup(int index) {
        removeAllRGroups();
    }

    /**
     * The tag does not delete the atom itself; removeFalseRGroups later deletes one R-group atom
     * bonded to it. Without a built molecule nothing happens.
     */
    protected void removeGroupFromMol(int atomIndex) {
        if (molecule == null)
            return;
        molecule.getAtom(atomIndex).setAliasstr(remRGroup);
    }

    protected void removeGroupFromMol(MolAtom atom) {
        atom.setAliasstr(remRGroup);
    }

    /**
     * Finds an atom by element symbol. Without a positive locant it takes the first atom with that
     * symbol that has hydrogens or a charge, else the first with the symbol. With a locant it
     * takes the atom at that locant if the symbol matches, else searches ligands placed there
     * recursively, sets flags[0] to the index of the found atom's bond to a skeleton atom of this
     * node, and returns its index in this molecule; -1 when nothing matches.
     */
    private int getAtomBySymbol(Molecule mol, AtomLocant atom, int locantIndex, int[] flags) {
        String symbol = atom.getAtomSymbol();
        if (locantIndex <= 0) {
            for (int i = 0; i < mol.getAtomCount(); i++) {
                MolAtom a = mol.getAtom(i);
                if (a.getSymbol().equals(symbol) && (a.getImplicitHcount() > 0 || a.getCharge() != 0)) {
                    return i;
                }
            }
            for (int i = 0; i < mol.getAtomCount(); i++) {
                MolAtom a = mol.getAtom(i);
                if (a.getSymbol().equals(symbol)) {
                    return i;
                }
            }
        }

        int atomindex = getAtomIndex(locantIndex);
        if (mol.getAtom(atomindex).getSymbol().equals(symbol)) {
            return atomindex;
        }

        ArrayList<Structure> ligands = getLigand(new SimpleLocant(locantIndex, 0));
        for (int i = 0; i < ligands.size(); i++) {
            int index;
            if ((index = ligands.get(i).getAtomBySymbol(ligands.get(i).buildMolecule(), atom, 0, flags)) > -1) {
                MolAtom a = ligands.get(i).buildMolecule().getAtom(index);
                for (int j = 0; j < a.getBondCount(); j++) {
                    if (isBasicAtom(a.getBond(j).getOtherAtom(a))) {
                        flags[0] = molecule.indexOf(a.getBond(j));
                    }
                }
                return buildMolecule().indexOf(a);
            }
        }
        return -1;
    }

    /**
     * Gathers suffix structures and children whose locants contain loc, suffixes first.
     */
    private ArrayList<Structure> getLigand(Locant loc) {
        ArrayList<Structure> ligands = new ArrayList<Structure>();
        for (int i = 0; i < suffixCount(); i++) {
            if (getSuffix(i).getLocant().contains(loc) && getSuffix(i).getStructure() != null) {
                ligands.add(getSuffix(i).getStructure());
            }
        }
        for (int i = 0; i < substituentCount(); i++) {
            if (getSubstituent(i).getLocantInParent().contains(loc)) {
                ligands.add(getSubstituent(i));
            }
        }
        return ligands;
    }

    /**
     * Resolves an N-locant to a nitrogen index. An amine with index2 > 0 uses its own numbering.
     * With suffix nitrogens recorded and no amide parent, the one whose suffix locant equals
     * index2 wins, else the index-th, clamped to the last (index 5 with three recorded gives the
     * third). An amide parent or index2 < 1 counts nitrogens in atom order from 0, keeping the
     * last if too few; otherwise index2 counts nitrogens whose alias is index as text. With no
     * hit, the atom at index2 or its first nitrogen neighbour is tried, else -1.
     */
    private int getNitrogeneIndex(Molecule mol, int index, int index2, boolean amideParent) {


        int last = -1;
        if (this instanceof Amine && index2 > 0) {
            return getAtomIndex(index2);
        } else if (!amideParent && !nitrogensForNConnections.isEmpty()) {
            for (int i = 0; i < nitrogensForNConnections.size(); i++) {
                Locant loc = nitrogensForNConnections.get(i).getSecond();
                if (loc.getValue() == index2) {
                    MolAtom atom = nitrogensForNConnections.get(i).getFirst();
                    return mol.indexOf(atom);
                }
            }
            int i = nitrogensForNConnections.size() <= index ? nitrogensForNConnections.size() - 1 : index;
            MolAtom atom = nitrogensForNConnections.get(i).getFirst();
            return mol.indexOf(atom);
        } else if (amideParent || index2 < 1) {
            for (int i = 0; i < mol.getAtomCount(); i++) {
                if (Util.isNitrogen(mol.getAtom(i))) {
                    if (index == 0) {
                        return i;
                    }
                    last = i;
                    index--;
                }
            }
        } else if (index2 > 0) {
            for (int i = 0; i < mol.getAtomCount(); i++) {
                MolAtom a = mol.getAtom(i);
                if (Util.isNitrogen(a) && a.getAliasstr() != null && a.getAliasstr().equals(Integer.toString(index))) {
                    index2--;
                    last = i;
                    if (index2 == 0) {
                        return i;
                    }
                }
            }

        }
        if (last == -1) {
            int atom = getAtomIndex(index2);

            if (atom != -1) {
                MolAtom a = mol.getAtom(atom);
                if (Util.isNitrogen(a)) {
                    return atom;
                }
                for (MolAtom ligand : a.getLigands()) {
                    if (Util.isNitrogen(ligand))
                        return mol.indexOf(ligand);
                }

            }
        }
        return last;
    }


    /**
     * Bonds ligand s to atom index of mol and returns how many extra locants were used. Without
     * radicals the ligand bonds once, singly, from its default atom, its first R-group neighbour
     * or its locantsBefore position. With radicals, the radical for this locant slot gives one or
     * more child atoms and the bond order from its value's ending. Both attach atoms are then
     * tagged so neighbouring R-groups go later.
     */
    protected int addBonds(Molecule mol, Structure s, int index, boolean spaceSep, int locantindex, boolean[] bondAdded, boolean cloned) {
        // Reset first, so the caller sees false when no bond is made.
        bondAdded[locantindex] = false;
        int mul = 1;
        int index1 = s.getDefaultAtomIndex();
        int count = -1;
        if (s instanceof Bridge) {
            addBridge(mol, s, index, spaceSep, locantindex);
            bondAdded[locantindex] = true;
        } else if (s.radicals.isEmpty()) {
            if (!s.rgroups.isEmpty()) {
                index1 = s.getAtomIndex(s.rgroups.get(0).neighbours.get(0));
            }
            else if(s instanceof SimpleStructure && ((SimpleStructure)s).locantsBefore != null){
                index1 = s.getAtomIndex(((SimpleStructure)s).locantsBefore.getSimpleLocant());
            }
            if (bondNeeded(s, index1, mol, index)) {
                checkBond(s);
                bondAdded[locantindex] = true;
                addBond(mol, mol.getAtom(index), s.buildMolecule().getAtom(index1), mul);
                // A negatively charged oxygen on the parent loses its charge when bonded to a
                // non-negative atom.
                if (mol.getAtom(index).getCharge() == -1 && Util.isOxygen(mol.getAtom(index)) && s.buildMolecule().getAtom(index1).getCharge() >= 0) {
                    mol.getAtom(index).setCharge(0);
                }
            }
        } else if (s.radicals.size() > locantindex || cloned) {
            // Slot locantindex uses the radical in the same position; a clone reuses the first.
            int radIndex = s.radicals.size() > locantindex ? locantindex : 0;
            Suffix suff = s.radicals.get(radIndex);
            LocantList list = suff.getLocant();
            for (int i = 0; i < list.size(); i++) {
                SimpleLocant l = (SimpleLocant) list.getLocant(i);
                index1 = s.getAtomIndex(l);
                if (suff.getValue().endsWith("="))
                    mul = 2;
                else if (suff.getValue().endsWith("#"))
                    mul = 3;
                // In a multiplied spiro system each radical locant pairs with the matching locant
                // of the ligand, which may name another molecule; count starts at -1, so two
                // paired locants return 1.
                if (this instanceof MultipliedSpiroSystem && suff.getLocant().size() <= s.getLocantInParent().size() && suff.getLocant().size() > 1) {
                    int mind = s.getLocantInParent().getLocant(i + locantindex).getParent();
                    mol = getMolecule(mind);
                    index = getAtomIndex(s.getLocantInParent().getLocant(i + locantindex));
                    count++;
                }

                if (bondNeeded(s, index1, mol, index)) {
                    checkBond(s);
                    bondAdded[locantindex] = true;
                    MolAtom cAtom = s.getMolecule(l.getParent()).getAtom(index1);
                    MolAtom pAtom = mol.getAtom(index);
                    // At the root amine, the child's locant number is mapped to this parent atom
                    // index the first time that atom is used.
                    if (this instanceof Amine && parent == null && !atomMap.containsValue(index)) {
                        atomMap.put(s.getMappedIndex(index1), index);
                    }

                    // When the child atom lacks hydrogens for the bond order but the parent atom
                    // has some, the bond is added with mol aromatized and dearomatized right
                    // after.
                    if (cAtom.getImplicitHcount() < mul && pAtom.getImplicitHcount() > 0) {
                        mol.aromatize();
                        addBond(mol, pAtom, cAtom, mul);
                        mol.dearomatize();
                    } else {
                        addBond(mol, pAtom, cAtom, mul);
                    }
                    // A negative oxygen-like parent atom is neutralized; extraOxygenCheck runs
                    // first because it tests that the charge is still negative.
                    if (pAtom.getCharge() == -1 && Util.isOxygenOrAnalog(pAtom) && cAtom.getCharge() >= 0) {
                        extraOxygenCheck(pAtom, cAtom);
                        pAtom.setCharge(0);
                    } else {
                        // With an acetate ending, a space-separated ligand neutralizes the parent
                        // atom.
                        if (hasAcetateEnding() && spaceSep) {
                            pAtom.setCharge(0);
                        } else {
                            // A double bond onto an aromatic atom with atomic number 6 makes its
                            // aromatic bonds single.
                            if (mul == 2 && Util.isAtom(pAtom, 6) && pAtom.hasAromaticBond()) {
                                removeAromaticBondsWhenDoublebondAdded(pAtom, cAtom, mul);
                            }
                        }
                    }
                }

                // An amine moves to the next parent atom for each further radical locant.
                if (this instanceof Amine) {
                    index++;
                }
            }
        }
        // The parent side is tagged only when this node declares no R-groups itself.
        s.removeGroupFromMol(index1);
        if (rgroups.isEmpty()) {
            this.removeGroupFromMol(index);
        }
        return Math.max(count, 0);
    }

    /**
     * Throws NameImportException when either side is an AggregateStructure.
     */
    private void checkBond(Structure s) {
        if (!(this instanceof AggregateStructure) && !(s instanceof AggregateStructure))
            return;
        throw new NameImportException("Bond with a multiplied structure");
    }

    /**
     * The bond flags are computed before the ester adjustment, and the bond is added after it.
     */
    private void addBond(Molecule m, MolAtom structureAtom, MolAtom externalAtom, int multiplicity) {

        int flags = computeBondType(m, structureAtom, multiplicity);

        handleEsterConnection(structureAtom);

        Util.addBond(m, structureAtom, externalAtom, flags);
    }

    /**
     * Adds a wedge to a single bond from a ring atom when this structure has a cis or trans
     * descriptor and exactly two ligands, an existing wedge in the molecule counting as one. The
     * first wedge gets 0x210 and trans inverts it: with no wedge yet, 0x210 becomes 0x220,
     * returned as 1 | 0x220 = 0x221. Every other case returns the bond order alone.
     */
    private int computeBondType(Molecule m, MolAtom sourceAtom, int multiplicity) {
        if (multiplicity != 1) {
            return multiplicity;
        }
        if (!isCis() && !isTrans()) {
            return multiplicity;
        }
        if (!Util.isRingAtom(sourceAtom)) {
            return multiplicity;
        }
        int stereo = getCurrentStereoLigand(m);
        // Substituents plus suffixes weighted by multiplicity.
        int numLigands = substituentList.size() + suffixCountWithMultiplicity();
        if (stereo != 0) {
            ++numLigands;
        }
        if (numLigands != 2) {
            return multiplicity;
        }
        if (stereo == 0) {
            // no stereo bond in the ring yet
            assert (cisTransLigandCount == 0);
            stereo = 0x210;
        }
        if (isTrans()) {
            stereo = invertUpDown(stereo);
        }
        return multiplicity | stereo;
    }

    /**
     * Swaps the 0x10 and 0x20 bits and keeps only 0x200 of the rest; a value with neither bit gets
     * 0x10. Example: 0x220 gives 0x210.
     */
    private static int invertUpDown(int stereo) {
        if ((stereo & 0x10) != 0) {
            return 0x20 | (stereo & 0x200);
        }
        return 0x10 | (stereo & 0x200);
    }

    /**
     * Scans from the last bond backwards; null when every bond is in a ring.
     */
    private MolBond getNonRingBond(MolAtom fromAtom) {
        MoleculeGraph m = fromAtom.getParent();
        int i = fromAtom.getBondCount();
        while (--i >= 0) {
            MolBond b = fromAtom.getBond(i);
            if (!m.isRingBond(m.indexOf(b))) {
                return b;
            }
        }
        return null;
    }

    /**
     * Returns the 0x30 bits of the atom's last flagged bond, with 0x200 added when either end has
     * stereo group type 2, or 0 when none is flagged.
     */
    private int getUpDownBond(MolAtom fromAtom) {
        MoleculeGraph m = fromAtom.getParent();
        if (m.getDim() == 0) // if the input molecule is not clean...
            m.clean(2, null); // then do a 2D cleanup
        int i = fromAtom.getBondCount();
        while (--i >= 0) {
            MolBond b = fromAtom.getBond(i);
            int stereo = b.getFlags() & 0x30;
            if (stereo != 0) {
                if ((b.getAtom1().getStereoGroupType() == 2) || (b.getAtom2().getStereoGroupType() == 2)) {
                    stereo = stereo | 0x200;
                }
                return stereo;
            }
        }
        return 0;
    }

    /**
     * Same test as getUpDownBond over every bond of m, last bond first.
     */
    private int getCurrentStereoLigand(Molecule m) {
        if (m.getDim() == 0) // if the input molecule is not clean...
            m.clean(2, null); // then do a 2D cleanup
        int i = m.getBondCount();
        while (--i >= 0) {
            MolBond b = m.getBond(i);
            int stereo = b.getFlags() & 0x30;
            if (stereo != 0) {
                if ((b.getAtom1().getStereoGroupType() == 2) || (b.getAtom2().getStereoGroupType() == 2)) {
                    stereo = stereo | 0x200;
                }
                return stereo;
            }
        }
        return 0;
    }

    private int cisTransLigandCount = 0;
    boolean isChain;

    boolean isCis() {
        return stereoLocants.isCis();
    }

    boolean isTrans() {
        return stereoLocants.isTrans();
    }

    /**
     * The child atom defaults to locant 1. A single-atom bridge with a suffix at this slot takes
     * the bond order from the suffix ending; a radical locant at this slot picks the child atom,
     * and a later slot without one uses the highest locant, taken from the SMILES atom count.
     */
    private void addBridge(Molecule mol, Structure s, int index, boolean spaceSep, int locantindex) {
        int index1 = s.getAtomIndex(1);
        int mul = 1;
        if (s.suffixCount() > locantindex && s.getAtomCount() == 1) {
            String suff = s.getSuffix(0).getValue();
            if (suff.endsWith("="))
                mul = 2;
            else if (suff.endsWith("#"))
                mul = 3;
        }

        if (!s.radicals.isEmpty() && s.radicals.get(0).getLocant().size() > locantindex) {
            index1 = s.radicals.get(0).getLocant().getLocant(locantindex).getValue();
            index1 = s.getAtomIndex(index1);
        } else if (locantindex > 0) {
            index1 = s.getAtomIndex(s.getAtomCount());
        }
        Util.addBond(mol, s.buildMolecule().getAtom(index1), mol.getAtom(index), mul);

    }

    /**
     * When the child atom has a valence error after bonding to a negative oxygen, its terminal
     * singly bonded oxygens are deleted from this molecule.
     */
    protected void extraOxygenCheck(MolAtom pAtom, MolAtom cAtom) {
        if (pAtom.getCharge() < 0 && Util.isOxygen(pAtom) && cAtom.hasValenceError()) {
            for (int i = 0; i < cAtom.getBondCount(); i++) {
                MolBond bond = cAtom.getBond(i);
                MolAtom otherAtom = bond.getOtherAtom(cAtom);
                if (bond.getType() == MolBond.SINGLE && Util.isOxygen(otherAtom) && otherAtom.getBondCount() == 1) {
                    molecule.removeAtom(otherAtom);
                }
            }
        }
    }

    /**
     * When a terminal doubly bonded oxygen-like atom is about to bond and its central atom also
     * carries a negative oxygen-like atom, the double bond moves: for C(=O)[O-] bonding at the =O,
     * that oxygen becomes singly bonded and takes the new bond, while the former anion becomes a
     * neutral =O.
     */
    protected void handleEsterConnection(MolAtom atom) {
        if (!Util.isOxygenOrAnalog(atom))
            return;
        if (atom.getBondCount() == 1 && atom.getBond(0).getType() == MolBond.DOUBLE) {
            MolAtom center = atom.getLigand(0);
            for (int i = 0; i < center.getBondCount(); i++) {
                MolAtom ion = center.getLigand(i);
                if (ion != atom && Util.isOxygenOrAnalog(ion) && ion.getCharge() == -1) {
                    atom.getBond(0).setType(MolBond.SINGLE);
                    center.getBond(i).setType(MolBond.DOUBLE);
                    ion.setCharge(0);
                }
            }
        }
    }

    /**
     * For a positive nitrogen child only the bond to it becomes single; otherwise every parent
     * bond of type AROMATIC or above becomes single.
     */
    private void removeAromaticBondsWhenDoublebondAdded(MolAtom pAtom, MolAtom cAtom, int mul) {
        if (mul == 2 && Util.isAtom(pAtom, 6) && pAtom.hasAromaticBond()) {
            for (int j = 0; j < pAtom.getBondCount(); j++) {
                if (Util.isNitrogen(cAtom) && cAtom.getCharge() > 0)
                    pAtom.getBondTo(cAtom).setType(MolBond.SINGLE);
                else if (pAtom.getBond(j).getType() >= MolBond.AROMATIC)
                    pAtom.getBond(j).setType(MolBond.SINGLE);

            }
        }
    }

    boolean hasAcetateEnding() {
        for (int i = 0; i < suffixCount(); i++) {
            if (getSuffix(i).getType() == Suffix.ACETATE)
                return true;
        }
        return false;
    }

    /**
     * Decides whether a ligand bonds or stays a separate part. Ligands with radicals always bond;
     * charged N-O pairs, space-separated acids and space-separated single metal atoms never do.
     * Otherwise the child atom must pass the first test below, and the bond then depends on the
     * parent atom being a negative oxygen or the ligand having a locant, and on the charges of
     * both atoms.
     */
    protected boolean bondNeeded(Structure child, int index1, Molecule parent, int index2) {

        boolean hasRadical = !child.radicals.isEmpty();
        boolean spaceSeparated = child.spaceSeparated;
        MolAtom parentAtom = parent.getAtom(index2);
        MolAtom childAtom = child.buildMolecule().getAtom(index1);
        String childname = child.getName() == null ? "" : child.getName();

        if (hasRadical) {
            return true;
        }

        // Refreshes the valence flags read by hasValenceError below.
        child.buildMolecule().valenceCheck();

        if (isChargedNOConnection(parentAtom, childAtom)) {
            return false;
        }
        if (child.isSpaceSeparated() && childname.contains("acid")) {
            return false;
        }
        if (child.isSpaceSeparated() && child.isMetal())
            return false;

        // By Java precedence this reads: (located and the child atom has hydrogens) or the child
        // atom is uncharged or it has a valence error.
        if (child.getLocantInParent() != null && childAtom.getImplicitHcount() != 0 || childAtom.getCharge() == 0 || childAtom.hasValenceError()) {
            if ((Util.isOxygen(parentAtom) && parentAtom.getCharge() == -1) || child.getLocantInParent() != null) {
                // By precedence: (not space-separated, both atoms charged, nitrogen parent and
                // oxygen child) or (oxygen parent and nitrogen child).
                if (!spaceSeparated && parentAtom.getCharge() != 0 && childAtom.getCharge() != 0 && Util.isNitrogen(parentAtom) && Util.isOxygen(childAtom) || Util.isOxygen(parentAtom) && Util.isNitrogen(childAtom)) {
                    return true;
                }
                // Bonding then also needs canHasBond and is refused when both atoms carry a
                // charge.
                if ((childAtom.getCharge() <= 0 && parentAtom.getCharge() == 0) || (!spaceSeparated && !hasIonNeighbour(parent, index2)) || Util.isOxygen(parentAtom)) {
                    if (!canHasBond(parentAtom, childAtom)) {
                        return false;
                    }
                    if (!(childAtom.getCharge() != 0 && parentAtom.getCharge() != 0)) {
                        return true;
                    }
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Builds the molecule if needed; only a one-atom molecule of a metal element counts.
     */
    boolean isMetal() {
        Molecule m = getMolecule();
        if (m.getAtomCount() != 1) {
            return false;
        }
        MolAtom a = m.getAtom(0);
        return PeriodicSystem.isMetal(a.getAtno());
    }

    private boolean isChargedNOConnection(MolAtom atom1, MolAtom atom2) {
        if (atom1.getAtno() == 8 && atom1.getCharge() < 0 && atom2.getAtno() == 7 && atom2.getCharge() > 0)
            return true;
        return (atom2.getAtno() == 8 && atom1.getCharge() < 0 && atom1.getAtno() == 7 && atom1.getCharge() > 0);
    }

    /**
     * Bonds to atomic number 6 or 17 are always allowed; otherwise atomic numbers 25 and 28 refuse
     * bonds.
     */
    private boolean canHasBond(MolAtom atom1, MolAtom atom2) {
        if (Util.isAtom(atom1, 6) || Util.isAtom(atom2, 6)) {
            return true;
        }
        if (Util.isAtom(atom1, 17) || Util.isAtom(atom2, 17)) {
            return true;
        }
        IntVector noBond = new IntVector(new int[]{25, 28});
        return (!noBond.contains(atom1.getAtno()) && !noBond.contains(atom2.getAtno()));
    }

    /**
     * True when the atom has a charged neighbour with no other bonds.
     */
    private boolean hasIonNeighbour(Molecule mol, int index) {
        MolAtom atom = mol.getAtom(index);

        for (int i = 0; i < atom.getBondCount(); i++) {
            MolBond b = mol.getAtom(index).getBond(i);
            MolAtom a = b.getOtherAtom(atom);
            if (a.getCharge() != 0 && a.getBondCount() == 1)
                return true;
        }
        return false;
    }

    protected abstract String toSmiles();

    /**
     * The locant's parent number selects whose numbering is used.
     */
    public int getAtomIndex(Locant locant) {
        return getAtomIndex(locant.getValue(), locant.getParent());
    }

    public int getAtomIndex(int mappedIndex) {
        return getAtomIndex(mappedIndex, 0);
    }

    /**
     * With an empty map on the named structure, locant n is index n - 1 clamped to 0 (locant 3
     * gives 2, locant 0 gives 0). A locant this node defines is looked up through
     * Util.locantToInt; otherwise a missing key gives -1. Any exception, such as unboxing a
     * missing entry, becomes NameImportException.
     */
    protected int getAtomIndex(int mappedIndex, int molindex) {
        if (getStructure(molindex).atomMap.isEmpty()) {
            return Math.max(mappedIndex - 1, 0);
        }

        try {
            SimpleLocant sl;
            if (getStructure(molindex).equals(this) && hasLocant(sl = new SimpleLocant(mappedIndex, molindex))) {
                return atomMap.get(Util.locantToInt(sl));
            }
            Integer res = getStructure(molindex).atomMap.get(mappedIndex);
            if (res == null) return -1;
            return res;
        } catch (Exception e) {
            throw new NameImportException("Invalid locant: " + mappedIndex);
        }

    }

    /**
     * Reverse lookup by a linear scan over the keys; with an empty map index i is locant i + 1,
     * and an unmapped index gives -1.
     */
    protected int getMappedIndex(int atomIndex) {
        if (atomMap.isEmpty())
            return atomIndex + 1;
        if (atomMap.containsValue(atomIndex)) {
            Set<Integer> set = atomMap.keySet();
            Iterator<Integer> it = set.iterator();
            Integer value = atomIndex;
            while (it.hasNext()) {
                Integer key = it.next();
                if (value.equals(atomMap.get(key))) {
                    return key;
                }
            }
        }
        return -1;
    }

    /**
     * Unlike getAtomIndex, no clamping and no -1 fallback.
     */
    protected int getAtomIndex0(int mappedIndex) {
        if (atomMap.isEmpty())
            return mappedIndex - 1;
        return atomMap.get(mappedIndex);
    }

    /**
     * Finds the atom whose alias is the number, otherwise returns mappedIndex - 1; every alias
     * present must parse as an integer.
     */
    public int getAtomIndex(int mappedIndex, Molecule mol) {
        for (int i = 0; i < mol.getAtomCount(); i++) {
            String aliasstr = mol.getAtom(i).getAliasstr();

            if (aliasstr != null && Integer.parseInt(aliasstr) == mappedIndex)
                return i;
        }
        return mappedIndex - 1;
    }

    /**
     * Reads locants from the CXSMILES atom-label block between the last "|$" and the next "$":
     * labels separated by ";" belong to atom i, and one label may list several locants split by
     * ",". Each "_" gets a fresh number counting up from 90, and empty labels add nothing. It runs
     * only when the text has a space and the map is empty. Example: labels ";_;_" map 90 to atom 1
     * and 91 to atom 2.
     */
    protected void setAtomMap(String smiles) {
        if (smiles.indexOf(' ') >= 0 && atomMap.isEmpty()) {
            int startOfNumbering = smiles.lastIndexOf("|$") + 2;
            int endOfNumbering = smiles.indexOf("$", startOfNumbering);
            String map = smiles.substring(startOfNumbering, endOfNumbering);
            String[] locantList = map.split(";");
            int numbering = 90;
            for (int i = 0; i < locantList.length; i++) {
                String[] locants = locantList[i].split(",");
                for (int j = 0; j < locants.length; j++) {
                    if (locants[j].equals("_")) {
                        atomMap.put(numbering++, i);
                    } else if (locants[j].length() > 0) {

                        atomMap.put(Util.stringToLocant(locants[j]), i);
                    }
                }
            }
        }
    }

    /**
     * Entry i of the vector is the locant of atom i.
     */
    protected void setAtomMap(IntVector atomnumbering) {
        for (int i = 0; i < atomnumbering.size(); i++) {
            atomMap.put(atomnumbering.get(i), i);
        }
    }

    /**
     * Places every copy of a suffix. Missing locants, or fewer than the multiplicity, are
     * calculated first. Atom locants become simple locants through getPlaceOfAtom; a simple locant
     * attaches at one atom and a bond number at a pair. Failure throws NameImportException naming
     * the locant.
     */
    protected void connectSuffix(Suffix suffix) {
        hydroxyDuplicationCheck(suffix);
        if (suffix.getLocant() == null || suffix.getLocant().size() < suffix.getMultiplicity()) {
            calcLocants(suffix);
        }
        for (int j = 0; j < suffix.getMultiplicity(); j++) {
            Locant locant = suffix.getLocant().getLocant(j);
            Molecule m = null;
            if (locant instanceof AtomLocant) {
                locant = getPlaceOfAtom((AtomLocant) locant);
                suffix.setLocant(locant);
            }
            if (locant instanceof SimpleLocant) {
                m = getMolecule(locant.getParent());
                if (!addSuffix(m, suffix, locant, -1)) {
                    throw new NameImportException("Invalid numbering. (" + locant + ")");
                }
            } else if (locant instanceof BondNumber) {
                SimpleLocant l1 = ((BondNumber) locant).getFirstLocant();
                SimpleLocant l2 = ((BondNumber) locant).getSecondLocant();

                m = getStructure(l1.getParent()).buildMolecule();
                int second = l2 == null ? -1 : l2.getValue();

                if (!addSuffix(m, suffix, l1, second)) {
                    throw new NameImportException("Invalid numbering. (" + locant + ")");
                }
            }
        }
    }

    /**
     * On the first acetate suffix, each space-separated child loses one hydroxy-like group, queued
     * in removalHydroxyGroups; later acetate suffixes change nothing.
     */
    protected void hydroxyDuplicationCheck(Suffix suffix) {
        if (suffix.getType() == Suffix.ACETATE && removalHydroxyGroups == null) {

            removalHydroxyGroups = new ArrayList<MolAtom>();
            for (int j = 0; j < substituentCount(); j++) {
                if (getSubstituent(j).isSpaceSeparated()) {
                    removeExtraHydroxyGroup(getSubstituent(j), "O", removalHydroxyGroups);
                }
            }
        }
    }

    /**
     * Takes the first atom with the locant's symbol and returns its locant, assigning the next
     * number above getMaxLocant when it has none; without a built molecule or a match, locant 1.
     */
    private SimpleLocant getPlaceOfAtom(AtomLocant atomLocant) {
        if (molecule != null)
            for (int i = 0; i < molecule.getAtomCount(); i++) {
                if (molecule.getAtom(i).getSymbol().equals(atomLocant.getAtomSymbol())) {
                    int mappedIndex = getMappedIndex(i);
                    if (mappedIndex < 0) {
                        mappedIndex = getMaxLocant() + 1;
                        atomMap.put(mappedIndex, i);
                    }
                    return new SimpleLocant(mappedIndex);
                }
            }
        return new SimpleLocant(1);
    }

    /**
     * A value starting with "-" or "+", equal to "[SALT]", or containing an upper-case N anywhere
     * counts, as do the ION and ACID types.
     */
    private boolean saltOrAmineOrIon(Suffix suffix) {
        String smiles = suffix.getValue();
        
        boolean salt = smiles.startsWith("-") || smiles.startsWith("+") || smiles.equals("[SALT]");
        boolean amine = smiles.indexOf('N') > -1;
        boolean ion = suffix.getType() == Suffix.ION;
        boolean acid = suffix.getType() == Suffix.ACID;
        if ("at".equals(suffix.getName())) {
        }
        boolean acetate = false;
        return salt || amine || ion || acid || acetate;
    }

    /**
     * Smallest locant from 1 below basicAtomCount that is mapped (any, when the map is empty) and
     * not in noAttach, else 1.
     */
    protected int getMinLocant() {
        for (int i = 1; i < basicAtomCount; i++) {
            if ((atomMap.isEmpty() || atomMap.containsKey(i)) && !noAttach.contains(i)) {
                return i;
            }
        }
        return 1;
    }


    /**
     * Default ligand numbering is used only when getFirstSuffixWithoutLocant finds nothing, the
     * node is a root or has no connection point, and the list holds exactly one locant per ligand;
     * entries are removed from the front as they are used. Otherwise the LocantCalculator decides.
     */
    protected void calcLocants(ArrayList<Structure> list) {
        if (getFirstSuffixWithoutLocant() == -1 && defaultLigandNumbering != null && (!hasConnectionPoint() || parent == null) && defaultLigandNumbering.size() == list.size()) {
            for (Structure s : list) {
                s.setLocantCalculated(true);
                s.setLocantInParent(defaultLigandNumbering.removeLocant(0));
            }
            return;
        }
        locantCalculator.calcLocantsForLigands(list);
    }

    protected int calcParentIndex() {
        return 0;
    }

    /**
     * Only a SimpleStructure whose value is "[H+]" counts.
     */
    protected boolean isHydro(Structure s) {
        if (s instanceof SimpleStructure && ((SimpleStructure) s).getValue().equals("[H+]"))
            return true;
        return false;
    }

    /**
     * Hydrogens free at locant index of structure parent: implicit plus explicit, minus the bond
     * order each radical suffix at that locant will use. Example: 3 hydrogens and a "|=" radical
     * there leave 3 - 2 = 1. The atom itself is found through this node's numbering.
     */
    protected int ImplicitHCount(int parent, int index) {
        Molecule mol = getStructure(parent).buildMolecule();
        MolAtom atom = mol.getAtom(getAtomIndex(index));
        if (atom == null) {
            return -1;
        }
        int HCount = atom.getImplicitHcount() + atom.getExplicitHcount();
        // Radicals are subtracted only when needRadical holds, that is without a connection point
        // or with a parent.
        boolean needRadical = needRadical(index);
        for (int i = 0; needRadical && i < radicals.size(); i++) {
            Suffix s = radicals.get(i);
            LocantList list = s.getLocant();

            for (int j = 0; j < list.size(); j++) {
                Locant l;

                if ((l = list.getLocant(j)) instanceof SimpleLocant && l.getParent() == parent && l.getValue() == index) {
                    int mul = 1;
                    if (s.getValue().endsWith("="))
                        mul = 2;
                    if (s.getValue().endsWith("#"))
                        mul = 3;
                    HCount -= mul;
                }
            }
        }
        return HCount;
    }

    protected boolean needRadical(int index) {
        return !hasConnectionPoint() || getParent() != null;
    }

    /**
     * Marks the suffix as calculated, then takes locants from the first source available: the
     * preceding suffix if it is a radical that realRadical rejects and has locants, the default
     * suffix numbering, whose size must equal the multiplicity or NameImportException is thrown,
     * or the LocantCalculator.
     */
    protected void calcLocants(Suffix suffix) {
        suffix.setLocantCalculated(true);
        int index;
        if ((index = suffixList.indexOf(suffix)) > 0) {
            Suffix s = suffixList.get(index - 1);
            if (s.getType() == Suffix.RADICAL && !realRadical(s) && s.getLocant() != null && s.getLocant().size() > 0) {
                suffix.setLocant(s.getLocant());
                return;
            }
        }

        if (defaultSuffixNumbering != null && (!hasConnectionPoint() || parent == null)) {
            if (defaultSuffixNumbering.size() != suffix.getMultiplicity())
                throw new NameImportException("Invalid ending: " + suffix);
            suffix.setLocant(defaultSuffixNumbering);
            // The default numbering is spent after one use; the empty list left behind matches
            // only a multiplicity of 0.
            defaultSuffixNumbering = new LocantList();
            return;
        }
        locantCalculator.calcLocantForSuffixes(suffix);
    }


    /**
     * Space-attach points serve as ion positions.
     */
    protected void getIonNumbers(IntVector vec) {
        vec.addAll(spaceAttach);
    }

    protected void getAtomNumbers(IntVector vec) {
        getAtomNumbers(vec, -1);
    }

    /**
     * Collects locants where a group can attach and sorts them. Mapped locants below 100 need
     * canAttach and a free hydrogen; others qualify with a positive radMul if their atom is
     * non-aromatic and valence plus radMul is in its element's oxidation-state table. Without a
     * map, locants 1 to the skeleton size of structure 0 are tested the same way, a one-atom
     * skeleton needing no hydrogen. An empty result becomes [1].
     */
    protected void getAtomNumbers(IntVector vec, int radMul) {

        if (!atomMap.isEmpty()) {
            Collection<Integer> locants = atomMap.keySet();
            Iterator<Integer> i = locants.iterator();
            while (i.hasNext()) {
                int num = i.next();
                if (num < 100 && canAttach(num) && ImplicitHCount(0, num) > 0) {
                    vec.add(num);
                } else {
                    if (radMul > 0 && molecule != null) {
                        MolAtom atom = molecule.getAtom(getAtomIndex(num));
                        if (!atom.hasAromaticBond() && isDefaultValence(atom, atom.getValence() + radMul)) {
                            vec.add(num);
                        }
                    }
                }
            }
        } else {
            int acount = getStructure(0).basicAtomCount;
            for (int i = 0; i < getStructure(0).basicAtomCount; i++) {
                if (!(acount == 1 || ImplicitHCount(0, i + 1) > 0) || !canAttach(i + 1)) {
                    if (radMul > 0 && molecule != null) {
                        MolAtom atom = molecule.getAtom(i);
                        if (!atom.hasAromaticBond() && isDefaultValence(atom, atom.getValence() + radMul)) {
                            vec.add(i + 1);
                        }
                    }
                } else {
                    vec.add(i + 1);

                }
            }
        }
        if (vec.isEmpty()) {
            vec.add(1);
        }
        // Sorted because HashMap keys come in no fixed order.
        vec.sort();
    }

    /**
     * Every known locant, or 1 to the skeleton size of structure 0 when unmapped; [1] when nothing
     * is found.
     */
    protected void getAtomNumbersForHeteroAtom(IntVector vec) {
        if (!atomMap.isEmpty()) {
            Collection<Integer> locants = atomMap.keySet();
            Iterator<Integer> i = locants.iterator();
            while (i.hasNext()) {
                int num = i.next();
                vec.add(num);
            }
        } else {
            for (int i = 0; i < getStructure(0).basicAtomCount; i++) {
                vec.add(i + 1);
            }
        }
        if (vec.isEmpty()) {
            vec.add(1);
        }
        vec.sort();
    }

    /**
     * Attachable locants; without a map they also need a free hydrogen unless the skeleton has one
     * atom.
     */
    protected void getAtomNumbersForCharge(IntVector vec) {
        if (!atomMap.isEmpty()) {
            Collection<Integer> locants = atomMap.keySet();
            Iterator<Integer> i = locants.iterator();
            while (i.hasNext()) {
                int num = i.next();
                if (num < 100 && canAttach(num))
                    vec.add(num);
            }

        } else {
            int acount = getStructure(0).basicAtomCount;
            for (int i = 0; i < getStructure(0).basicAtomCount; i++) {
                if ((acount == 1 || ImplicitHCount(0, i + 1) > 0) && canAttach(i + 1)) {
                    vec.add(i + 1);
                }
            }
        }
        if (vec.isEmpty()) {
            vec.add(1);
        }
        vec.sort();
    }

    /**
     * Largest mapped locant below 100, at least 1; without a map, the skeleton size.
     */
    protected int getMaxLocant() {
        if (!atomMap.isEmpty()) {
            int max = 1;
            Collection<Integer> locants = atomMap.keySet();
            Iterator<Integer> i = locants.iterator();
            while (i.hasNext()) {
                int num = i.next();
                max = num > max && num < 100 ? num : max;
            }
            return max;
        }
        return basicAtomCount;
    }

    /**
     * Applies one suffix copy at locant1. The value up to "{" selects the action: "=" or "#" set a
     * bond order, "+" and "-" forms change charge and valence, "[SALT]" lowers the charge, "[ION]"
     * does nothing, "|" registers a radical, and any other text is built into a group and fused
     * on. Returns false only when locant1 has no atom, and true at once for an empty value.
     */
    protected boolean addSuffix(Molecule mol, Suffix s, Locant locant1, int locant2) {
        String suffix = s.getValue().indexOf('{') < 0 ? s.getValue() : s.getValue().substring(0, s.getValue().indexOf("{"));
        if (suffix.length() < 1 && s.getType() != Suffix.FROMSTRUCTURE) {
            return true;
        }
        int a1 = getAtomIndex(locant1);
        MolAtom atom1 = mol.getAtomCount() > a1 ? mol.getAtom(a1) : null;

        if (atom1 == null)
            return false;

        // The value of a "hydrazid" suffix is replaced when it sits on an oxygen.
        if (Util.isOxygen(atom1) && s.getName().startsWith("hydrazid")) {
            s.setValue("&NN");
        }

        // A suffix carrying a whole structure is attached like a ligand at its own locants.
        if (s.getType() == Suffix.FROMSTRUCTURE) {
            s.getStructure().setLocantInParent(s.getLocant());
            s.getStructure().setParent(this);
            addLigand(s.getStructure());
            return true;
        }
        // A leading "|" followed by atoms makes the suffix a radical and is then stripped from
        // both the local text and the stored value, so the rest is built as a group.
        if (suffix.startsWith("|") && Util.atomCount(suffix) > 0) {
            addRadical(s);
            suffix = suffix.substring(1);
            s.setValue(s.getValue().substring(1));
        }

        // Bond order the suffix asks for; a value of 0 or less selects the ring handling in
        // fuseSuffix.
        int mul = s.getRadical();

        // An ylene suffix on a root that has a structure-carrying suffix, a diamine suffix or
        // adjacent clone ligands is left out.
        if (s.getName() != null && s.getName().startsWith("ylen") && parent == null &&
                (getFirstSuffixWithStructureProp() > -1 || hasDiamineSuffix() || hasCloneLigands())) return true;
        if (suffix.equals("=") || suffix.equals("#")) {

            MolAtom atom2 = getAtom2(locant1, locant2, mol);
            MolBond bond;
            // Needs a skeleton of more than one atom and a second atom bonded to the first; a
            // one-atom skeleton at locant 1 with order above 1 becomes a radical instead, and
            // anything else throws.
            if (!(basicAtomCount == 1 || atom2 == null) && (bond = atom1.getBondTo(atom2)) != null) {
                bond.setType(mul);
            } else {
                if (locant1.getValue() == 1 && basicAtomCount == 1 && mul > 1) {
                    s.setValue("|" + suffix);
                    addRadical(s);
                } else {
                    throw new NameImportException("Invalid numbering for bond: " + locant1 + "(" + locant2 + ")");
                }

            }

        } else if (suffix.startsWith("+")) {
            atom1.setCharge(atom1.getCharge() + 1);
            // "+h-" first applies queued valences, then lowers the atom's valence by one; "+h+"
            // raises it by one except on nitrogen.
            if (suffix.equalsIgnoreCase("+h-")) {
                setNonStdValence();
                atom1.setValenceProp(atom1.getValence() - 1);
            }

            if (suffix.equalsIgnoreCase("+h+")) {
                if (!Util.isNitrogen(atom1)) {
                    int v = atom1.getValence();
                    atom1.setValenceProp(v + 1);
                }
            }
        } else if (!(s instanceof SaltEnding) && suffix.equalsIgnoreCase("[SALT]")) {
            // A SaltEnding with this value is not handled here and reaches the group branch below.
            atom1.setCharge(atom1.getCharge() - 1);
        } else if (suffix.equalsIgnoreCase("[ION]")) {
        } else if (suffix.startsWith("-")) {
            // "-h-" raises the valence by one and "-h+" lowers it, after the charge drops by one.
            atom1.setCharge(atom1.getCharge() - 1);
            if (suffix.equalsIgnoreCase("-h-")) {
                atom1.setValenceProp(atom1.getValence() + 1);
            } else if (suffix.equalsIgnoreCase("-h+")) {
                atom1.setValenceProp(atom1.getValence() - 1);
            }
        } else if (suffix.startsWith("|")) {
            addRadical(s);

        } else if (suffix.length() > 0) {
            SimpleStructure ss = s.buildStructure();
            // A salt ending, when the first atom of this molecule is uncharged, takes its bond
            // order from the hydrogens of the group's first atom, at least 1.
            if (s instanceof SaltEnding && this.molecule != null && molecule.getAtom(0).getCharge() == 0)
                mul = Math.max(ss.getMolecule().getAtom(0).getImplicitHcount(), 1);
            Molecule suff = ss.buildMolecule();
            if (s.getType() == Suffix.ACID) {
                // Acid oxygens with one hydrogen are tagged so later steps can find them.
                markHydroxy(suff);
            }
            s.setStructure(ss);
            // Nitrogens of amide and amine groups are remembered with this locant for N-locants of
            // later ligands.
            if (s.getType() == Suffix.AMIDE || s.getType() == Suffix.AMINE) {
                for (int i = 0; i < ss.getAtomCount(); i++) {
                    if (Util.isNitrogen(ss.buildMolecule().getAtom(i)))
                        nitrogensForNConnections.add(new Pair<MolAtom, Locant>(ss.buildMolecule().getAtom(i), locant1));
                }
            }
            // noRepair keeps fuseSuffix from remapping locants before a ring connection; by
            // precedence it holds for positive orders, radical suffixes, and groups whose first
            // atom has hydrogens while the group has no radicals or space-attach points.
            boolean noRepair = mul > 0;
            if (!noRepair && (s.getType() == Suffix.RADICAL || (suff.getAtom(0).getImplicitHcount() > 0) && (ss.radicals.isEmpty() && ss.spaceAttach.isEmpty()))) {
                noRepair = true;
            }

            // b makes fuseSuffix fuse the molecules without a bond: salt endings with a hydro
            // part, a charged attach atom or a positive molecule stay separate, and in the last
            // two of these cases the group's first atom is also given charge -1.
            boolean b = false;
            if (s instanceof SaltEnding) {
                if (((SaltEnding) s).hasHydro()) {
                    b = true;
                } else if (atom1.getCharge() != 0) {
                    suff.getAtom(0).setCharge(-1);
                    b = true;
                } else if (getMoleculeCharge(this) > 0) {
                    suff.getAtom(0).setCharge(-1);
                    b = true;
                }
                else if(parent != null && parent.basicAtomCount == 1 && getMoleculeCharge(parent) > 0){
                    // A salt on a child of a positively charged one-atom parent is given charge -1
                    // but is still bonded.
                    suff.getAtom(0).setCharge(-1);
                }
            }
            fuseSuffix(mol, atom1, locant1, ss, suff, s, mul, noRepair, b);
        }

        return true;
    }

    /**
     * Tags every atom with atomic number 8 and exactly one implicit hydrogen with HYDROXY and
     * returns how many.
     */
    protected int markHydroxy(Molecule mol) {
        int count = 0;
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom = mol.getAtom(i);
            if (atom.getAtno() == 8 && atom.getImplicitHcount() == 1) {
                atom.setAliasstr(HYDROXY);
                count++;
            }
        }
        return count;
    }

    /**
     * Looks at adjacent children: a clone right after its own original means false at once, while
     * two neighbours cloned from the same original mean true. Example: [A, clone of A] gives
     * false; [clone of B, clone of B] gives true.
     */
    private boolean hasCloneLigands() {
        for (int i = 0; i < substituentCount() - 1; i++) {
            Structure clone1 = getSubstituent(i).getCloneOf(), clone2;
            if ((clone2 = getSubstituent(i + 1).getCloneOf()) != null) {
                if (clone1 == null && clone2 == getSubstituent(i)) {
                    return false;
                } else if (clone1 == clone2) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean hasSuffix(String name) {
        int i = suffixCount();
        while (--i >= 0) {
            if (name.equals(getSuffix(i).getName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * getName must not return null here.
     */
    boolean hasRadical() {
        return hasSuffix("yl") || hasSuffix("oyl") || getName().endsWith("yl");
    }

    /**
     * Removes the last suffix with the name, searching from the end.
     */
    boolean removeSuffix(String name) {
        int i = suffixCount();
        while (--i >= 0) {
            if (name.equals(getSuffix(i).getName())) {
                removeSuffix(i);
                return true;
            }
        }

        return false;
    }

    public boolean isChain() {
        return isChain;
    }

    /**
     * Only chains qualify, and "acetylene" never does.
     */
    boolean isYlene() {
        if (is("acetylene"))
            return false;
        if (!isChain())
            return false;
        return nameEndsWith("ylene") || hasSuffix("ylene");
    }

    private boolean hasDiamineSuffix() {
        for (int i = 0; i < suffixCount(); i++) {
            if (getSuffix(i).getType() == Suffix.AMINE && getSuffix(i).getMultiplicity() == 2)
                return true;
        }
        return false;
    }

    /**
     * With mul at most 0, fixConnectionAtRings gives 0 for an attach atom outside rings and not
     * aromatic, which joins the atoms through RingUtil.createSpiroConnection, or 1 after remapping
     * ring locants. A parent that is a single proton is cleared and the group gains its charge
     * instead of a bond. fuseOnly skips the bond, and values "[OH2]" and "[OH-]" are fused without
     * one.
     */
    private void fuseSuffix(Molecule parentMol, MolAtom parentAttachPoint, Locant parentAttachLocant, Structure childStructure, Molecule childMol, Suffix childSuffix, int mul, boolean noRepair, boolean fuseOnly) {
        if (mul <= 0) {
            mul = fixConnectionAtRings(parentAttachPoint, noRepair, parentMol, childStructure, parentAttachLocant);
        }

        MolAtom childAtom = childMol.getAtom(0);
        if (mul > 0) {
            if (isProton(parentMol)) {
                parentMol.clear();
                childAtom.setCharge(childAtom.getCharge() + 1);
            } else {
                if (!fuseOnly) {
                    if (childSuffix.getType() == Suffix.ACETATE)
                        repairBeforeAcetateAttached(parentMol, childStructure, parentAttachLocant);
                    if (addBond(childSuffix)) {
                        addBond(parentMol, parentAttachPoint, childAtom, mul);
                        removeGroupFromMol(parentAttachPoint);
                        removeAromaticBondsWhenDoublebondAdded(parentAttachPoint, childAtom, mul);
                    }
                }
                parentMol.fuse(childMol);
            }
        } else {
            if (!noRepair) {
                repairBeforeSpiro(parentMol, childStructure, parentAttachLocant, true);
            }
            parentMol.fuse(childMol);
            RingUtil.createSpiroConnection(parentMol, parentAttachPoint, childAtom);
            removeGroupFromMol(parentAttachPoint);
        }
        removeGroupFromMol(childAtom);
        // An "oyl" suffix on a cyclic structure moves locant 1 to the group's first atom.
        if (childSuffix.is("oyl") && isCyclic()) {
            atomMap.put(1, parentMol.indexOf(childMol.getAtom(0)));
        }
    }

    private int fixConnectionAtRings(MolAtom atom, boolean noRepair, Molecule mol, Structure struc, Locant loc) {
        // An sringsize of Integer.MAX_VALUE is taken as outside any ring.
        boolean inRing = atom.sringsize() < Integer.MAX_VALUE;
        if (!inRing && !atom.hasAromaticBond())
            return 0;
        if (inRing && !noRepair)
            repairBeforeSpiro(mol, struc, loc, false);
        return 1;
    }

    private boolean addBond(Suffix s) {
        String value = s.getValue();
        if (!value.equals("[OH2]") && !value.equals("[OH-]"))
            return true;
        return false;
    }

    /**
     * A one-atom molecule of atomic number 1 with charge +1.
     */
    private static boolean isProton(Molecule molecule) {
        if (molecule.getAtomCount() != 1) return false;
        MolAtom atom = molecule.getAtom(0);
        return Util.isAtom(atom, 1) && atom.getCharge() == 1;
    }

    /**
     * Keeps one entry per bare radical where possible: a bare "|" with a given locant passes it to
     * a stored first radical whose locant was calculated; a calculated radical takes the locant of
     * a stored bare, uncalculated "|" and replaces it at the front; otherwise the radical is
     * appended.
     */
    private void addRadical(Suffix radical) {
        if (!realRadical(radical))
            return;

        Suffix s;
        if (!radicals.isEmpty() && (radical.getValue()).equals("|") && !radical.isLocantCalculated() && (s = radicals.get(0)).isLocantCalculated()) {
            s.setLocant(radical.getLocant());
        } else if (!radicals.isEmpty() && (s = radicals.get(0)).getValue().equals("|") && !s.isLocantCalculated() && radical.isLocantCalculated()){
            radical.setLocant(s.getLocant());
            radicals.remove(s);
            radicals.add(0, radical);
        } else {
            radicals.add(radical);
        }

    }

    private boolean realRadical(Suffix radical) {
        int index = suffixList.indexOf(radical);
        // A bare "|" on a root with no radicals yet, directly followed by a calculated non-salt
        // suffix, is not treated as a radical.
        if (radicals.isEmpty() && radical.getValue().equals("|") && getParent() == null && suffixCount() > index + 1 && getSuffix(index + 1).isLocantCalculated() && !(getSuffix(index + 1) instanceof SaltEnding)) {
            return false;
        }
        return true;
    }

    /**
     * Finds the second atom of a bond suffix. Greek-letter or unknown locants are converted in
     * place when Util.greekLetterToNumbering gives a number. A known locant pairs with locant2 if
     * given, else with the next number, so a double-bond suffix at 2 joins the atoms for 2 and 3.
     * Failing that, a terminal atom's only neighbour is used, or null.
     */
    protected MolAtom getAtom2(Locant locant1, int locant2, Molecule mol) {
        if (locant1.isGreekLetter() || !hasLocant(locant1)) {
            int numbering = Util.greekLetterToNumbering(locant1.getValue());
            if (numbering > -1)
                locant1.setValue(numbering);
        }
        int atidx = -1;

        if (hasLocant(locant1)) {
            atidx = locant2 > -1 ? getAtomIndex(locant2, locant1.getParent()) : getAtomIndex(locant1.getValue() + 1, locant1.getParent());
        }
        if (atidx > -1 && mol.getAtomCount() > atidx) {
            return mol.getAtom(atidx);
        } else {
            MolAtom atom = mol.getAtom(getAtomIndex(locant1));

            if (atom != null && atom.getBondCount() == 1) {
                return atom.getBond(0).getOtherAtom(atom);
            }
            return null;
        }
    }

    /**
     * Sums the charges of struc's molecule and, recursively, of its children. A non-zero result is
     * kept in this node's moleculeCharge and returned on later calls, while zero is recomputed
     * each time; before this node is built the stored value is returned without summing.
     */
    protected int getMoleculeCharge(Structure s) {
        if (moleculeCharge == 0 && molecule != null) {
            Molecule mol = s.buildMolecule();
            int charge = 0;

            for (int i = 0; i < mol.getAtomCount(); i++) {
                charge += mol.getAtom(i).getCharge();
            }

            for (int i = 0; i < s.substituentCount(); i++) {
                charge += getMoleculeCharge(s.getSubstituent(i));
            }

            moleculeCharge = charge;
            return charge;
        } else
            return moleculeCharge;
    }

    /**
     * Uses this node's atomMap, skeleton size and spaceAttach, or those of the structure named by
     * the locant when this node has no skeleton atoms; an empty map is first filled as identity
     * numbering so the locant can be redirected.
     */
    protected void repairBeforeAcetateAttached(Molecule mol, Structure suffix, Locant oldlocant) {
        HashMap<Integer, Integer> atomMap = this.atomMap;
        int basicAtomCount = this.basicAtomCount;
        IntVector spaceAttach = this.spaceAttach;

        if (basicAtomCount == 0) {
            atomMap = getStructure(oldlocant.getParent()).atomMap;
            basicAtomCount = getStructure(oldlocant.getParent()).basicAtomCount;
            spaceAttach = getStructure(oldlocant.getParent()).spaceAttach;
        }

        if (atomMap.isEmpty()) {
            for (int i = 1; i < basicAtomCount + 1; i++) {
                atomMap.put(i, i - 1);
            }
        }

        mapFunctionalGroup(suffix, oldlocant, mol, spaceAttach, atomMap);
    }

    /**
     * Redirects oldlocant to the group's first negatively charged atom at its index once fused:
     * group index i plus the atoms already in mol, so index 1 with 6 atoms in mol gives 7. The
     * locant also becomes a space-attach point here and, for a named parent structure, on this
     * node; a group with no negative atom changes nothing.
     */
    protected void mapFunctionalGroup(Structure funcGroup, Locant oldlocant, Molecule mol, IntVector spaceAttach, HashMap<Integer, Integer> atomMap) {
        Molecule funcMol = funcGroup.buildMolecule();
        int i = 0;
        while (i < funcMol.getAtomCount()) {
            if (funcMol.getAtom(i).getCharge() >= 0) {
                ++i;
            } else {
                atomMap.remove(oldlocant.getValue());
                int newlocant = i + mol.getAtomCount();
                atomMap.put(oldlocant.getValue(), newlocant);
                spaceAttach.add(oldlocant.getValue());
                if (oldlocant.getParent() > 0)
                    this.spaceAttach.add(oldlocant.getValue());
                return;
            }
        }
    }

    /**
     * Identity numbering, locants 1 to basicAtomCount onto indexes 0 to basicAtomCount - 1, only
     * if nothing is mapped yet.
     */
    public void buildAtomMap() {
        if (atomMap.isEmpty()) {
            for (int i = 1; i < basicAtomCount + 1; i++) {
                atomMap.put(i, i - 1);
            }
        }
    }

    /**
     * Redirects oldlocant to the atom of the incoming group that takes the connection, in this
     * order of choice: the group's first radical atom, its first negatively charged atom (which
     * also reserves a space-attach point if it is the group's first one), or the highest skeleton
     * index the group's canAttach accepts. The latter two are offset by the atom count of mol
     * minus 1.
     */
    protected void repairBeforeSpiro(Molecule mol, Structure suffix, Locant oldlocant, boolean realSpiro) {
        HashMap<Integer, Integer> atomMap = this.atomMap;
        int basicAtomCount = this.basicAtomCount;

        if (oldlocant.getParent() > 0) {
            atomMap = getStructure(oldlocant.getParent()).atomMap;
            basicAtomCount = getStructure(oldlocant.getParent()).basicAtomCount;
        }

        if (atomMap.isEmpty()) {
            for (int i = 1; i < basicAtomCount + 1; i++) {
                atomMap.put(i, i - 1);
            }
        }

        if (!suffix.radicals.isEmpty()) {
            atomMap.remove(oldlocant.getValue());
            Suffix s = suffix.radicals.get(0);
            int newlocant = suffix.getAtomIndex(s.locant.getLocant(0).getValue());
            // A real spiro connection subtracts one from the offset: with 10 atoms in mol and the
            // radical at group index 2, the locant maps to 11, otherwise to 12.
            newlocant += realSpiro ? mol.getAtomCount() - 1 : mol.getAtomCount();
            atomMap.put(oldlocant.getValue(), newlocant);
            return;
        }

        boolean b = false;
        for (int i = 0; i < suffix.buildMolecule().getAtomCount(); ) {
            if (suffix.buildMolecule().getAtom(i).getCharge() >= 0) {
                ++i;
            } else {
                atomMap.remove(oldlocant.getValue());
                int newlocant = i + mol.getAtomCount() - 1;
                atomMap.put(oldlocant.getValue(), newlocant);
                if (suffix.spaceAttach.size() > 0 && suffix.getAtomIndex(suffix.spaceAttach.get(0)) == i) {
                    spaceAttach.add(oldlocant.getValue());
                }
                b = true;
                break;
            }
        }
        if (b) return;

        for (int i = suffix.basicAtomCount - 1; i > -1; i--) {
            if (suffix.canAttach(i)) {
                atomMap.remove(oldlocant.getValue());
                int newlocant = i + mol.getAtomCount() - 1;
                atomMap.put(oldlocant.getValue(), newlocant);
                return;
            }
        }
    }


    protected Molecule readMol(String smiles) {
        Molecule mol = molCache.get(smiles);

        if (mol != null)
            return mol.cloneMolecule();

        try {
            mol = MolImporter.importMol(smiles, "cxsmiles");
            molCache.put(smiles, mol);
            return mol.cloneMolecule();
        } catch (MolFormatException e) {
            throw new NameImportException.Failure(e);
        }
    }

    protected abstract Structure getStructure(int index);

    public void addHydro(Hydro h) {
        hydroList.add(h);
    }

    public Hydro getHydro(int i) {
        if (hydroList.size() > i)
            return hydroList.get(i);
        return null;
    }

    public void removeHydro(int i) {
        if (hydroList.size() > i)
            hydroList.remove(i);
    }

    public ArrayList<Hydro> getHydroList() {
        return hydroList;
    }

    public int hydroCount() {
        return hydroList.size();
    }

    protected void setBondsType(Molecule mol, int atomIndex, int bondType) {
        MolAtom atom = mol.getAtom(atomIndex);

        for (int i = 0; i < atom.getBondCount(); i++) {
            if (!Util.isOxygen(atom.getBond(i).getOtherAtom(atom)))
                atom.getBond(i).setType(bondType);
        }
    }

    protected Molecule getMolecule(int index) {
        return getStructure(index).buildMolecule();
    }

    public void addAtomToNoAttach(int atomindex) {
        noAttach.add(atomindex);
    }

    public void addAllAtomToNoAttach(IntVector vec) {
        noAttach.addAll(vec);
    }

    protected IntVector getNoAttachPoints() {
        return noAttach;
    }

    protected boolean canAttach(int index) {
        if (hasSpaceSeparatedLigand() && spaceAttach.contains(index)) {
            return false;
        }
        if (atomMap.containsKey(index) && !noAttach.contains(index)) {
            return true;
        }
        if (atomMap.isEmpty()) {
            return true;
        }
        return false;
    }

    private boolean hasSpaceSeparatedLigand() {
        for (Structure ligand : getSubstituentList()) {
            if (ligand.isSpaceSeparated()) {
                return true;
            }
        }
        return false;
    }

    public void addAtomToSpaceAttach(int atomindex) {
        spaceAttach.add(atomindex);
    }

    public void addAllAtomToSpaceAttach(IntVector vec) {
        spaceAttach.addAll(vec);
    }

    protected IntVector getSpaceAttachPoints() {
        return spaceAttach;
    }

    protected Suffix connectionPoint = null;
    protected boolean isConnectionPointDefaultForSuffix = false;
    public int multiplicity = 1;

    protected void handleFlags(Structure struc, String[] flags) {
        if (flags == null)
            return;
        for (int i = 0; i < flags.length; i++) {
            flags[i] = flags[i].trim();
            int ind = flags[i].indexOf(':');
            String keyWord = ind > -1 ? flags[i].substring(0, ind).trim() + ':' : flags[i];
            String value = ind > -1 ? flags[i].substring(ind + 1).trim() : "";
            if (keyWord.equals("ConnectionPoint:")) {
                int cp = Integer.parseInt(value);
                Util.addSuffix(struc, "yl", "|", cp);
                connectionPoint = getSuffix(suffixCount() - 1);
            } else if (keyWord.equals("NoAttach:")) {
                String[] atomindexes = value.split(" ");
                for (int j = 0; j < atomindexes.length; j++) {
                    int index = Integer.parseInt(atomindexes[j]);
                    struc.addAtomToNoAttach(index);
                }
            } else if (keyWord.equals("SpaceAttach:")) {
                String[] atomindexes = value.split(" ");
                for (int j = 0; j < atomindexes.length; j++) {
                    int index = Integer.parseInt(atomindexes[j]);
                    struc.addAtomToNoAttach(index);
                    struc.addAtomToSpaceAttach(index);
                }
            } else if (keyWord.equals("CanSpaceAttach:")) {
                String[] atomindexes = value.split(" ");
                for (int j = 0; j < atomindexes.length; j++) {
                    int index = Integer.parseInt(atomindexes[j]);
                    struc.addAtomToSpaceAttach(index);
                }
            } else if (keyWord.equals("Substituent:")) {
                String[] atoms = value.split(" ");
                Suffix s = null;
                for (int j = 0; j < atoms.length; j++) {
                    String atom = atoms[j].substring(0, atoms[j].lastIndexOf(':'));
                    SimpleLocant l = LocantLexer.parseSimpleLocant(atoms[j].substring(atoms[j].lastIndexOf(':') + 1, atoms[j].length()));
                    if (atom.equals("=O")) {
                        if (s != null) {
                            s.setMultiplicity(s.getMultiplicity() + 1);
                        } else {
                            s = SuffixFactory.createSuffix(atom, "on", (LocantList) null, 1, Suffix.ACID);
                            addSuffix(s);
                        }
                        s.addLocant(l);
                    } else {
                        SimpleStructure ss = new SimpleStructure(atom, atom);
                        ss.addLocant(l);
                        addSubstituent(ss);
                    }
                }
            } else if (keyWord.equals("AtomsToReplace:")) {
                String[] atoms = value.split(" ");
                for (int j = 0; j < atoms.length; j++) {
                    String atom = atoms[j].substring(0, atoms[j].indexOf(':'));
                    int locant = Integer.parseInt(atoms[j].substring(atoms[j].indexOf(':') + 1, atoms[j].length()));
                    HeteroAtom hAtom = new HeteroAtom(atom);
                    hAtom.addLocant(new SimpleLocant(locant, 0));
                    addSubstituent(hAtom);
                }
            } else if (keyWord.equals("Stereo:")) {
                struc.defaultStereo = LocantLexer.parseSpaceSeparatedLocants(value);
            } else if (keyWord.equals("Hydrogens:")) {
                String[] atoms = value.split(" ");
                if (defaultHydro == null)
                    defaultHydro = new ArrayList<Hydro>();

                for (int j = 0; j < atoms.length; j++) {
                    Hydro hydro = new Hydro(atoms[j] + "H", atoms[j] + "H");
                    struc.defaultHydro.add(hydro);
                }
            } else if (keyWord.equals("DoubleBonds:")) {
                LocantList list = LocantLexer.parseSpaceSeparatedLocants(value);
                Suffix s = new Suffix("=", list, list.size(), Suffix.NOT_SET, 1, 2);
                addSuffix(s);
            } else if (keyWord.equals("Valence:")) {
                nonStdValence = LocantLexer.parseSpaceSeparatedLocants(value);
            } else if (keyWord.equals("AminoAcid")) {
                if (this instanceof SimpleStructure)
                    ((SimpleStructure) this).setType(SimpleStructure.AMINO_ACID);
            } else if (keyWord.equals("NucleoBase")) {
                // ignore
            } else if (keyWord.equals("RGroups:") || keyWord.equals("RGroups_optional:")) {
                String[] groups = value.split(" ");
                for (int j = 0; j < groups.length; j++) {
                    int groupindex = Integer.parseInt(groups[j].substring(1, groups[j].indexOf(':')));

                    RGroup rg = new RGroup(groupindex);
                    addRGroup(rg);
                    String atoms = groups[j].substring(groups[j].indexOf(':') + 1, groups[j].length());
                    String[] st = atoms.split(",");
                    for (int k = 0; k < st.length; k++) {
                        int mul = 1;
                        int atom = 0;
                        if (st[k].startsWith("=")) {
                            mul = 2;
                            atom = Integer.parseInt(st[k].substring(1));
                        } else if (st[k].startsWith("#")) {
                            mul = 3;
                            atom = Integer.parseInt(st[k].substring(1));
                        } else {
                            atom = Integer.parseInt(st[k]);
                        }
                        rg.addNeighbour(atom, mul);
                    }
                }
            } else if (keyWord.equals("FixOxoGroup:")) {
                String[] atomindexes = value.split(" ");

                LocantList list = new LocantList();
                for (int j = 0; j < atomindexes.length; j++) {
                    int index = Integer.parseInt(atomindexes[j]);
                    SimpleLocant locant = new SimpleLocant(index);
                    list.addLocant(locant);
                }

                Suffix oxo = SuffixFactory.createSuffix("=O", "on", list, list.size(), Suffix.NOT_SET);
                addSuffix(oxo);
            } else if (keyWord.equals("Radical:")) {
                String suff = "|";
                if (value.equals("2"))
                    suff += "=";
                else if (value.equals("3"))
                    suff += "#";
                Suffix s = SuffixFactory.createSuffix(suff, "rad", (LocantList) null, 1, Suffix.RADICAL);
                addSuffix(s);
            } else if (keyWord.equals("DefaultSuffix:")) {
                defaultSuffixNumbering = new LocantList();
                parseToList(value, defaultSuffixNumbering);
            } else if (keyWord.equals("DefaultLigand:")) {
                defaultLigandNumbering = new LocantList();
                parseToList(value, defaultLigandNumbering);
            } else if (keyWord.equals("Chain")) {
                this.isChain = true;
            } else {
                throw new NameImportException.Failure("Unknown field name: " + keyWord);
            }

        }
    }

    private void parseToList(String numbering, LocantList numberingList) {
        String[] atomindexes = numbering.split(" ");
        for (int j = 0; j < atomindexes.length; j++) {
            int index = Integer.parseInt(atomindexes[j]);
            SimpleLocant locant = new SimpleLocant(index);
            numberingList.addLocant(locant);
        }
    }

    public boolean isSpaceSeparated() {
        return spaceSeparated;
    }

    public void setSpaceSeparated(boolean spaceSeparated) {
        this.spaceSeparated = spaceSeparated;
    }

    protected String removeHydrogens(String atom) {
        if (atom == null || atom.length() < 3) {
            return atom;
        }

        if (atom.indexOf('H') > 0 && Character.isDigit(atom.charAt(atom.length() - 2))) {
            int digit = Character.getNumericValue(atom.charAt(atom.length() - 2));
            char digi = (digit + "").charAt(0);
            char digi2 = (digit - 1 + "").charAt(0);
            atom = atom.replace(digi, digi2);
        }

        return atom;
    }

    public void addStereoLocant(LocantList l) {
        for(int i = 0; l != null && i < l.size(); i++){
        	addStereoLocant((StereoNumber) l.getLocant(i));
        }
    }
    
    public void addStereoLocant(StereoNumber l) {
        stereoLocants.tryAddLocant(l);
    }

    public LocantList getStereoLocants() {
        return stereoLocants;
    }

    public void clearStereoLocants() {
        this.stereoLocants = new LocantList();
    }

    public boolean hasConnectionPoint() {
        return connectionPoint != null;
    }

    public Suffix getConnectionPoint() {
        return connectionPoint;
    }

    public void setConnectionPoint(int connPoint) {
        if (connPoint < suffixCount()) {
            connectionPoint = getSuffix(connPoint);
        }
    }

    public void dropConnectionPoint() {
        if (connectionPoint == null) return; // nothing to do
        suffixList.remove(connectionPoint);
        connectionPoint = null;

    }

    protected void setCloneOf(Structure struc) {
        cloneOf = struc;
    }

    public boolean isCloneOf(Structure struc) {
        return cloneOf != null && cloneOf.equals(struc);
    }

    public Structure getCloneOf() {
        return cloneOf;
    }

    public boolean hasAtom(String symbol, boolean withSuffixes) {
        if (hasAtom(symbol))
            return true;
        if (!withSuffixes)
            return false;

        for (int i = 0; i < suffixCount(); i++) {
            if (getSuffix(i).getValue().indexOf(symbol) >= 0)
                return true;
        }
        return false;
    }

    public int getAtomCount() {
        return Util.atomCount(toSmiles());
    }

    public boolean hasSpaceseparatedParent() {
        for (Structure struc = this; struc.getParent() != null; struc = struc.getParent()) {
            if (struc.getParent().isSpaceSeparated())
                return true;
        }
        return false;
    }

    public Structure getSpaceseparatedParent() {
        for (Structure struc = this; struc.getParent() != null; struc = struc.getParent()) {
            if (struc.getParent().isSpaceSeparated())
                return struc.getParent();
        }
        return null;
    }

    protected int getRadicalMultiplicity() {
        int mul = 1;
        Suffix s = null;
        if (!radicals.isEmpty()) {
            s = radicals.get(0);
        } else if (!suffixList.isEmpty()) {
            int suffIndex = getFirstRadicalSuffixIndex();
            s = suffIndex > -1 ? suffixList.get(suffIndex) : null;
            for (int i = 0; s == null && i < suffixList.size(); i++) {
                s = suffixList.get(i);
                if (s.getType() == Suffix.RADICAL)
                    break;
            }
        }

        return s != null ? s.getRadical() : mul;
    }

    public int getFirstRadicalSuffixIndex() {
        for (int i = 0; i < suffixList.size(); i++) {
            if (suffixList.get(i).getType() == Suffix.RADICAL)
                return i;
        }
        return -1;
    }

    public int getFirstSuffixWithoutLocant() {
        for (int i = 0; i < suffixList.size(); i++) {
            Suffix suffix = suffixList.get(i);
            if (!suffix.hasLocant() && suffix.getType() != Suffix.SALT && !suffix.getValue().equals("") && suffix.getRadical() >= 1)
                return i;
        }
        return -1;
    }

    protected void removeExtraHydroxyGroup(Structure struc, String atomSymbol, ArrayList<MolAtom> toRemove) {
        if (struc == null)
            return;

        for (int i = 0; i < struc.suffixCount(); i++) {
            Suffix s = struc.getSuffix(i);
            if (s.getValue().equals(atomSymbol) && s.radical == 1) {
                struc.removeSuffix(i);

                if (s.hasLocant() && !struc.hasRadical()) {
                    struc.addSuffix(new Suffix("|", s.locant, 1, Suffix.RADICAL, 1));
                }


                return;
            }
        }

        if (!struc.hasRadical() && atomSymbol.equals("O")) {
            for (Structure s : struc.getSubstituentList()) {
                if (s.is("hydroxy")) {
                    struc.removeSubstituent(s);

                    if (s.hasLocant() && !struc.hasRadical()) {
                        struc.addSuffix(new Suffix("|", s.locantInParent, 1, Suffix.RADICAL, 1));
                    }

                    return;
                }
            }
        }

        Molecule mol = struc.buildMolecule();

        if (struc.basicAtomCount == 1) {
            return;
        }

        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom = mol.getAtom(i);
            if (atom.getBondCount() == 1 && atom.getSymbol().equals(atomSymbol) && struc.isBasicAtom(atom) && atom.getBond(0).getType() == MolBond.SINGLE) {

                MolAtom other = atom.getBond(0).getOtherAtom(atom);

                int index = struc.getMappedIndex(mol.indexOf(other));
                if (index > 0) {
                    toRemove.add(atom);

                    index = struc.getMappedIndex(mol.indexOf(other));
                    LocantList l = new LocantList();
                    l.tryAddLocant(new SimpleLocant(index, 0));
                    Suffix s = SuffixFactory.createSuffix("|", "yl", l, 1, Suffix.RADICAL);
                    struc.radicals.add(s);
                    return;
                }
            }
        }
    }

    protected void removeAtomAndKeepChirality(MolAtom atom) {
        ArrayList<MolAtom> atoms = new ArrayList<MolAtom>();
        IntVector chirality = new IntVector();
        for (int i = 0; i < atom.getBondCount(); i++) {
            MolAtom atom2 = atom.getBond(i).getOtherAtom(atom);
            int index, ch;
            if ((index = molecule.indexOf(atom2)) > -1 && (ch = molecule.getChirality(index)) > 0) {
                atoms.add(atom2);
                chirality.add(ch);
            }
        }

        molecule.removeAtom(atom);
        for (int i = 0; i < atoms.size(); i++) {
            molecule.setChirality(molecule.indexOf(atoms.get(i)), chirality.get(i));
        }

    }

    public abstract boolean hasLocant(Locant locant);

    public abstract boolean hasAtom(String symbol);

    public int getHeteroAtomCountOf(String heteroAtomSymbol) {
        int mul = 0;
        for (int i = 0; i < substituentCount(); i++) {
            Structure s;
            if ((s = getSubstituent(i)) instanceof HeteroAtom && s.getName().equalsIgnoreCase(heteroAtomSymbol)) {
                mul++;
            }
        }

        return mul;
    }

    public int getDefaultAtomIndex() {
        if (hasConnectionPoint()) {
            Locant locant = connectionPoint.getLocant().getLocant(0);
            if (!(locant instanceof AtomLocant))
                return getAtomIndex(locant.getValue());
        }
        if (!atomMap.isEmpty()) {
            Collection<Integer> numbering = atomMap.keySet();
            Iterator<Integer> lit = numbering.iterator();
            IntVector vec = new IntVector();
            while (lit.hasNext()) {
                vec.add(lit.next());
            }
            vec.sort();
            for (int i = 0; i < vec.size(); i++) {
                int index = atomMap.get(vec.get(i));
                if (molecule.getAtom(index).getImplicitHcount() > 0) {
                    return index;
                }
            }
        } else {
            for (int i = 0; i < basicAtomCount; i++) {
                if (molecule.getAtom(i).getImplicitHcount() > 0) {
                    return i;
                }
            }
        }

        return getAtomIndex(1);
    }

    public int indexOfUnLocantedSuffix() {
        for (int i = 0; i < suffixCount(); i++) {
            if ((!(getSuffix(i).getType() == Suffix.RADICAL && i != suffixCount() - 1)) && getSuffix(i).getValue().length() > 0 && !getSuffix(i).hasLocant())
                return i;
        }
        return -1;
    }

    protected void preProcessTree() {
        if (preProcessed)
            return;

        preProcessed = true;
        for (int i = 0; i < substituentCount(); i++) {
            getSubstituent(i).preProcessTree();
        }
        checkAtomLocant();
        preProcess();

    }

    protected void preProcess() {
    }

    protected void checkAtomLocant() {
        if (!hasLocant() || getLocantInParent().getType() != LocantList.ATOM_LOCANT) {
            return;
        }
        if (Util.hasRealParent(this) && Util.hasRealParent(getParent()) && !getParent().hasLocant()) {
            AtomLocant atomLocant = (AtomLocant) getLocantInParent().getLocant(0);
            Structure parentClone = getParent().cloneStructure();
            parentClone.clearSubstituentList();

            if (parentClone.hasAtomWithFreeRadical(atomLocant)) {
                return;
            }

            Structure grandParentClone = getParent().getParent().cloneStructure();
            grandParentClone.clearSubstituentList();

            if (grandParentClone.hasAtomWithFreeRadical(atomLocant)) {
                getParent().setLocantInParent(getLocantInParent());
                setLocantInParent(new LocantList());
            }
        }

    }

    protected boolean hasAtomWithFreeRadical(AtomLocant atomLocant) {
        int atomIndex = getAtomBySymbol(getMolecule(), atomLocant, -1, new int[1]);
        return atomIndex > -1 && getMolecule().getAtom(atomIndex).getImplicitHcount() > 0;
    }

    public int getFirstSuffixWithStructureProp() {
        int i;
        for (i = 0; i < suffixCount() && getSuffix(i).getType() != Suffix.FROMSTRUCTURE; i++) {
        }
        return i < suffixCount() && getSuffix(i).getStructure() != null ? i : -1;
    }

    protected static ArrayList<StereoInfo> getStereoInfoList() {
        return new ArrayList<StereoInfo>() {
            private static final long serialVersionUID = 107270552347797478L;

            public boolean contains(Object o) {
                for (int i = 0; i < size(); i++) {
                    if (get(i).contains(o))
                        return true;
                }
                return super.contains(o);
            }

            public int indexOf(Object o) {
                for (int i = 0; i < size(); i++) {
                    if (get(i).contains(o))
                        return i;
                }
                return super.indexOf(o);
            }

        };
    }

    private int getOxyGroup(Molecule mol) {
        return getOxygen(mol, MolBond.SINGLE);
    }

    private int getOxoGroup(Molecule mol) {
        return getOxygen(mol, MolBond.DOUBLE);

    }

    /**
     * Finds terminal oxygens, not marked for removal, whose only bond has the given type: a single bond
     * finds a hydroxy, a double bond an oxo.
     */
    private int getOxygen(Molecule mol, int bondType) {
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom = mol.getAtom(i);
            if (!removeMark.equals(atom.getAliasstr()) && atom.getAtno() == 8 &&
                    atom.getBondCount() == 1 && atom.getBond(0).getType() == bondType)
                return i;
        }
        return -1;
    }

    protected MolAtom getHydroxy() {
        Molecule m = buildMolecule();
        int res = getOxyGroup(m);
        if (res == -1)
            return null;
        return m.getAtom(res);
    }


}
