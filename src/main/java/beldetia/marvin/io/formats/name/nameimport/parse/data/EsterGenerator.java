package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;

import java.util.ArrayList;

/**
 * 
 *         This class decides whether a structure contains one or more acid
 *         groups and creates the Ester group if the structure contains a base
 *         compound.
 * 
 */
public class EsterGenerator {

    /** determines whether a structure should make Ester upon molecule construction */
    public static boolean isEster(Structure ester) {
        // The acid test for template 2 is separate from the ester-name test used for template 1.
        boolean valid = canBeEster(ester);
        boolean t1 = valid && fitsForTemplate1(ester);
        valid = Util.isAcid(ester);
        boolean t2 = valid && fitsForTemplate2(ester);
        return t1 || t2;
    }

    /**
     * structures that are providing ester groups:<br>
     * ester(acid, base, [suffixes])<br>
     * base-acid group1<br>
     * base-acid group2, group3<br>
     * base group1, group2, acid
     */
    private static boolean fitsForTemplate1(Structure ester) {
        // The substituent count selects the pattern: 2 means ester(acid, base), 1 means a
        // space-separated acid somewhere below, and more means the last substituent is the acid.
        if (ester.substituentCount() == 2) {
            // test1: case: 'ester(acid, base)'
            if (Util.isAcid(ester.getSubstituent(1))) {
                return true;
            }
        } else if (ester.substituentCount() == 1) {
            // test2: case: 'base group1, group2, ... acid'
            if (findAcidGroup(ester) != null) { // has at least one acid
                return true;
            }
        } else if (ester.substituentCount() > 0) {
            // test3: case: 'base-acid group1 | ...'
            if (Util.isAcid(ester.getSubstituent(ester.substituentCount() - 1))) {
                return true;
            }
        }
        return false;
    }

    /**
     * checks whether the structure or one of its substituents is an ester structure
     */
    private static boolean fitsForTemplate2(Structure acid) {
        boolean isEster = canBeEster(acid);
        int i = 0;
        // Non-short-circuit operators; the loop stops at the first substituent named "ester".
        while (!isEster & i < acid.substituentCount()) {
            isEster |= canBeEster(acid.getSubstituent(i));
            i++;
        }
        return isEster;
    }

    /** finds the acid group that separated by space otherwise null */
    private static Structure findAcidGroup(Structure ester) {
        for (int i = 0; i < ester.substituentCount(); i++) {
            Structure s;
            if ((s = ester.getSubstituent(i)).isSpaceSeparated() && Util.isAcid(s)) {
                return s;
            }
            // The search goes depth-first, so a nested acid is found before the later siblings are
            // checked.
            if ((s = findAcidGroup(s)) != null) {
                return s;
            }
        }
        return null;
    }

    /** creates ester group for template1 or template2 type structures */
    public static Ester createEster(Structure ester) {
        Ester esterGroup = null;
        if (canBeEster(ester) && fitsForTemplate1(ester)) {
            esterGroup = createEster1(ester);
        } else if (fitsForTemplate2(ester)) {
            esterGroup = createEster2(ester);
        }
        // An implicit poly-acid with a base that is not explicitly single is turned into the
        // multi-ester form, with a clone of the base in the list.
        checkImplicitPolyAcid(esterGroup);
        return esterGroup;
    }

    private static void checkImplicitPolyAcid(Ester ester) {
        if (ester != null && Util.isImplicitPolyAcid(ester.acid)
                && ester.basic != null && !ester.basic.isExplicitSingle()) {
            ester.basics.add(ester.basic.cloneStructure());
            ester.basic = null;
        }
    }

    private static Ester createEster1(Structure ester) {
        // test1
        int subscount = ester.substituentCount();
        if (subscount > 2) { // case: base-acid group1, group2
            Structure acid = ester.getSubstituent(subscount - 1);
            ArrayList<Structure> basics = new ArrayList<Structure>();
            for (int i = 0; i < subscount - 1; i++) {
                basics.add(ester.getSubstituent(i));
            }
            Ester newEster = new Ester(acid, basics);
            newEster.addSuffix(ester.getSuffixList());
            return newEster;
        }
        // test2
        if (ester.substituentCount() == 1) {
            Structure s = findAcidGroup(ester);
            // The acid is moved from its nested parent onto the ester, so the substituent count
            // becomes 2, or 1 if none were there.
            s.parent.removeSubstituent(s);
            ester.addSubstituent(s);
        }
        Structure basic = null, acid = null;
        if (ester.substituentCount() == 1) {
            // With no explicit base, an R-group placeholder stands in for it.
            basic = new SimpleStructure("[*] |$_R1$|", "RGroup");
            acid = ester.getSubstituent(0);
        } else { // test1 and subscount = 2; basic = 0. substituent; acid = 1. substituent
            basic = ester.getSubstituent(0);
            acid = ester.getSubstituent(1);
        }
        Suffix radical = getRadical(basic);
        if (radical != null) {
            Locant l;
            // The radical's locant moves to the acid, so the ester bond is made at that base atom.
            if (radical.getLocant() != null && (l = radical.getLocant().getLocant(0)) != null) {
                acid.addLocant(l);
                radical.setLocant((LocantList) null);
            }
            // the radical suffix of the base is replaced by the ester bond
            basic.removeSuffix(radical);
        }
        Ester newEster = new Ester(acid, basic);
        newEster.addSuffix(ester.getSuffixList());
        return newEster;
    }

    private static Ester createEster2(Structure acid) {
        // Returns null when the acid has no substituents, so there is no ester part to split off.
        if (acid.substituentCount() == 0) return null;
        Structure ester = null;
        if (canBeEster(acid)) {
            ester = acid;
            for (int i = 0; i < ester.suffixCount(); i++) {
                // A type-0 suffix of the ester structure becomes the acid itself, replacing the
                // passed-in acid.
                if (ester.getSuffix(i).getType() == Suffix.ACID) {
                    String value = ester.getSuffix(i).getValue();
                    String name = ester.getSuffix(i).getName();
                    ester.removeSuffix(i);
                    acid = new SimpleStructure(value, name);
                }
            }
        } else {
            for (int i = 0; i < acid.substituentCount(); i++) {
                if (ester == null && canBeEster(acid.getSubstituent(i))) {
                    ester = acid.getSubstituent(i);
                    acid.removeSubstituent(i);
                    // The index steps back after each removal so no substituent is skipped;
                    // substituents after the ester move onto it.
                    i--;
                } else if (ester != null) {
                    ester.addSubstituent(acid.getSubstituent(i));
                    acid.removeSubstituent(i);
                    i--;
                }
            }
        }
        ester.addSubstituent(acid);
        return createEster1(ester);
    }

    private static boolean canBeEster(Structure struc) {
        return struc instanceof SimpleStructure && struc.getName().equals("ester");
    }

    private static Suffix getRadical(Structure struc) {
        Suffix s;
        for (int i = 0; i < struc.suffixCount(); i++) {
            if ((s = struc.getSuffix(i)).type == 2) {
                if (struc instanceof TertChain) {
                    // Tert chains get locant 2 on the radical so the ester bond goes to atom 2.
                    s.addLocant(new SimpleLocant(2, 0));
                }
                return s;
            }
        }
        return null;
    }
}
