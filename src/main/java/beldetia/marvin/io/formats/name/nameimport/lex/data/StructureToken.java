package beldetia.marvin.io.formats.name.nameimport.lex.data;

import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.parse.data.HeteroAtom;
import beldetia.marvin.io.formats.name.nameimport.parse.data.HeteroChain;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SaltEnding;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SimpleStructure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Suffix;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import java.util.ArrayList;

/**
 * A word of the name that stands for a structure (its dictionary value, a SMILES with locant
 * labels), or wraps a Structure already built. RevolutionParser also uses it as a parse node: it
 * collects the substituents, suffixes, hydro prefixes and stereo descriptors that are put on the
 * Structure it becomes.
 */
public class StructureToken extends Token {
    private String value;
    /** The structure this token wraps (wrap true) or became. */
    public Structure structure;
    /** The token stands for a Structure made earlier, not for its dictionary value. */
    public boolean wrap;
    public ArrayList<StructureToken> substituents;
    public ArrayList<Suffix> suffixes;
    public ArrayList<Hydro> hydros;
    public LocantList stereos;
    /** Prefix locants that belong to the structure itself, as in "2-propanol". */
    public LocantList locantsBefore = new LocantList();
    /** Where the structure is attached to its parent. */
    public LocantList locantInParent;
    public int multiplicity = 1;
    public boolean isRoot;
    public boolean explicitSingle;
    /**
     * The token this one is a copy of: a copy of a fresh token is its own original, and copies of
     * a copy share its original (see cloneMe).
     */
    public StructureToken cloneOf;
    private boolean spaceSeparated;
    /** The structure of the dictionary value, made on demand to answer questions about it. */
    private Structure probe;

    public StructureToken(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public StructureToken(String name, Structure structure) {
        this.name = name;
        this.structure = structure;
        // A structure without a name gives "" rather than null, so the string tests on value never
        // meet null.
        this.value = structure.getName() == null ? "" : structure.getName();
        wrap = true;
    }

    public StructureToken(Structure structure) {
        this(structure.getName() == null ? "" : structure.getName(), structure);
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
        probe = null;
    }

    @Override
    public String getTypeInString() {
        return "STRUCTURE";
    }

    /**
     * A copy with its own lists. The first copy of a token that is no copy itself is its own
     * original; copies of a copy point to that copy's original.
     */
    public StructureToken cloneMe() {
        // A wrapped token gets a copy of its structure. Substituents and suffixes are copied
        // deeply, while the hydro list is new but holds the same Hydro objects.
        StructureToken res = wrap ? new StructureToken(name, structure.cloneStructure()) : new StructureToken(name, value);
        if (substituents != null) {
            res.substituents = new ArrayList<StructureToken>();
            for (StructureToken s : substituents) {
                res.substituents.add(s.cloneMe());
            }
        }
        if (suffixes != null) {
            res.suffixes = new ArrayList<Suffix>();
            for (Suffix s : suffixes) {
                res.suffixes.add(s.cloneSuffix());
            }
        }
        res.hydros = hydros == null ? null : new ArrayList<Hydro>(hydros);
        res.stereos = stereos == null ? null : stereos.clone();
        res.locantsBefore = locantsBefore.clone();
        res.locantInParent = locantInParent == null ? null : locantInParent.clone();
        res.multiplicity = multiplicity;
        res.explicitSingle = explicitSingle;
        res.spaceSeparated = spaceSeparated;
        // Every copy points to the first token in the chain, never to an intermediate copy.
        res.cloneOf = cloneOf == null ? res : cloneOf;
        return res;
    }

    public boolean getSpaceSeparated() {
        return spaceSeparated;
    }

    public void setSpaceSeparated(boolean spaceSeparated) {
        this.spaceSeparated = spaceSeparated;
    }

    public boolean nameEndsWith(String suffix) {
        return name.endsWith(suffix);
    }

    /** Adds sub as a substituent, at the locant if one is given. */
    public void addSubstituent(Locant locant, StructureToken sub) {
        if (substituents == null) {
            substituents = new ArrayList<StructureToken>();
        }
        // With a null locant the substituent keeps any locantInParent it already had.
        if (locant != null) {
            sub.locantInParent = LocantList.simpleList(locant);
        }
        substituents.add(sub);
    }

    public void addSuffix(Suffix suffix) {
        if (suffixes == null) {
            suffixes = new ArrayList<Suffix>();
        }
        suffixes.add(suffix);
    }

    public Suffix getSuffix(String name) {
        if (suffixes != null) {
            for (Suffix s : suffixes) {
                if (name.equals(s.getName())) {
                    return s;
                }
            }
        }
        return null;
    }

    /** A suffix given in the name, or one that the dictionary value carries. */
    public boolean hasSuffix(String name) {
        if (getSuffix(name) != null) {
            return true;
        }
        Structure p = probe();
        if (p != null) {
            for (Suffix s : p.getSuffixList()) {
                if (name.equals(s.getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void removeSuffix(String name) {
        Suffix s = getSuffix(name);
        if (s != null) {
            suffixes.remove(s);
        }
    }

    public void addHydro(Hydro hydro) {
        if (hydros == null) {
            hydros = new ArrayList<Hydro>();
        }
        hydros.add(hydro);
    }

    /** One hydro prefix of the kind of hydro at each locant. */
    public void addHydros(LocantList locants, Hydro hydro) {
        for (Locant l : locants.getLocantsList()) {
            // Each locant gets its own Hydro and its own SimpleLocant, so no two hydro prefixes
            // share a locant object.
            Hydro h = hydro.cloneToken();
            h.setLocant(new SimpleLocant(l.getValue(), l.getParent()));
            addHydro(h);
        }
    }

    public void addStereo(LocantList stereo) {
        if (stereos == null) {
            stereos = new LocantList();
        }
        stereos.tryAddLocant(stereo);
    }

    /** Takes the locants as the structure's own prefix locants, unless it has some already. */
    public boolean addLocantsBefore(LocantList locants) {
        // Unlike tryAddLocantsBefore, this does not check the count of the locants.
        if (locantsBefore.hasLocant()) {
            return false;
        }
        locantsBefore = locants;
        return true;
    }

    /**
     * Takes the locants as prefix locants only when their number is the number of the
     * structure's suffixes and substituents still without locants; with checkLocants the
     * structure must also have each of them.
     */
    public boolean tryAddLocantsBefore(LocantList locants, boolean checkLocants) {
        // Example: "2,3-butanediol" has one "ol" suffix of multiplicity 2 and no locant, so the
        // count is 2 and the two locants are taken.
        if (locantsBefore.hasLocant() || locants.size() != unlocatedCount()) {
            return false;
        }
        if (checkLocants && !hasLocants(locants)) {
            return false;
        }
        locantsBefore = locants;
        return true;
    }

    public void setLocantBefore(Locant locant) {
        locantsBefore = LocantList.simpleList(locant);
    }

    private int unlocatedCount() {
        int n = 0;
        if (suffixes != null) {
            for (Suffix s : suffixes) {
                if (!s.hasLocant()) {
                    // A suffix counts at least once even when its multiplicity is 0. A substituent
                    // counts once whatever its multiplicity.
                    n += Math.max(1, s.getMultiplicity());
                }
            }
        }
        if (substituents != null) {
            for (StructureToken s : substituents) {
                if (s.locantInParent == null || !s.locantInParent.hasLocant()) {
                    n++;
                }
            }
        }
        return n;
    }

    /** True when the dictionary value gives its own numbering (locant labels). */
    public boolean hasDefaultLocants() {
        return value.contains("|$");
    }

    @Override
    public boolean hasLocant(Locant locant) {
        Structure p = probe();
        return p != null && p.hasLocant(locant);
    }

    public boolean hasLocants(LocantList locants) {
        // A null list asks for nothing, so it passes.
        if (locants == null) {
            return true;
        }
        for (Locant l : locants.getLocantsList()) {
            if (!hasLocant(l)) {
                return false;
            }
        }
        return true;
    }

    public boolean isCyclic() {
        Structure p = probe();
        return p != null && p.isCyclic();
    }

    public boolean isChain() {
        return !wrap && Util.isChain(value);
    }

    /**
     * A chain takes the "ane" ending (meth + ane), and so do a heteroatom chain (trisilane) and a
     * lone atom outside group VIA (silane, phosphane); "oxane" and "thiane" are rings.
     */
    public boolean acceptsAne() {
        // && binds tighter than ||, which gives three alternatives. A lone "S" or "[OH2]" is a
        // hetero atom but matches the pattern, so it gets no "ane".
        return isChain() || wrap && structure instanceof HeteroChain
                || !wrap && Util.heteroAtom(value) && !value.matches("\\[?(O|S|Se|Te|Po)(H2)?]?");
    }

    /** A single atom, as "oxy" or "sulf". */
    public boolean isMonoAtomic() {
        return !wrap && Util.atomCount(Util.basicSmiles(value)) == 1;
    }

    /**
     * True when a substituent needs a locant to be placed: chains of three or more atoms, and
     * rings that carry a "yl" suffix, substituents or a suffix other than "ene".
     */
    public boolean needsLocant() {
        if (isChain()) {
            // Methyl and ethyl need no locant; propyl and longer chains do.
            return Util.atomCount(Util.basicSmiles(value)) > 2;
        }
        if (isCyclic()) {
            // One "ene" suffix alone does not call for a locant on a ring; any other suffix, or
            // more than one, does.
            return hasSuffix("yl") || substituents != null || (suffixes != null && suffixes.size() > 1)
                    || (suffixes != null && getSuffix("ene") == null);
        }
        return false;
    }

    public boolean isAcid() {
        if (name.contains("acid")) {
            return true;
        }
        if (suffixes != null) {
            for (Suffix s : suffixes) {
                if (s.getType() == Suffix.ACID) {
                    return true;
                }
            }
        }
        return Util.isAcid(probe());
    }

    /** An acid, or its anion ("acetate"), that an alcohol part can make an ester of. */
    public boolean isEsterParent() {
        if (isAcid() || name.endsWith("ate") || name.endsWith("ite")) {
            return true;
        }
        if (suffixes != null) {
            for (Suffix s : suffixes) {
                if (s.getType() == Suffix.ACETATE) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A metal or cation, or a structure with a salt ending: a salt part, not an ester part. */
    public boolean isSalt() {
        if (suffixes != null) {
            for (Suffix s : suffixes) {
                if (s instanceof SaltEnding || s.getType() == Suffix.SALT) {
                    return true;
                }
            }
        }
        // A wrapped token is a salt only through its suffixes. Its value is just the structure's
        // name, not a SMILES.
        if (wrap) {
            return false;
        }
        String smiles = Util.basicSmiles(value);
        if (smiles.contains("+")) {
            return true;
        }
        Molecule m = probeMolecule();
        return m != null && m.getAtomCount() == 1 && PeriodicSystem.isMetal(m.getAtom(0).getAtno());
    }

    /** The first atom carries hydrogen, so a prefix on the structure substitutes it. */
    public boolean firstAtomSubstituable() {
        Molecule m = probeMolecule();
        return m != null && m.getAtomCount() > 0 && m.getAtom(0).getImplicitHcount() > 0;
    }

    /**
     * Replaces the last oxygen of the value by the given atom ("thio" acids).
     *
     * @return false when the value has no oxygen
     */
    public boolean replaceLastO(String atom) {
        int i = value.lastIndexOf('O');
        // A wrapped token is refused too, since its value is a name, not a SMILES.
        if (i < 0 || wrap) {
            return false;
        }
        String symbol = Util.basicSmiles(atom).replace("|", "");
        setValue(value.substring(0, i) + symbol + value.substring(i + 1));
        return true;
    }

    /** The structure of the dictionary value with the suffixes given so far. */
    private Structure probe() {
        // A wrapped token answers with its own structure, not a copy, and its suffix list is not
        // added.
        if (wrap) {
            return structure;
        }
        if (probe == null) {
            try {
                // The HeteroAtom branch is taken only when the one "|" is the last character. For
                // "" both indexOf and length-1 are -1, so the length test keeps substring off an
                // empty value.
                probe = value.indexOf('|') == value.length() - 1 && value.length() > 0
                        ? new HeteroAtom(value.substring(0, value.length() - 1))
                        : new SimpleStructure(value, name);
            } catch (RuntimeException e) {
                // A failed build leaves probe null, so it is tried again on the next call.
                return null;
            }
        }
        if (suffixes == null) {
            return probe;
        }
        // The suffixes go on a copy so the cached probe stays the bare dictionary structure.
        Structure res = probe.cloneStructure();
        for (Suffix s : suffixes) {
            res.addSuffix(s.cloneSuffix());
        }
        return res;
    }

    private Molecule probeMolecule() {
        Structure p = probe();
        if (p == null) {
            return null;
        }
        try {
            // The molecule is taken from a copy, so neither the cached probe nor a wrapped
            // structure is handed to getMolecule.
            return p.cloneStructure().getMolecule();
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
