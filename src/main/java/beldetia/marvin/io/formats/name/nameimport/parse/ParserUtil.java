/*
 * Static helpers used by the name parser to classify structures and token sequences and to
 * rearrange parsed structure trees. Most of them are read-only predicates. They look at a
 * Structure's name, its SMILES value and its suffix list, or they look at the tokens around a
 * given index of the lexer's token list. The token scanners walk backwards from that index and
 * return either an index or a count of preceding tokens, with -1 when nothing matches. A few
 * methods change the tree: replaceHydrogen, addLocantsToMultiRoot and its locant redistribution.
 * They change the Structure objects passed in, in place.
 */
package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.common.util.IntVector;
import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.BracketToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.EndingToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Hydro;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Separator;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SpecialGroup;
import beldetia.marvin.io.formats.name.nameimport.lex.data.StereoNumber;
import beldetia.marvin.io.formats.name.nameimport.lex.data.StructureToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Amine;
import beldetia.marvin.io.formats.name.nameimport.parse.data.HantzschWidmanSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.HeteroAtom;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SaltEnding;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SimpleStructure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Suffix;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SuffixFactory;
import beldetia.struc.MolAtom;

import java.util.ArrayList;
import java.util.HashSet;

public class ParserUtil {

    public static final String HantschWidmanEnding = "[HWE]";


    /**
     * True when struc is a SimpleStructure whose SMILES has exactly one atom, or whose name is in
     * exceptions. Its parent must also be absent or hold exactly one substituent. A null or
     * non-simple structure gives false.
     */
    static boolean isMonoAtomicChain(Structure struc, HashSet<String> exceptions) {
        if (struc == null) {
            return false;
        }
        if (!(struc instanceof SimpleStructure)) {
            return false;
        }

        SimpleStructure ss = ((SimpleStructure) struc);
        boolean one_atom = Util.atomCount(ss.getValue()) == 1;

        boolean is_ex = exceptions.contains(ss.getName());

        boolean check_parent =
                (ss.getParent() == null) || (ss.getParent().substituentCount() == 1);

        return (one_atom || is_ex) && check_parent;
    }


    /**
     * Works depth-first and changes the tree in place. Each child is processed before it is
     * compared with its left sibling, so a "[H+]" found deep in the tree is moved first. A
     * structure whose value has '-' after its first character is left untouched, along with its
     * whole subtree.
     */
    static void replaceHydrogen(Structure root) {
        if ((root instanceof SimpleStructure) && ((SimpleStructure) root).getValue().indexOf("-") > 0) { //neutral hydrogen
            return;
        }
        for (int i = 0; i < root.substituentCount(); i++) {
            replaceHydrogen(root.getSubstituent(i));

            SimpleStructure s = (root.getSubstituent(i) instanceof SimpleStructure) ? (SimpleStructure) root.getSubstituent(i) : null;
            SimpleStructure sbefore = ((i > 0) && (root.getSubstituent(i - 1) instanceof SimpleStructure))
                    ? (SimpleStructure) root.getSubstituent(i - 1) : null;

            // A "[H+]" child is re-parented under its preceding sibling only when that sibling's
            // value holds '-' past position 0. The child is added there before it is removed from
            // root, so the reference held in s stays valid.
            if ((s != null) && s.getValue().equals("[H+]") && ((sbefore != null) && (sbefore.getValue().indexOf("-") > 0))) {//hydrogen ion OH-H+ ->O
                sbefore.addSubstituent(s);
                root.removeSubstituent(i);
                // Removal shifts later siblings left, so the index is stepped back. The element
                // that moved into slot i is then visited on the next pass instead of being
                // skipped.
                i--;
            }
        }
    }

    /**
     * Returns the index of the first suffix that is an ACID with a radical count above zero, or a
     * SaltEnding whose atom is "S". Returns -1 when there is none.
     */
    static int getBaseSuffixIndex(Structure struc) {
        ArrayList<Suffix> list = struc.getSuffixList();
        for (int i = 0; i < list.size(); i++) {
            if ((list.get(i).getType() == Suffix.ACID) && (list.get(i).getRadical() > 0)) {
                return i;
            }
            if ((list.get(i) instanceof SaltEnding) && ((SaltEnding) list.get(i)).getAtom().equals("S")) {
                return i;
            }
        }
        return -1;
    }

    static boolean isAmide(Structure struc) {
        return isAmide(struc, true);
    }

    /**
     * An Amine instance always counts. For a SimpleStructure the name is tested for
     * amid/imid/amin/imin/hydrazid fragments, and a ring in its SMILES vetoes that match. AMINE or
     * AMIDE suffixes are also accepted when withSuffixes is set. A null structure gives false in
     * both modes.
     */
    public static boolean isAmide(Structure struc, boolean withSuffixes) {
        if (struc instanceof Amine) {
            return true;
        }

        boolean amide = false;
        if (struc instanceof SimpleStructure) {
            String name = struc.getName();
            amide = (name.indexOf("amid") > -1) || name.startsWith("imid") || (name.indexOf("amin") > -1) || (name.indexOf("imin") > -1) || (name.indexOf("hydrazid") > -1);
            amide = amide & !containsRing((SimpleStructure) struc);
        } else if (!withSuffixes || (struc == null)) {
            return false;
        }
        // The name match from the SimpleStructure branch is carried into the suffix check, so a
        // simple structure can qualify either by name or by its suffixes.
        return withSuffixes ? amide || hasAmideSuffix(struc) : amide;
    }

    private static boolean hasAmideSuffix(Structure struc) {
        for (int i = 0; i < struc.suffixCount(); i++) {
            Suffix suf = struc.getSuffix(i);
            if ((suf.getType() == Suffix.AMINE) || (suf.getType() == Suffix.AMIDE)) {
                return true;
            }
        }
        return false;
    }

    static boolean isBenzAmide(Structure struc) {
        if (struc instanceof SimpleStructure) {
            return struc.getName().indexOf("benzamid") > -1;
        }
        return false;
    }


    /**
     * Treats any '1' in the SMILES value as a ring-closure digit, with two exceptions. A '1' is
     * skipped when the first ":1" occurrence sits right before it. It is also skipped when it lies
     * after the start of a "|$" extension. For example, "C1CC1" finds '1' at index 1, there is no
     * ":1" and no "|$", so the result is true.
     */
    private static boolean containsRing(SimpleStructure struc) {
        String smi = struc.getValue();
        int index = smi.indexOf('1', 0);

        while ((index > -1) && (index < smi.length())) {
            if ((index > -1) && (smi.indexOf(":1") != (index - 1))) {
                if ((smi.indexOf("|$") > 0) && (smi.indexOf("|$") < index)) {
                    index = smi.indexOf('1', index + 1);
                    continue;
                }
                return true;
            }
            index = smi.indexOf('1', index + 1);
        }
        return false;
    }

    /**
     * Returns whether a radical can be added to s in Locant l position
     * @param s
     * @param l
     */
    static boolean canHasRadical(Structure s, Locant l) {
        // A radical is allowed only on an existing locant. After that, a connection point always
        // allows it. Next, a structure with no radical allows it only if it has no suffixes. A
        // radical suffix allows it only when that suffix carries no locant. The 99 marker from
        // getRadical falls through to false.
        if (!s.hasLocant(l)) {
            return false;
        }
        if (s.hasConnectionPoint()) {
            return true;
        }
        int index;
        if ((index = getRadical(s)) < 0) {
            return s.suffixCount() == 0;
        } else if ((index > -1) && (index < 99)) {
            Suffix suf = s.getSuffix(index);
            if (!suf.hasLocant()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index of actual radical in Structure
     * @param s
     */
    static int getRadical(Structure s) {
        // Returns 99 as a marker for a SimpleStructure whose name ends in "o". Otherwise it
        // returns the index of the first suffix whose value contains '|', or -1.
        if (s == null) {
            return -1;
        }
        if ((s instanceof SimpleStructure) && s.getName().endsWith("o")) {
            return 99;
        }
        for (int i = 0; i < s.suffixCount(); i++) {
            if (s.getSuffix(i).getValue().indexOf("|") > -1) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Checks whether a Structure can have stereo numbering
     * @param struc
     * @param locants of the structure
     */
    static boolean canBeStereo(Structure struc, LocantList locants) {
        // For a simple structure, every locant must be no larger than its atom count. With 6
        // atoms, a locant 7 gives false. An empty locant list passes, except that the name "oxy"
        // is always rejected. Any other kind of structure passes unless it is a HeteroAtom.
        if (struc instanceof SimpleStructure) {
            SimpleStructure ss = (SimpleStructure) struc;
            int atomcount = ss.getAtomCount();
            for (int i = 0; i < locants.size(); i++) {
                if (locants.getLocant(i).getValue() > atomcount) {
                    return false;
                }
            }
            return !ss.getName().equals("oxy");
        } else {
            return !(struc instanceof HeteroAtom);
        }
    }


    /**
     * Plain substring and suffix tests on the name; nothing beyond the string is examined.
     */
    static boolean suffixCanBeParent(String name) {
        return name.endsWith("acid") || (name.indexOf("amin") > -1) ||
                (name.indexOf("imin") > -1) || (name.indexOf("imid") > -1) ||
                (name.indexOf("amid") > -1) || name.endsWith("nitrile") ||
                name.endsWith("ate") || name.endsWith("aldehyde") || name.endsWith("peroxol");
    }


    /**
     * Scans left from index-1 for a FUSED_LOCANTS list and gives up at the first DASH separator.
     * The loop stops at i > 0, so token 0 is never examined.
     */
    static int getFusedLocantIndex(ArrayList<Token> tokenList, int index) {
        for (int i = index - 1; i > 0; i--) {
            Token token = tokenList.get(i);
            if ((token instanceof LocantList) && (token.getType() == LocantList.FUSED_LOCANTS)) {
                return i;
            }
            if (token instanceof Separator && token.getType() == Separator.DASH) {
                return -1;
            }
        }
        return -1;
    }


    /**
     * Scans left and stops at the first boundary token. A bracket counts as a boundary; if it is a
     * numbering bracket, the index just before it is returned. A separator counts unless a
     * LocantList precedes it. So does any token whose name contains "yl", and any Hydro token.
     */
    static int getDashOrBracerIndex(ArrayList<Token> tokenList, int index) {
        for (int i = index - 1; i > -1; i--) {
            Token token = tokenList.get(i);
            Token pretoken = (i > 0) ? tokenList.get(i - 1) : null;

            if (token instanceof BracketToken) {
                if (Util.isNumbering(token)) {
                    return i - 1;
                } else {
                    return i;
                }
            }
            if (token instanceof Separator) {
                if (!(pretoken instanceof LocantList)) {
                    return i;
                }
            }
            if ((token.getName().indexOf("yl") > -1) || (token instanceof Hydro)) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Matches the marker text "DoubleBond" only when it appears after the first character of the
     * token value. A negative index or a non-structure token gives false.
     */
    static boolean isRingSystemWithdoubleBond(ArrayList<Token> tokenlist, int index) {
        if ((index >= 0) && tokenlist.get(index) instanceof StructureToken) {
            Token token = (StructureToken) tokenlist.get(index);
            if (token.getValue().indexOf("DoubleBond") > 0) {
                return true;
            }
            return false;
        }
        return false;
    }


    /**
     * An index outside the list, or a token that is not a StructureToken, gives false instead of
     * throwing.
     */
    static boolean isStructureNamedAs(ArrayList<Token> tokenlist, int index, String name) {
        Token token = ((index > -1) && (index < tokenlist.size())) ? tokenlist.get(index) : null;
        if (!(token instanceof StructureToken)) {
            return false;
        }
        return token.getName().indexOf(name) > -1;
    }


    static boolean isRingSystemWithHeteroAtom(ArrayList<Token> tokenlist, int index) {
        if ((index >= 0) && tokenlist.get(index) instanceof StructureToken) {
            Token token = (StructureToken) tokenlist.get(index);
            if (token.getValue().indexOf("AtomsToReplace") > 0) {
                return true;
            }
            return false;
        }
        return false;
    }


    static boolean isRingSystemWithSubstituent(ArrayList<Token> tokenlist, int index) {
        if ((index >= 0) && tokenlist.get(index) instanceof StructureToken) {
            Token token = (StructureToken) tokenlist.get(index);
            if (token.getValue().indexOf("Substituent") > 0) {
                return true;
            }
            return false;
        }
        return false;
    }


    /**
     * Needs a non-"an" heteroatom StructureToken at index, followed by a Hantzsch-Widman suffix;
     * an "ane" suffix also requires a VIA atom. The result r counts the preceding tokens of the
     * system, so it starts at index - r. For example, tokens [LocantList, "-", het, het, het] with
     * index 4 stop the walk at the separator with len 3. Adding the locant list and the dash gives
     * len 5, so 4 is returned.
     */
    static int isHantzschWidmanSystem(ArrayList<Token> tokenList, int index) {
        if (index < 0) {
            return -1;
        }
        boolean base = (tokenList.get(index) instanceof StructureToken) && Util.heteroAtom(tokenList.get(index).getValue()) && !tokenList.get(index).getName().endsWith("an");
        boolean suffix = ((index < (tokenList.size() - 1)) && (tokenList.get(index + 1) instanceof EndingToken)) && HantzschWidmanSystem.isHantzschWidmanSuffix((EndingToken) tokenList.get(index + 1));
        if (base && suffix) {
            suffix = !((EndingToken) tokenList.get(index + 1)).equalsName("ane") || isVIAAtom(tokenList.get(index).getValue());
        }
        if (base && suffix) { //found sequence
            int len = 0;
            Token t = tokenList.get(index);
            // Walks left over heteroatom tokens and numbers whose type is not 2. t starts at the
            // base token itself, so len is at least 1 when that base also passes heteroAtom.
            while (((index - len) > -1) && (heteroAtom(t) || ((t instanceof beldetia.marvin.io.formats.name.nameimport.lex.data.Number) && (t.getType() != 2)))) {//move back
                len++;
                if ((index - len) > -1) {
                    t = tokenList.get(index - len);
                }
            }
            // A bracket just before the run is converted to numbering. It is counted only when
            // that numbering exists and its first locant is not a StereoNumber.
            if (((index - len) > -1) && (t instanceof BracketToken)) { //_. bracket
                t = ((BracketToken) t).toNumbering();
                if (t != null && !(((LocantList) t).getLocant(0) instanceof StereoNumber)) {
                    len++;
                }
            } else if (((index - len) > 0)  && (t instanceof Separator)) { //_., or _-
                t = tokenList.get(index - len - 1);
                if (t instanceof LocantList && !(((LocantList) t).getLocant(0) instanceof StereoNumber)) {
                    len += 2;
                }
            }
            return len - 1;
        }
        return -1;
    }

    /**
     * Common substituent prefixes such as "chloro" or "hydroxy" are rejected by name first. A
     * trailing '|' radical mark is stripped from the value before the heteroatom test.
     */
    static boolean heteroAtom(Token t) {
        if (!(t instanceof StructureToken)) {
            return false;
        }
        HashSet<String> exceptions = new HashSet<String>();
        exceptions.add("amino");
        exceptions.add("iodo");
        exceptions.add("bromo");
        exceptions.add("oxy");
        exceptions.add("hydroxy");
        exceptions.add("mercapto");
        exceptions.add("chloro");
        if (exceptions.contains(t.getName())) {
            return false;
        }

        String value = t.getValue();
        if (value.endsWith("|")) {
            value = value.substring(0, value.length() - 1);
        }
        return Util.heteroAtom(value);
    }

    /**
     * Returns how many tokens before index belong to a benzo-fused component, or -1. It walks left
     * over heteroatom and non-type-2 number tokens until it meets a benzo token. heteroAtomCount
     * counts the tokens visited; a preceding locant list must have at least that many locants to
     * be included. Otherwise a numbering bracket just before is included instead.
     */
    static int isBenzoFusedComponent(ArrayList<Token> tokenList, int index) {
        if (index > 0 && canBeBenzoFusedRing(tokenList, index)) {
            int len = -1;
            int heteroAtomCount = 1;
            boolean bo = false;
            int i = index - 1;
            Token token = tokenList.get(i);
            while (i > -1 && (bo || i == index - 1) && !IUPACParser.isBenzo(token.getName())) { //heteroAtom or numbers in ene
                bo = (token instanceof StructureToken) && Util.heteroAtom(token.getValue()) ||
                        (token instanceof beldetia.marvin.io.formats.name.nameimport.lex.data.Number) && (token.getType() != 2);
                // Guards the read of tokenList.get(i) below when the scan reaches the start of the
                // list.
                if (--i < 0) {
                    break;
                }
                token = tokenList.get(i);
                heteroAtomCount++;
            }
            bo = (bo && i > -1 || (i == index - 1 && i > -1 && IUPACParser.isBenzo(token.getName()) && //just benzo without other heteroring, should not contain 2, eg.: 2H-
                    (index == tokenList.size() - 1 || ! (tokenList.get(index + 1) instanceof SpecialGroup)))); //should not be: naphtho[]benzo

            if (bo && i > 1 && (tokenList.get(i - 2) instanceof LocantList) && (((LocantList) tokenList.get(i - 2)).size() >= heteroAtomCount)) {
                i -= 2;
            } else {
                if (bo && i > 0 && (token = tokenList.get(i - 1)) instanceof BracketToken && ((BracketToken) token).toNumbering() != null) {
                    i--;
                }
            }
            if (bo) {
                len = index - i;
            }

            return len;
        }
        return -1;
    }


    /**
     * Both index and index+1 must be inside the list, and index must be above 0. The ending can
     * qualify either by its name or because it is itself a heteroatom "ol"/"ole" token. The base
     * token must carry a heteroatom value and must not be "oxy".
     */
    static boolean canBeBenzoFusedRing(ArrayList<Token> tokenList, int index) { //checks for ine, ole, epine, yl, ol endings
        Token basic = ((index > 0) && (index < tokenList.size())) ? tokenList.get(index) : null;
        Token ending = ((index > 0) && (index < (tokenList.size() - 1))) ? tokenList.get(index + 1) : null;

        if ((basic instanceof StructureToken) && (ending instanceof EndingToken)) {
            String name = ending.getName();
            boolean hasEnding = IUPACParser.isIne(name) || IUPACParser.isOle(name) ||
                    IUPACParser.isEpine(name) || IUPACParser.isYl(name);

            Token t = tokenList.get(index + 1);
            boolean hasIncludedEnding = ((index < tokenList.size() - 1) && ((t.getName().endsWith("ol") || t.getName().endsWith("ole")) && Util.heteroAtom(t.getValue())));
            return Util.heteroAtom(basic.getValue()) && !basic.getName().equals("oxy") && (hasEnding || hasIncludedEnding);
        }
        return false;
    }


    /**
     * Returns how many tokens before index form the pheno prefix. It is 1 for a phenox/phenars
     * token directly before. It is 2 for "pheno" followed by a non-type-2 number or a heteroatom.
     * Otherwise it is -1.
     */
    static int isPhenoIneComponent(ArrayList<Token> tokenList, int index) {//checks for pheno... ine components
        if (index <= 0) {
            return -1;
        }

        boolean b = (Util.heteroAtom(tokenList.get(index).getValue()) && (index < (tokenList.size() - 1)) && IUPACParser.isIne(tokenList.get(index + 1).getName()))
                || tokenList.get(index).getName().endsWith("ine") || tokenList.get(index).getName().endsWith("in");
        boolean b1 = ((index > 0) && b && (IUPACParser.isPhenox(tokenList.get(index - 1).getName()) || IUPACParser.isPhenArs(tokenList.get(index - 1).getName())));
        boolean b2 = ((index > 1) && b && !b1 && (tokenList.get(index - 1) instanceof beldetia.marvin.io.formats.name.nameimport.lex.data.Number) && (tokenList.get(index - 1).getType() != 2) &&
                tokenList.get(index - 2).getName().equalsIgnoreCase("pheno"));
        boolean b3 = ((index > 1) && b && !b1 && !b2 && Util.heteroAtom(tokenList.get(index - 1).getValue()) && tokenList.get(index - 2).getName().equalsIgnoreCase("pheno"));
        int len = -1;
        if (b1) {
            len = 1;
        }
        if (b2 || b3) {
            len = 2;
        }
        return len;

    }


    /**
     * For example, ending "ine" matches "amin" through its shortened form "in". The ending must be
     * at least one character long, or substring throws.
     */
    static boolean endingFits(String ending, String name) { //also accepts the ending without its last letter
        return name.endsWith(ending) || name.endsWith(ending.substring(0, ending.length() - 1));
    }


    static boolean isHeteroEnding(Token token) {
        if (!(token instanceof EndingToken)) {
            return false;
        }
        EndingToken ending = (EndingToken) token;
        // "ane" counts as a hetero ending even though it can be a Hantzsch-Widman suffix. Every
        // other ending counts only when it is not a Hantzsch-Widman suffix.
        return ending.equalsName("ane") || !HantzschWidmanSystem.isHantzschWidmanSuffix(ending);
    }

    static boolean isHeteroChainAtom(Token token) {
        return (token instanceof StructureToken) && (token.getValue() != null) && Util.heteroAtom(token.getValue()) && canBeHeteroChainAtom(token.getName());
    }


    /**
     * Rejects names by fixed prefixes, by the ending "a" or "oxy", and by any occurrence of
     * "amin". Anything else is accepted.
     */
    static boolean canBeHeteroChainAtom(String name) {
        return !(name.endsWith("oxy") || name.endsWith("a") || (name.indexOf("amin") > -1) || name.startsWith("oxidan") ||
                name.startsWith("plumb") || name.startsWith("oxido") || name.startsWith("chlor") || name.startsWith("astat") ||
                name.startsWith("fluor") || name.startsWith("bromo") || name.startsWith("mangan") || name.startsWith("nickel"));
    }


    /**
     * Accepts a one-atom SMILES containing O, S, Se, Te or Po, but not one containing any of the
     * listed S-initial symbols. For example, "[Se]" passes, while "[Sn]" matches S but is excluded
     * by the second pattern.
     */
    static boolean isVIAAtom(String smiles) {
        return (Util.atomCount(smiles) == 1) && smiles.matches("^.*(O|S|Se|Te|Po).*$") && !smiles.matches("^.*(Si|Sm|Sb|Sc|Sr|Sn|Sg).*$");
    }


    /**
     * Changes root and the structures of multiParentSuffixes in place. Nothing happens when root
     * has no locants in its parent or the list is empty.
     */
    static void addLocantsToMultiRoot(Structure root, ArrayList<Suffix> multiParentSuffixes) {
        int locantcount = root.hasLocant() ? root.getLocantInParent().size() : 0;
        if ((locantcount == 0) || multiParentSuffixes.isEmpty()) {
            return;
        }

        // The locants are moved only if there are at least as many multiparents as locants. The
        // i-th locant becomes a "yl" radical suffix on the i-th multiparent. Its parent is reset
        // to 0, and root's own locant list is cleared afterwards.
        if (locantcount > 1 && multiParentSuffixes.size() >= locantcount) { //locants of root become radicals of the multiparents
            for (int i = 0; i < locantcount; i++) {
                Locant l = root.getLocantInParent().getLocant(i);
                l.setParent(0);
                Suffix radical = SuffixFactory.createSuffix("|", "yl", l, 1, Suffix.RADICAL);
                multiParentSuffixes.get(i).getStructure().addSuffix(radical);
            }
            root.setLocantInParent((LocantList) null);
        }
        //one ending or locant left on root

        Suffix s = root.getSuffix(0);
        if (s == null) {
            return;
        }

        ArrayList<Structure> multiParents = new ArrayList<Structure>();
        //if suffix locant, then suffix parent should be added as multiparent and not itself
        boolean directParent = multiParentSuffixes.get(0).getStructure().getParent() == root;
        for (int i = 0; i < multiParentSuffixes.size(); i++) {
            Structure suffix = multiParentSuffixes.get(i).getStructure();
            multiParents.add((directParent) ? suffix : suffix.getParent());
        }

        if (s.getType() == Suffix.RADICAL || s.getName().equals("ylen")) { //eg: oxazole-3,5-diyl
            if (s.hasLocant()) {
                for (int i = 0; i < multiParents.size(); i++) {
                    // Locants are dealt out round-robin. With locants 3,5 and four multiparents,
                    // they receive 3,5,3,5.
                    int index = i % s.getLocant().size();
                    Locant l = s.getLocant().getLocant(index);
                    if (!root.hasLocant(l)) {
                        l.setParent(0);
                    }
                    multiParents.get(i).setLocantInParent(l);
                    if (directParent) {
                        multiParentSuffixes.get(i).setLocant(l);
                    }
                }
            }
            // The radical or "ylen" suffix is removed from root even when it had no locants to
            // distribute.
            root.removeSuffix(s);
        }
    }


    /**
     * Empty-valued NOT_SET suffixes are skipped. The first remaining suffix alone decides the
     * result. It is returned if it is unlocanted and either has the requested multiplicity or is a
     * radical or "ylen" suffix. Otherwise the method returns null without looking at later
     * suffixes.
     */
    static Suffix getFirstSuffixForLigandAddition(Structure struc, int multiplicity) {
        for (int i = 0; i < struc.suffixCount(); i++) {
            Suffix s = struc.getSuffix(i);

            if ((s.getValue().length() <= 0) && (s.getType() == Suffix.NOT_SET)) {
                continue;
            }

            if (!s.hasLocant() && s.getMultiplicity() == multiplicity) {
                return s;
            } else if (!s.hasLocant() && (s.getType() == Suffix.RADICAL || s.getName().startsWith("ylen"))) {
                return s;
            }
            return null;
        }
        return null;
    }


    /**
     * Two structures count as the same when they are both null, when they are equal, or when
     * either is a clone of the other. They also count when both are clones of the same non-null
     * structure.
     */
    static boolean isSameStructure(Structure struc1, Structure struc2) { //compare clones
        if ((struc1 == null) && (struc2 == null)) {
            return true;
        }
        if ((struc1 == null) || (struc2 == null)) {
            return false;
        }
        if (struc1.equals(struc2)) {//check objects
            return true;
        }

        if (struc1.isCloneOf(struc2) || struc2.isCloneOf(struc1)) {
            return true;
        }

        if ((struc1.getCloneOf() == struc2.getCloneOf()) && (struc1.getCloneOf() != null)) {
            return true;
        }

        return false;
    }

    /**
     * Fixed set of twelve atomic numbers; is6CAtom tests membership by MolAtom.getAtno().
     */
    private static final IntVector SixCAtoms;

    static {
		int[] array = new int[] {
                9, 17, 35, 53, // F, Cl, Br, I
                7, 15, 33, 51, // N, P, As, Sb
                13, 31, 49, 81 // Al, Ga, In, Tl
        };
        SixCAtoms = new IntVector(array);
    }

    public static boolean is6CAtom(MolAtom atom) {
        return SixCAtoms.contains(atom.getAtno());
    }

}
