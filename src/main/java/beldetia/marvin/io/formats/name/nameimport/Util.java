/*
 * Static helpers for building molecules from chemical names, in four groups. The SMILES helpers
 * find where an atom's text starts and ends in a SMILES string: by the atom-map suffix ":n]" when
 * one is present, otherwise by counting atom-starting characters from the left.
 * getFirstIndexOfElement calls getLastIndexOfElement for the preceding atom, and getAtom and
 * endOfAtom build on both. Other helpers encode locant strings as ints and classify tokens and
 * structures, and still others add bonds to or inspect a Molecule. The only shared state is
 * constants and a private name array that is only read.
 */
package beldetia.marvin.io.formats.name.nameimport;

import beldetia.marvin.io.formats.name.nameimport.lex.data.BracketToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.EndingToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Separator;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.marvin.io.formats.name.nameimport.parse.data.AcetateGroup;
import beldetia.marvin.io.formats.name.nameimport.parse.data.AminoAcid;
import beldetia.marvin.io.formats.name.nameimport.parse.data.FusedSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.HeteroAtom;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SimpleStructure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Suffix;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SuffixFactory;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class Util {

    /**
     * Finds the matching pair parenthesis
     *
     * @return the index of the matching parenthesis
     */
    public static int findPairOfSeparator(String text, int openingIndex) {
        // The two strings are parallel: a closer's position in endings is the position of its
        // opener in openings, which is how each branch finds the partner character.
        String openings = "([{";
        String endings = ")]}";
        // The counter starts at 1 for the bracket at openingIndex; only brackets of that same kind
        // change it, so other bracket kinds are ignored.
        int counter = 1;
        char separator = text.charAt(openingIndex);

        if (endings.indexOf(separator) > -1) {
            char opening = openings.charAt(endings.indexOf(separator));
            // Scans leftward down to index 0. For "a(b)c" with openingIndex 3, the scan reaches
            // index 1 and returns 1.
            while (counter > 0 && openingIndex > 0) {
                openingIndex--;
                if (text.charAt(openingIndex) == opening) {
                    counter--;
                } else if (text.charAt(openingIndex) == separator) {
                    counter++;
                }
            }

            // The string ran out before nesting returned to zero, so there is no partner.
            if (counter > 0) {
                return -1;
            } else {
                return openingIndex;
            }
        } else if (openings.indexOf(separator) > -1) {
            char ending = endings.charAt(openings.indexOf(separator));

            // Example: "a(b(c)d)" from index 1: '(' at 3 raises the counter to 2, ')' at 5 lowers
            // it to 1, ')' at 7 lowers it to 0, so 7 is returned.
            while (counter > 0 && openingIndex < text.length() - 1) {
                openingIndex++;
                if (text.charAt(openingIndex) == ending) {
                    counter--;
                } else if (text.charAt(openingIndex) == separator) {
                    counter++;
                }
            }

            if (counter > 0) {
                return -1;
            } else {
                return openingIndex;
            }

        } else {
            return -1;
        }
    }

    /**
     * @return the part of the input SMILES string that presents the given atom.
     */
    public static String getAtom(String smiles, int atom_index) {
        int index_of_first = getFirstIndexOfElement(smiles, atom_index);
        int index_of_last = getLastIndexOfElement(smiles, atom_index);
        // The end index from getLastIndexOfElement is inclusive, hence the +1.
        return smiles.substring(index_of_first, index_of_last + 1);
    }

    /**
     *
     * @param atom_index 1:X, 2:Y, ...
     * @return index of the last character that contains X.
     */
    public static int getLastIndexOfElement(String smiles, int atom_index) {
        // Mapped form: an atom written as "[...:n]" is located by its map number instead of by
        // counting.
        int indexofmap = smiles.indexOf(":" + Integer.toString(atom_index) + "]");
        if (indexofmap > -1) {
            // rest begins just after the ']' that closes the mapped atom.
            String rest = smiles.substring(indexofmap + Integer.toString(atom_index).length() + 2);
            int i = 0;
            int bracket_counter = 0;
            // Extends the atom over following text and balanced parenthesised branches, stopping
            // at the next top-level '[' or at a ')' that closes an enclosing branch.
            while (i < rest.length() && !(bracket_counter == 0 && (rest.charAt(i) == '[' || rest.charAt(i) == ')'))) {
                if (rest.charAt(i) == '(') {
                    bracket_counter++;
                }
                if (rest.charAt(i) == ')') {
                    bracket_counter--;
                }
                i++;
            }
            // Index of the ']' plus i gives the last character before the stop. For "[C:1]CC[N:2]"
            // and atom 1, the ']' is at 4, i stops at 2, and 6 (the second 'C') is returned.
            return indexofmap + smiles.substring(indexofmap).indexOf(']') + i;

        }

        char[] chars = smiles.toCharArray();
        // Indices below 1 are treated as the first atom.
        if (atom_index <= 0) {
            atom_index = 1;
        }
        if (atom_index > chars.length) {
            return chars.length;
        }

        int counter = 0;
        int i = -1;
        int bracket_counter = 0;

        // Runs until the start of atom atom_index + 1 has been counted, leaving i on that
        // character, or until the string ends.
        while (counter <= atom_index && i < chars.length - 1) {
            i++;

            if (bracket_counter == 0) {
                // Outside brackets a letter starts an atom if it is uppercase, is 'c', is first,
                // or follows a non-uppercase character, so the 'l' of "Cl" is not counted.
                if (Character.isLetter(chars[i]) && (Character.isUpperCase(chars[i]) || chars[i] == 'c' || (i > 0 && !Character.isUpperCase(chars[i - 1])) || i == 0)) {
                    counter++;
                } else {
                    if (counter == atom_index) {
                        if (chars[i] == '[') {
                            break;
                        }
                    }
                }
            }

            // A top-level '[' counts as one atom; letters inside the brackets are not counted
            // because bracket_counter is then non-zero.
            if (chars[i] == '[') {
                if (bracket_counter == 0) {
                    counter++;
                }
                bracket_counter++;

            }
            if (chars[i] == ']') {
                bracket_counter--;
            }
        }

        // A bond symbol in front of the next atom is left out of the current atom's range.
        if (i > 0 && (chars[i - 1] == '#' || chars[i - 1] == '=')) {
            i--;
        }

        // Example "C=CC", atom 1: the count passes atom 2 at i = 2, the '=' moves i to 1, and 0 is
        // returned. Example "CCl", atom 2: the scan ends at the last index with counter 2, so 2 is
        // returned and the atom covers "Cl".
        if (i == 0 || (i == chars.length - 1 && counter <= atom_index)) {
            return i;
        } else {
            return i - 1;
        }
    }

    /**
     *
     * @param atom_index 1:X, 2:Y, ...
     * @return index of the first character that contains X.
     */
    public static int getFirstIndexOfElement(String smiles, int atom_index) {
        String separators = "()";
        int indexofmap = smiles.indexOf(":" + Integer.toString(atom_index) + "]");

        // The mapped atom begins at the last '[' before its ":n]".
        if (indexofmap > -1) {
            String rest = smiles.substring(0, indexofmap);
            return rest.lastIndexOf("[");
        }
        if (atom_index <= 1) {
            return 0;
        } else {
            // Starts one past the previous atom's end and skips only '(' and ')'. In "CCl" atom 2
            // starts at 1; in "C=CC" atom 2 starts at 1, on the '='.
            int i = getLastIndexOfElement(smiles, atom_index - 1) + 1;

            while (separators.indexOf(smiles.charAt(i)) > -1) {
                i++;
            }
            return i;
        }

    }

    public static int endOfAtom(String smiles, int atom_ind) {
        int start_index = getFirstIndexOfElement(smiles, atom_ind);
        char first_char = smiles.charAt(start_index);

        // A bracket atom ends at its first ']'.
        if (first_char == '[') {
            return start_index + smiles.substring(start_index).indexOf(']');
        }
        if (Character.isUpperCase(first_char)) {
            // Takes in the lowercase letters that follow, such as the "l" in "Cl", up to the end of
            // the string.
            while (start_index < smiles.length() - 1 && (Character.isLowerCase(smiles.charAt(start_index + 1)) || smiles.charAt(start_index + 1) == 'c')) {
                start_index++;
            }
            return start_index;
        }
        // A lowercase atom, as in aromatic SMILES, is a single character.
        if (Character.isLowerCase(first_char)) {
            return start_index;
        }
        // Reached when the start falls on a non-letter, such as the '=' that
        // getFirstIndexOfElement can return.
        return -1;
    }

    public static int atomCount(String fragment) {
        if (fragment.equals("[HWE]")) {
            return 0;
        }
        // A '{' at position 0 leaves the fragment unchanged, because only positive indices cut it.
        if (fragment.indexOf("{") > 0) {
            fragment = fragment.substring(0, fragment.indexOf("{")); //removes Chain{} pattern
        }
        int counter = 0;
        char[] fragment_arr = fragment.toCharArray();
        for (int i = 0; i < fragment_arr.length; i++) {
            // Counts atom-starting letters but skips an 'H' not followed by a lowercase letter,
            // and every 'h'. Example "CH3Cl": the first C counts, H (followed by '3') does not,
            // the second C counts, 'l' does not, giving 2. For "[NH2+]" only N counts.
            if (Character.isLetter(fragment_arr[i]) && (!(fragment_arr[i] == 'H' && !(i < fragment_arr.length - 1 && Character.isLowerCase(fragment_arr[i + 1]))))
                    && (fragment_arr[i] != 'h') && (Character.isUpperCase(fragment_arr[i]) || (fragment_arr[i] == 'c') || (i > 0 && !Character.isUpperCase(fragment_arr[i - 1])) || i == 0)) {
                counter++;
            }
        }
        return counter;
    }

    public static boolean heteroAtom(String element_symbol) {
        // A single non-carbon atom with no chain-end dot, leading bond sign, charge sign or
        // "Radical:" marker. "N" and "Cl" pass; "C", "=O" and "N+" do not.
        return !element_symbol.equals("C") && atomCount(element_symbol) == 1
            && !element_symbol.endsWith(".") && !element_symbol.startsWith("=")
            && !element_symbol.startsWith("#") && element_symbol.indexOf("+") < 0
            && element_symbol.indexOf("-") < 0 && element_symbol.indexOf("Radical:") < 0;
    }

    public static String unMap(String atom) {
        // Returns the text before the first space; a string with no space makes substring throw
        // StringIndexOutOfBoundsException.
        return atom.substring(0, atom.indexOf(" "));
    }

    public static boolean isCharbonChain(String chain) {
        // The empty string is rejected up front; a string of only bond signs becomes empty after
        // stripping and then fails the regex.
        if (chain.equals("")) {
            return false;
        }

        // Bond signs are removed before the test, so "C=CC#C" becomes "CCCC" and returns true.
        chain = chain.replaceAll("=|#","");
        if (chain.matches("^C+$")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isChainEnding(String ending) {
        return ending.equals(".") || ending.equals("=.") || ending.equals("#.") || ending.equals("|.") ||
                ending.equals("|=.") || ending.equals("|#.");
    }


    public static void addSuffix(Structure structure, String ending, String type, int locant) {
        // Builds the token sequence a name would give for "locant-ending", namely locant list, '-'
        // separator, ending token, and passes it to SuffixFactory.
        ArrayList<Token> tokens = new ArrayList<Token>();
        LocantList locants = new LocantList();
        locants.tryAddLocant(new SimpleLocant(locant, 0));
        EndingToken ending_token = new EndingToken(ending, type);
        tokens.add(locants);
        tokens.add(new Separator('-'));
        tokens.add(ending_token);
        structure.addSuffix(SuffixFactory.createSuffix(tokens, 2, -1));
    }

    public static int matchCount(String base_string, String search_keyword) {
        int index = 0;
        // The pass that finds no further match still increments the counter, which the starting
        // value of -1 offsets.
        int counter = -1;
        // The left operand reads the old index before the assignment replaces it, so the loop
        // stops when indexOf returns -1. Each search starts one past the previous match, so
        // overlaps count: "xaaa" with "aa" finds 1, then 2, then -1, and returns 2.
        while (index > -1 && index != (index = base_string.indexOf(search_keyword, index + 1))) {
            counter++;
        }
        return counter;
    }

    public static void addBond(Molecule mol, MolAtom a1, MolAtom a2, int bond_type) {
        // Bonding an atom to itself or adding a second bond between the same pair aborts the
        // build.
        if (a1.equals(a2) || a1.isBoundTo(a2)) {
            throw new NameImportException("Error during building the molecule.");
        }
        // Bit 0x200 is remembered in relative and removed, so the MolBond only receives the
        // remaining type bits.
        boolean relative = (bond_type & 0x200) != 0;
        bond_type &= ~0x200;
        MolBond b = new MolBond(a1, a2, bond_type);
        mol.add(b);
        // Stereo handling runs only when a bit of 0x30 is set in the masked type.
        if ((bond_type & 0x30) != 0) {
            if (relative) {
                a1.setStereoGroupType(2);
                a1.setStereoGroupNumber(1);
            }
            // The flags are set again after clean, so the bond ends up carrying the masked type
            // whatever clean changed.
            if (mol.getDim() == 0) {
                mol.clean(2, null);
                b.setFlags(bond_type);
            }
        }
    }

    /**
     * Returns the sum of the bond orders of an atom
     */
    public static int sumBonds(MolAtom atom) {
        float bondorder = 0;
        for (int j = 0; j < atom.getBondCount(); j++) {
            int btype = atom.getBond(j).getType();
            // Bond types 1 to 3 count at face value. Any higher type (aromatic) counts as 1.5. Two
            // such bonds give 3.
            if (btype < 4) {
                bondorder += btype;
            } else {
                bondorder += 1.5;
            }
        }
        // Example: two single bonds and one aromatic bond give 3.5, which floors to 3.
        return (int) Math.floor(bondorder);
    }

    /**
     * "N" is not numeric, so the uppercase rule gives 30 + 'N' - 'A' = 43; "N'" adds PRIME, giving
     * 1000043. This works before PRIME and LETTER are declared because both are compile-time
     * constants.
     */
    public static final int N = Util.stringToLocant("N");
    public static final int N_PRIME = Util.stringToLocant("N\'");
    /**
     * PRIME is the offset added per prime mark and LETTER the multiplier for each letter position
     * in stringToLocant.
     */
    public static final int PRIME = 1000000;
    public static final int LETTER = 100;
    /**
     * The Greek locants sit at the top of the int range, above any value the other encodings
     * produce for short locants, and as constants they can serve as switch labels.
     */
    public static final int ALPHA = Integer.MAX_VALUE;
    public static final int BETA = Integer.MAX_VALUE-1;
    public static final int OMEGA = Integer.MAX_VALUE-2;

    public static boolean isGreekLetter(int number) {
        return number == Util.ALPHA || number == Util.BETA || number == Util.OMEGA;
    }

    public static int greekLetterToNumbering(int greek) {
        // Alpha maps to 1 and beta to 2; omega and any other value give -1.
        switch (greek) {
            case Util.ALPHA:
                return 1;
            case Util.BETA:
                return 2;
            case Util.OMEGA:
                return -1;

        }
        return -1;
    }

    public static int stringToLocant(String locant) {
        try {
            // Plain numbers are returned as parsed, without the lower bound of 1 applied below.
            return Integer.parseInt(locant);
        } catch (NumberFormatException ex) {
            if (locant.equals("alpha")) {
                return Util.ALPHA;
            }
            if (locant.equals("beta")) {
                return Util.BETA;
            }

            int result = 0;
            char[] locant_char = locant.toCharArray();
            for (int i = 0; i < locant_char.length; i++) {
                // Digits accumulate in base 10: "12" would give 12.
                if (Character.isDigit(locant_char[i])) {
                    result *= 10;
                    result += Character.getNumericValue(locant_char[i]);

                } else if (Character.isLowerCase(locant_char[i])) {
                    // A lowercase letter shifts the value by LETTER and adds its alphabet
                    // position, a = 1 to z = 26. Example "2a": 2 * 100 + 1 = 201.
                    result *= LETTER;
                    result += locant_char[i] - 96;
                } else //A..Z uppercase
                if (Character.isUpperCase(locant_char[i])) {
                    // Uppercase letters take the range 30 (A) to 55 (Z), above the lowercase
                    // range.
                    result *= LETTER;
                    result += 30 + locant_char[i] - 65;

                } else
                if (locant_char[i] == '\'') {
                    // Each ' adds PRIME without shifting, so "4'" gives 1000004; each " adds two
                    // PRIME, and other characters are ignored.
                    result += PRIME;//the "'" char
                } else
                {
                    if (locant_char[i] == '"') {
                        result += 2 * PRIME;//the """ char
                    }
                }
            }
            // An empty string, or one with no recognised characters, yields 1.
            return Math.max(result, 1);
        }
    }

    public static int locantToInt(Locant locant) {
        // Parent 1 and value 4 give 1000004, the same number stringToLocant gives for "4'".
        return locant.getParent() * PRIME + locant.getValue();
    }


    public static boolean isAcid(Structure structure) {

        if (structure == null) {
            return false;
        }
        if (structure instanceof AminoAcid) {
            return true;
        }
        // The name test applies only to SimpleStructure; the suffix test below applies to every
        // structure.
        if (structure instanceof SimpleStructure) {
            if(structure.getName().indexOf("acid") > -1) {
                return true;
            }
        }

        for (int i = 0; i < structure.suffixCount(); i++) {
            if (structure.getSuffix(i).getType() == Suffix.ACID) {
                return true;
            }
        }

        return false;

    }

    public static boolean isRingAtom(MolAtom atom) {
            // Any RuntimeException thrown while reading the parent or its ring bonds counts as not
            // being in a ring.
            try {
                int i = atom.getBondCount();
                // The atom is in a ring if any one of its bonds is a ring bond in the parent
                // molecule.
                while (--i >= 0) {
                    if (atom.getParent().isRingBond(atom.getParent().indexOf(atom.getBond(i)))) {
                        return true;
                    }
                }
            } catch (RuntimeException r) {
                return false;
            }
            return false;
        }

    public static boolean isHetero(Structure prefix) {

        if (prefix instanceof HeteroAtom) {
            return true;
        } else if (prefix instanceof SimpleStructure) {
            SimpleStructure ss = (SimpleStructure) prefix;
            return ss.getType() == SimpleStructure.REPLACEMENT;
        }
        return false;
    }

    public static boolean isAcetate(Structure structure) {

        if (structure instanceof AcetateGroup) {
            return true;
        }


        if (structure instanceof SimpleStructure) {
            SimpleStructure simple = (SimpleStructure) structure;
            // Any SimpleStructure whose name ends in "ate" counts.
            return simple.getName().endsWith("ate");
        }
        return false;
    }

    /**
     * Checks whether a token is number or not
     * @return true if the token is a locantlist or a bracket holding only a locantlist
     */
    public static boolean isNumbering(Token token) {
        if (token instanceof LocantList) {
            return true;
        }
        if (!(token instanceof BracketToken)) {
            return false;
        }
        BracketToken bracket = (BracketToken)token;
        if (bracket.getInsideLength() != 1) {
            return false;
        }
        return bracket.getInside().get(0) instanceof LocantList;
    }

     /**
      * A BracketToken is converted by toNumbering without the single-LocantList check that
      * isNumbering makes; any other token gives null.
      */
     public static LocantList getNumbering(Token token) {
        if (token instanceof LocantList) {
            return (LocantList)token;
        }
        if (token instanceof BracketToken) {
            BracketToken bracket = (BracketToken)token;
            return bracket.toNumbering();
        }
        return null;
    }

     public static boolean isIonNumbering(Token token) {
         // The isNumbering check guarantees getNumbering gets a LocantList or a BracketToken.
         if (!isNumbering(token)) {
             return false;
         }
         return getNumbering(token).getType() == LocantList.ION_NUMBERING;
     }

    public static boolean isEnding(Token token) {
        if (token instanceof EndingToken) {
            return true;
        }
        if (!(token instanceof BracketToken)) {
            return false;
        }
        BracketToken bracket = (BracketToken)token;
        return bracket.getInsideLength() == 1 && bracket.getInside().get(0) instanceof EndingToken;
    }

    public static boolean hasClone(Structure structure) {
        if(structure.getParent() == null) {
            return false;
        }
        int strucIndex;
        Structure parentStruc = structure.getParent();
        // Only the substituent immediately after this one in the parent's list is compared; the
        // last one has none to compare.
        if ((strucIndex = parentStruc.indexOf(structure)) == parentStruc.substituentCount() - 1) {
            return false;
        } else {
            Structure nextLigand = parentStruc.getSubstituent(strucIndex + 1);
            return nextLigand.isCloneOf(structure);
        }
    }

    public static int getIndexOfDoubleBoundedAtom(Molecule mol, ArrayList<Structure.StereoInfo> exceptingAtoms) {
        if (mol == null) {
            return -1;
        }
        // Returns the index of the first atom, in molecule order, with any double bond, skipping
        // atoms contained in exceptingAtoms, or -1 when there is none.
        for (int index = 0; index < mol.getAtomCount(); index++) {
            MolAtom atom = mol.getAtom(index);
            if (!exceptingAtoms.contains(atom)) {
                for (int i = 0; i < atom.getBondCount(); i++) {
                    if (atom.getBond(i).getType() == MolBond.DOUBLE) {
                        return index;
                    }
                }
            }
        }
        return -1;
    }

    public static boolean hasRealParent(Structure structure) {
        if(structure.getParent() == null) {
            return false;
        }

        // Any parent that is not a fused system is a real parent; a fused parent counts only when
        // this structure is not one of its subsystems.
        if(!(structure.getParent() instanceof FusedSystem)) {
            return true;
        }

        FusedSystem fusedParent = (FusedSystem)structure.getParent();
        return !fusedParent.hasSubSystem(structure);
    }

    public static void dissect(Molecule mol) {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom = mol.getAtom(i);
            sb.append(atom.getSymbol());
            // The valence property is printed only when it is not -1.
            if(atom.getValenceProp() != -1) {
                sb.append(" valence=").append(atom.getValenceProp());
            }
            sb.append('\n');
        }
        System.out.println(sb.toString());

    }

    public static boolean isAtom(MolAtom atom, int atno) {
        // Null-safe, so every isX helper below returns false for a null atom.
        if(atom == null) {
            return false;
        }
        return atom.getAtno() == atno;
    }

    public static boolean isOxygen(MolAtom atom) {
        return isAtom(atom, 8);
    }


    public static boolean isOH(MolAtom atom) {
        // An oxygen with exactly one bond, which must be single.
        return isOxygen(atom) && isOHOrAnalog(atom);
    }

    public static boolean isOHOrAnalog(MolAtom atom) {

        if(!isOxygenOrAnalog(atom)) {
            return false;
        }
        // Any atom with more than one bond, or with none, is rejected.
        if(atom.getBondCount() != 1) {
            return false;
        } else {
            return atom.getBond(0).getType() == MolBond.SINGLE;
        }
    }

    public static boolean isOxygenOrAnalog(MolAtom atom) {
        return (isAtom(atom, 8) || // O
                isAtom(atom, 16) || // S
                isAtom(atom, 34) || // Se
                isAtom(atom, 52)); // Te
    }

    public static boolean isNitrogen(MolAtom atom) {
        return isAtom(atom, 7);
    }

    public static boolean isRGroup(MolAtom atom) {
        return isAtom(atom, 134);
    }

    /**
     * Names matched exactly, so case and spacing must agree.
     */
    private static String[] implicitPolyAcidNames = {"adipate", "adipic acid"};

    public static boolean isImplicitPolyAcid(Structure struc) {
        // A null name gives false, because equals with a null argument returns false.
        return isImplicitPolyAcid(struc.getName());
    }

    public static boolean isImplicitPolyAcid(String name) {
        for(String acidname: implicitPolyAcidNames) {
            if(acidname.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether on the base of the current and the next structure, current could be the basic parent or not.
     * @param current current structure
     * @param next    next structure
     * @return if true, structure may be the basic parent in the case that there is no any other 'Parent' candidate
     * that is in the 'next' position.
     */
    public static boolean canBeBasic(Structure current, Structure next) {
        if (current == null) {
            return false;
        }

        // A structure immediately followed by its own clone is not a parent candidate.
        if(next!=null && next.isCloneOf(current)) {
            return false;
        }

        if(current.isRoot() || current.isSpaceSeparated()
                || current.hasLocant() || current.getDashConnected()){
            return false;
        }

        boolean hasRadicalSuffix = current.getFirstRadicalSuffixIndex() > -1;
        // A null name is treated as not ending in "yl".
        boolean endsWithYl = current.getName() != null && current.getName().endsWith("yl");

        return !hasRadicalSuffix && !endsWithYl;
    }


    public static MolBond getDoubleBond(Molecule subgraph) {
        // Scans from the last bond backwards, so the highest-indexed double bond is returned, or
        // null when there is none.
        int i = subgraph.getBondCount();
        while (--i >= 0) {
            MolBond b = subgraph.getBond(i);
            if (b.getType() == MolBond.DOUBLE) {
                return b;
            }
        }
        return null;
    }

    public static String basicSmiles(String _s) {
        String s = _s;
        if(s == null) return "";
        //cut elements of CXSMILES
        int k = s.indexOf(" |");
        // Text from " |" is removed first, then anything from the first '{'. For example
        // "C=CC{Chain}" becomes "C=CC" and "CCO |r|" becomes "CCO".
        if(k != -1) {
            s = s.substring(0, k);
        }
        k = s.indexOf("{");
         if(k != -1) {
             s = s.substring(0, k);
         }
        return s;
    }


    public static boolean isChain(String _smiles) {
        if(_smiles.endsWith("Chain}")) {
            return true;
        } else {
            String smiles = basicSmiles(_smiles);
            // Only C, '=' and '#' may remain, so an empty string, or one that basicSmiles empties,
            // counts as a chain, unlike in isCharbonChain.
            return smiles.replaceAll("[C=#]", "").length() == 0;
        }
    }

    public static boolean isName(String name, String dictItem) {
        if(dictItem.equals(name)) {
            return true;
        }
        // Only the dictionary form may drop a final 'e': dictItem "propane" matches name "propan",
        // but dictItem "propan" does not match "propane".
        if(dictItem.endsWith("e") && dictItem.substring(0, dictItem.length() - 1).equals(name)) {
            return true;
        }
        return false;
    }

    public static String readURL(String urlString) throws IOException {
        try {
            // Lines are decoded with the platform default charset, and each one is re-terminated
            // with '\n', so the result ends with a newline even if the source does not.
            BufferedReader reader = new BufferedReader(new InputStreamReader((new URL(urlString)).openStream()));
            StringBuilder res = new StringBuilder();
            String line;
            while((line = reader.readLine()) != null) {
                res.append(line).append('\n');
            }
            return res.toString();
        } catch(MalformedURLException e) {
            IOException ioe = new IOException(e.getMessage());
            ioe.initCause(e);
            throw ioe;
        }

    }

}
