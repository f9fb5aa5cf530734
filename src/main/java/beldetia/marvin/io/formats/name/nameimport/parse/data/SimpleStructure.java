/*
 * Represents one named fragment of a parsed chemical name, whose value is a dictionary-format
 * structure string. That string may carry a "{...}" flag block, a leading bond character and a
 * trailing "|$...|" locant map. The constructors strip and record these parts, then hand any
 * leading locants to a suffix, the substituents, the R-groups or locantsBefore. getMol and
 * toSmiles convert the value through RingUtil, fill atomMap and drop the numbering. The type field
 * (CARBOXY, SULFINYL, REPLACEMENT) shifts numbering, maximum locant and substituent placement.
 * preProcess, connectLigands and connectSuffix adjust substituents, suffixes and multiplicities
 * before delegating to Structure.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.common.util.IntVector;
import beldetia.marvin.io.formats.name.nameimport.NameImportException;
import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AtomLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.BondNumber;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.NonStdValenceLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.marvin.io.formats.name.nameimport.parse.IUPACParserCore;
import beldetia.marvin.io.formats.name.nameimport.parse.StereoCalculator;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;

public class SimpleStructure extends Structure {

    /**
     * Type codes kept in the type field; only SULFINYL and REPLACEMENT are derived from the name,
     * the others arrive through the constructor or setType(int).
     */
    public static final int NOT_SET = 0;
    public static final int CARBOXY = 1;
    public static final int SULFINYL = 2;
    public static final int AMINO_ACID = 3;
    public static final int REPLACEMENT = 4;

    protected String name;
    protected String value;
    protected int type = NOT_SET;

    /**
     * Locants that nothing in the constructor consumed; stored only when
     * IUPACParserCore.revolution is set, and handed once to the first locant-less suffix in
     * connectSuffix.
     */
    LocantList locantsBefore;

    protected SimpleStructure() {
    }

    /**
     * Tries in order: an "on" suffix taking the locants (then the toluquinone case), the
     * substituents, the first suffix, the R-groups, and finally locantsBefore. Substituents
     * receive locants in reverse: with locants 2,4 and three substituents, locant 2 goes to the
     * third substituent, locant 4 to the second, and the first gets none. More locants than
     * substituents throws.
     */
    public SimpleStructure(String value, String name, LocantList locants) {
        this(value, name);
        if (locants == null) {
            return;
        }

        String sname;
        if (!suffixList.isEmpty() && ((sname = suffixList.get(0).getName()) != null && sname.equals("on"))
                && getSuffix(0).setLocantIfExpectedSize(locants)) {
            setLocantsOfToluquinone(locants);
            return;
        }

        Structure substituent;
        Locant locant;
        if (!substituentList.isEmpty()) {
            for (int i = 0; i < locants.size(); i++) {
                if (i >= substituentList.size()) {
                    throw new NameImportException("Too many locants: " + locants);
                }
                substituent = substituentList.get(substituentList.size() - i - 1);
                locant = locants.getLocant(i);
                if (locant instanceof NonStdValenceLocant) {
                    // A non-standard valence locant is recorded on nonStdValence, and the
                    // substituent gets a plain locant with the same value and parent.
                    nonStdValence.tryAddLocant(locant);
                    locant = new SimpleLocant(locant.getValue(), locant.getParent());
                }
                substituent.setLocantInParent(locant);
            }
            return;
        }
        if (!suffixList.isEmpty() && getSuffix(0).setLocantIfExpectedSize(locants)) {
            return;
        }

        if (!rgroups.isEmpty()) {
            // R-groups are also filled from the last one backwards; surplus locants are ignored.
            for (int i = 0; i < locants.size() && i < rgroups.size(); i++) {
                getRGroup(rgroups.size() - 1 - i).setNeighbour(locants.getLocant(i).getValue());
            }
            return;
        }

        if (IUPACParserCore.revolution) {
            locantsBefore = locants;
        }
    }

    public SimpleStructure(String value, String name) {
        this(value, name, NOT_SET);
    }

    /**
     * handleValue runs before setType(name), so an explicit type above NOT_SET is not replaced by
     * the name-derived one.
     */
    public SimpleStructure(String value, String name, int type) {
        this.name = name;
        handleValue(value, type);
        setType(name);
        this.isConnectionPointDefaultForSuffix = name != null && name.contains("iso");
    }

    /**
     * Example: "=C{a;b}" gives flags ["a","b"], value "C" and an added radical suffix "|="; a
     * leading "&" is dropped with no suffix. The type is assigned before handleFlags runs.
     */
    protected void handleValue(String value, int type) {
        String[] flags = getFlags(value);
        value = flags == null ? value : value.substring(0, value.indexOf('{'));
        String suff = null;
        this.type = type;
        handleFlags(this, flags);
        if (value.startsWith("=")) {
            suff = "|=";
            value = value.substring(1);
        } else if (value.startsWith("#")) {
            suff = "|#";
            value = value.substring(1);
        } else if (value.startsWith("&")) {
            value = value.substring(1);
        }

        // A trailing "|" is removed only when the value contains no space.
        if (value.endsWith("|") && value.indexOf(' ') < 0) {
            value = value.substring(0, value.length() - 1);
        }

        this.value = value;

        if (suff != null) {
            Suffix s = SuffixFactory.createSuffix(suff, "yl", (LocantList) null, 1, Suffix.RADICAL);
            addSuffix(s);
        }
    }


    /**
     * Acts only while type is NOT_SET. "sulfinyl" anywhere in the name gives SULFINYL; a whole
     * name of "thi", "selen" or "tellur", optionally followed by "o" (such as "thio"), gives
     * REPLACEMENT.
     */
    private void setType(String name) {
        if (type > NOT_SET || name == null) {
            return;
        }
        if (name.indexOf("sulfinyl") > -1) {
            type = SULFINYL;
        } else if (name.matches("(thi|selen|tellur)[o]?")) {
            type = REPLACEMENT;
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isCyclic() {
        // A ring closure digit '1' in the basic SMILES marks the value as cyclic.
        return Util.basicSmiles(value).indexOf('1') != -1;
    }

    /**
     * A REPLACEMENT fragment that cannot hold substituents forwards them to its parent; once it
     * accepts one, it reverts to NOT_SET, so later calls no longer forward.
     */
    public void addSubstituent(Structure structure) {
        if (!canHasSubstituent()) {
            parent.addSubstituent(structure);
        } else {
            super.addSubstituent(structure);
            if (type == REPLACEMENT) {
                setType(NOT_SET);
            }
        }
    }

    public void addSubstituent(ArrayList<Structure> structure) {
        if (!canHasSubstituent()) {
            parent.addSubstituent(structure);
        } else {
            super.addSubstituent(structure);
            if (type == REPLACEMENT) {
                setType(NOT_SET);
            }
        }
    }

    /**
     * Refuses substituents only for a REPLACEMENT fragment that is not space separated and whose
     * SimpleStructure parent has a value containing "O"; a null parent value allows them.
     */
    private boolean canHasSubstituent() {
        if (type == REPLACEMENT && !isSpaceSeparated() && parent != null && parent instanceof SimpleStructure) {
            String smi = ((SimpleStructure) parent).getValue();
            return smi == null || !smi.contains("O");
        }
        return true;
    }

    /**
     * Returns the text between the first '{' and the first '}' split on ';', or null when there is
     * no '{'.
     */
    private String[] getFlags(String flags) {
        if (flags.indexOf('{') < 0) {
            return null;
        }
        return flags.substring(flags.indexOf('{') + 1, flags.indexOf('}')).split(";");
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * REPLACEMENT and NOT_SET both print an empty type label, since type() has no case for them.
     */
    protected String printValue() {
        return value + '\t' + type() + (locantsBefore != null && locantsBefore.hasLocant() ?
                " locsBefore:" + locantsBefore : "");
    }

    private String type() {
        switch (type) {
            case CARBOXY:
                return "CARBOXY";
            case SULFINYL:
                return "SULFINYL";
            case AMINO_ACID:
                return "AMINO ACID";
            default:
                return "";
        }
    }

    public boolean checkSyntax(ArrayList<Token> tokenlist) {
        return true;
    }

    /**
     * The copy is built from value and name only, so no locants are redistributed; the type is set
     * after cloneProperties.
     */
    public Structure cloneStructure() {
        SimpleStructure newStructure;

        newStructure = new SimpleStructure(value, name);
        cloneProperties(newStructure);
        newStructure.setType(type);

        return newStructure;
    }

    /**
     * The atom map is built from the full string before the numbering is cut. When cutNumbering
     * keeps "|$" (the R-group case), the map is rebuilt against the molecule and the R atoms are
     * turned into RGroup entries.
     */
    protected Molecule getMol() {
        String smi = RingUtil.dictFormatToSmiles(value);
        setAtomMap(smi);
        String smiles = cutNumbering(smi);

        Molecule mol = readMol(smiles);
        if (smiles.indexOf("|$") > 0) {
            setAtomMap(smi, mol);
            setRgroups(mol);
        }

        handleAlphaBeta(mol);

        return mol;
    }

    /**
     * Only for a top-level fragment whose locant in parent has greek letter 'b': the mapped atom's
     * R and S are swapped; any other chirality value is left unchanged.
     */
    private void handleAlphaBeta(Molecule mol) {
        if (locantInParent == null) {
            return;
        }
        if (parent != null) {
            return;
        }
        SimpleLocant simpleLocant = locantInParent.getSimpleLocant();
        if (simpleLocant == null) {
            return;
        }
        if (simpleLocant.greekLetter == 'b') {
            int atomIndex = simpleLocant.getValue();
            atomIndex = atomMap.get(atomIndex);
            int chirality = mol.getChirality(atomIndex);
            if (chirality == StereoCalculator.STEREO_R) {
                mol.setChirality(atomIndex, StereoCalculator.STEREO_S);
            } else if (chirality == StereoCalculator.STEREO_S) {
                mol.setChirality(atomIndex, StereoCalculator.STEREO_R);
            }
        }
    }

    protected String toSmiles() {
        String smiles = RingUtil.dictFormatToSmiles(value);
        setAtomMap(smiles);
        return cutNumbering(smiles);
    }

    /**
     * Map entries lie between the last "|$" and the final two characters, split on ';'. Entry i
     * describes atom i of mol. Named entries map their locant, and "_" entries take numbers from
     * 90 upward. The index skips R-group atoms, so it matches the molecule after they are removed.
     * Example with no R atoms, "1;;_": 1→0, the empty entry only advances the index, 90→2.
     */
    protected void setAtomMap(String smiles, Molecule mol) {
        if (smiles.indexOf(' ') < 0) {
            return;
        }
        String map = smiles.substring(smiles.lastIndexOf("|$") + 2, smiles.length() - 2);
        String[] locants = map.split(";");

        int index = 0, numbering = 90;
        for (int i = 0; i < locants.length; i++) {
            if (locants[i].length() > 0) {
                if (locants[i].equals("_")) {
                    atomMap.put(numbering++, index);
                } else {
                    atomMap.put(Util.stringToLocant(locants[i]), index);
                }
            }
            if (!Util.isRGroup(mol.getAtom(i))) {
                index++;
            }
        }
    }

    /**
     * Each R atom is recorded before removal, and i is decremented so the atom shifted into its
     * slot is not skipped.
     */
    protected void setRgroups(Molecule mol) {
        mol.implicitizeHydrogens(8191);
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom;
            if (Util.isRGroup(atom = mol.getAtom(i))) {
                addRgroup(mol, atom);
                mol.removeAtom(atom);
                i--;
            }
        }
    }

    /**
     * The R atom is still present, so neighbours after it are lowered by one to give post-removal
     * indices. For example, with R at index 2 a neighbour at 3 becomes 2 before mapping. The
     * RGroup number is the current count of R-groups.
     */
    protected void addRgroup(Molecule mol, MolAtom rAtom) {
        RGroup rgroup = new RGroup(rgroups.size());
        for (int i = 0; i < rAtom.getBondCount(); i++) {
            MolAtom otherAtom = rAtom.getBond(i).getOtherAtom(rAtom);
            int nindex = mol.indexOf(otherAtom);
            nindex = nindex < mol.indexOf(rAtom) ? nindex : nindex - 1;
            nindex = getMappedIndex(nindex);
            rgroup.addNeighbour(nindex, rAtom.getBond(i).getType());
        }
        rgroups.add(rgroup);
    }

    /**
     * The whole string is kept when "_R" occurs after the last "|$"; otherwise the string is cut
     * at the last "|$". A string starting with "|$" is returned unchanged, because the index must
     * be above 0.
     */
    private String cutNumbering(String smiles) {
        if (smiles.indexOf("_R") > 0 && smiles.lastIndexOf("_R") > smiles.lastIndexOf("|$")) {
            return smiles;
        }
        int index = smiles.lastIndexOf("|$");
        return index > 0 ? smiles.substring(0, index) : smiles;
    }

    protected Structure getStructure(int index) {
        return this;
    }

    protected void getAtomNumbers(IntVector vec, int radMul) {
        super.getAtomNumbers(vec, radMul);
        changeAtomNumbers(vec);
    }

    /**
     * Without a map or basic atoms, the numbers are reset to 1..atomCount. CARBOXY then drops the
     * last number when all atoms are numbered, and SULFINYL drops the last two when more than two
     * remain, matching getMaxLocant.
     */
    private void changeAtomNumbers(IntVector vec) {
        if (atomMap.isEmpty() && basicAtomCount == 0) {
            vec.clear();
            for (int i = 0, atomCount = Util.atomCount(value); i < atomCount; i++) {
                vec.add(i + 1);
            }
        }
        if (type == CARBOXY && vec.size() >= Util.atomCount(getValue())) {
            vec.remove(vec.size() - 1);
        } else if (type == SULFINYL && vec.size() > 2) {
            vec.remove(vec.size() - 1);
            vec.remove(vec.size() - 1);
        }
    }

    private boolean hasLigandOnIndex(int index) {
        for (Structure ligand : substituentList) {
            if (ligand.hasLocant() && ligand.getLocantInParent().getLocant(0).getValue() == index) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lowered by one for CARBOXY and by two for SULFINYL, as in changeAtomNumbers.
     */
    protected int getMaxLocant() {
        int ret = super.getMaxLocant();
        if (type == CARBOXY) {
            ret--;
        } else if (type == SULFINYL) {
            ret -= 2;
        }
        return ret;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String toString() {
        return locantInParent + " " + name + (molecule == null ? "" : " " + molecule.toFormat("cxsmiles"))
                + (isExplicitSingle() ? " explicitSingle" : "")
                + (locantsBefore == null ? "" : "locBefore:" + locantsBefore);
    }


    protected boolean addSuffix(Molecule mol, Suffix s, SimpleLocant locant1, int locant2) {
        return super.addSuffix(mol, s, locant1, locant2);
    }

    /**
     * A radical on a carbon chain whose locant atom has no implicit H is renumbered from the other
     * end: number' = basicAtomCount - number + 1, so locant 1 in a five-atom chain becomes 5. A
     * single CARBOXY suffix is placed on atom basicAtomCount.
     */
    protected void calcLocants(Suffix suffix) {
        super.calcLocants(suffix);

        if (suffix.getType() == Suffix.RADICAL && Util.isCharbonChain(getValue())) {
            int number = suffix.getLocant().getLocant(0).getValue();
            if (molecule.getAtom(getAtomIndex(number)).getImplicitHcount() == 0) {
                number = basicAtomCount - number + 1;
                SimpleLocant loc = new SimpleLocant(number, 0);
                LocantList ll = new LocantList();
                ll.tryAddLocant(loc);
                suffix.setLocant(ll);
            }
        } else if (getType() == CARBOXY && suffix.getMultiplicity() == 1) {
            LocantList ll = new LocantList();
            ll.tryAddLocant(new SimpleLocant(basicAtomCount, 0));
            suffix.setLocant(ll);
        }
    }

    /**
     * Checked in order: an atom locant tests for the symbol, then the CARBOXY range is checked. A
     * non-empty atomMap decides alone. After that, a "|$" value is searched for the locant text
     * (first locant of a bond number). A value without ':' accepts any locant up to the atom
     * count, and otherwise ":n]" must appear, so locant 3 needs ":3]".
     */
    public boolean hasLocant(Locant loc) {
        if (loc instanceof AtomLocant) {
            return hasAtom(((AtomLocant) loc).getAtomSymbol(), true);
        }
        int locant = Util.locantToInt(loc);

        if (getType() == CARBOXY) {
            return locant <= Util.atomCount(getValue()) - 1;
        }

        if (atomMap.containsKey(locant)) {
            return true;
        }
        if (!atomMap.isEmpty()) {
            return false;
        }

        if (getValue().indexOf("|$") > 0) {
            if (loc instanceof BondNumber) {
                loc = ((BondNumber) loc).getFirstLocant();
            }
            return getValue().indexOf(loc.toString()) > -1;
        }
        if (getValue().indexOf(':') < 0) {
            return Util.atomCount(getValue()) >= locant;
        }
        return getValue().indexOf(":" + locant + "]") > -1;
    }

    public boolean hasAtom(String atomSymbol) {
        return getHeteroAtomCountOf(atomSymbol) + atomCountOf(atomSymbol) > 0;
    }

    /**
     * Counts case-insensitive substring occurrences, advancing one character past each match, so
     * overlapping matches are counted.
     */
    protected int atomCountOf(String atomSymbol) {
        String lowerValue = getValue().toLowerCase();
        int mul = 0, index;
        while ((index = lowerValue.indexOf(atomSymbol.toLowerCase())) > -1) {
            mul++;
            lowerValue = lowerValue.substring(index + 1);

        }
        return mul;
    }

    /**
     * A -1 result or an exception from the superclass becomes Integer.MAX_VALUE, and any index
     * below 2147483637 is returned directly. Otherwise OMEGA falls back to the last atom. ALPHA
     * and BETA are converted through greekLetterToNumbering and moved one further when atom 1 has
     * no implicit H and no ligand. The second superclass call may still throw.
     */
    protected int getAtomIndex(int mappedIndex, int molindex) throws NameImportException {
        int index = -1;
        try {
            index = super.getAtomIndex(mappedIndex, molindex);
            if (index == -1) {
                index = Integer.MAX_VALUE;
            }
        } catch (NameImportException e) {
            index = Integer.MAX_VALUE;
        }


        if (index < 2147483637) {
            return index;
        }

        switch (mappedIndex) {
            case Util.OMEGA:
                mappedIndex = Util.atomCount(value);
                break;
            case Util.BETA:
            case Util.ALPHA:
                mappedIndex = Util.greekLetterToNumbering(mappedIndex);
                MolAtom atom1 = molecule.getAtom(getAtomIndex(1, molindex));
                if (atom1.getImplicitHcount() == 0 && !hasLigandOn(atom1)) {
                    mappedIndex++;
                }
        }

        return super.getAtomIndex(mappedIndex, molindex);
    }

    /**
     * True when a basic atom is bonded to at least one non-basic atom.
     */
    private boolean hasLigandOn(MolAtom atom) {
        if (!isBasicAtom(atom)) {
            return false;
        }
        for (int i = 0; i < atom.getBondCount(); i++) {
            MolAtom other = atom.getBond(i).getOtherAtom(atom);
            if (!isBasicAtom(other)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A borate with one space-separated ligand of multiplicity 1 gets two clones, making three
     * ligands. "iminometh" names lower triple bonds on atom 0 to double. For salts, the ligand
     * count becomes |charge of atom 0 / ligand charge| with integer division, so atom charge -2
     * and ligand charge 1 give one extra clone.
     */
    protected void connectLigands(ArrayList<Structure> ligands) {
        if (ligands.isEmpty()) {
            return;
        }
        if (is("borate") && ligands.size() == 1) {
            Structure ligand = ligands.get(0);
            if (ligand.isSpaceSeparated() && ligand.multiplicity == 1) {
                ligands.add(ligand.cloneStructure());
                ligands.add(ligand.cloneStructure());
            }
        }

        if (getName() != null && getName().startsWith("iminometh")) {
            MolAtom carbon = molecule.getAtom(0);
            for (int i = 0; i < carbon.getBondCount(); i++) {
                if (carbon.getBond(i).getType() == MolBond.TRIPLE) {
                    carbon.getBond(i).setType(MolBond.DOUBLE);
                }
            }
        }

        Structure ligand = ligands.size() == 1 ? ligands.get(0) : null;
        int charge;
        if (salt && ligands.size() == 1 && ligand.isSpaceSeparated() &&
                (charge = getMoleculeCharge(ligand)) > 0) {
            int mul = Math.abs(molecule.getAtom(0).getCharge() / charge);
            for (int i = 0; i < mul - 1; i++) {
                ligands.add(ligand.cloneStructure());
            }
        }

        super.connectLigands(ligands);
    }

    /**
     * Set by connectSuffix, so only connectLigands calls made after that see it.
     */
    protected boolean salt = false;

    /**
     * A SALT suffix on a single-atom molecule with a cationic ligand takes the implicit H count as
     * its multiplicity.
     */
    protected void connectSuffix(Suffix suffix) {
        if (suffix.getType() == Suffix.SALT && getMolecule().getAtomCount() == 1 && hasIonLigand()) {
            suffix.setMultiplicity(molecule.getImplicitHcount());
            salt = true;
        }

        if (!suffix.hasLocant() && locantsBefore != null) {
            suffix.setLocant(locantsBefore);
            locantsBefore = null;
        }
        // For ylene fragments, a suffix whose atom 1 does not carry exactly one implicit H is
        // bonded to both atom 1 and the last atom of this molecule, and returns without the
        // superclass call. Otherwise a salt ending or "cyanide" is doubled when there are no
        // substituents and this is the only suffix, apart from one "ylene".
        if (isYlene() && !suffix.hasLocant() && suffix.getMultiplicity() == 1 &&
                !suffix.getName().equals("ylene")) {
            SimpleStructure s = suffix.buildStructure();
            if (s != null) {
                Molecule m = s.buildMolecule();
                MolAtom connectionPoint = m.getAtom(s.getAtomIndex(1));
                if (connectionPoint.getImplicitHcount() != 1) {
                    Molecule parentMol = buildMolecule();
                    parentMol.fuse(m);
                    parentMol.add(new MolBond(connectionPoint, parentMol.getAtom(getAtomIndex(1))));
                    parentMol.add(new MolBond(connectionPoint, parentMol.getAtom(getAtomIndex(Util.atomCount(value)))));
                    return;
                }

                if ((suffix instanceof SaltEnding || "cyanide".equals(suffix.getName())) && substituentList.isEmpty() &&
                        (suffixList.size() == 1 || suffixList.size() == 2 && hasSuffix("ylene"))) {
                    suffix.setMultiplicity(2);
                }
            }
        }
        super.connectSuffix(suffix);
    }

    protected boolean hasIonLigand() {
        for (Structure s : getSubstituentList()) {
            if (getMoleculeCharge(s) > 0) return true;
        }
        return false;
    }

    /**
     * Only for names starting "toluquinon". With three or more locants, the first substituent
     * takes the third; otherwise any locant equal to 2 puts the first substituent on 1.
     */
    private void setLocantsOfToluquinone(LocantList locants) {
        if (!name.startsWith("toluquinon")) {
            return;
        }
        if (locants.size() > 2) {
            getSubstituent(0).setLocantInParent(locants.getLocant(2));
            return;
        }

        for (int i = 0; i < locants.size(); i++) {
            if (locants.getLocant(i).getValue() == 2) {
                getSubstituent(0).setLocantInParent(1);
                return;
            }
        }
    }

    /**
     * The three checks run first. The hemihydrate duplication returns early and skips the ethylene
     * step.
     */
    protected void preProcess() {
        checkBorateGroup();
        methylenecheck();
        cloneLigandCheck();

        if (getName() != null && getName().equals("hemihydrate") && substituentCount() == 1) {
            Structure clone = getSubstituent(0).cloneStructure();
            addSubstituent(clone);
            return;
        }

        // An ethane "CC" with "ylene" loses that suffix when removeEthyleneDoubleBond agrees.
        if (value.equals("CC") && hasSuffix("ylene") && removeEthyleneDoubleBond()) {
            removeSuffix("ylene");
        }

    }

    /**
     * True for an Amine parent with multiplicity above 1. Otherwise suffixes are scanned in order:
     * multiplicity above 2 ends with false, and multiplicity 2 that is not ACID or ACETATE gives
     * true. A single FROMSTRUCTURE suffix is decided by its successors; when two follow, the one
     * at i+2 not being FROMSTRUCTURE overrides the i+1 test.
     */
    private boolean removeEthyleneDoubleBond() {
        if (getParent() instanceof Amine && ((Amine) getParent()).getMultiplicity() > 1) {
            return true;
        }
        for (int i = 0; i < suffixCount(); i++) {
            Suffix s = getSuffix(i);
            if (s.getMultiplicity() > 2) {
                return false;
            }
            if (s.getMultiplicity() == 2) {
                if (s.getType() != Suffix.ACID && s.getType() != Suffix.ACETATE) {
                    return true;
                }
            } else if (s.getMultiplicity() == 1 && s.getType() == Suffix.FROMSTRUCTURE) {
                boolean isDoubleSuffix = false;
                if (i < suffixCount() - 1) {
                    Suffix next = getSuffix(i + 1);
                    isDoubleSuffix = next.getType() == Suffix.FROMSTRUCTURE;
                }
                if (i < suffixCount() - 2) {
                    Suffix nextnext = getSuffix(i + 2);
                    isDoubleSuffix = nextnext.getType() != Suffix.FROMSTRUCTURE;
                }
                if (isDoubleSuffix) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Applies to a single-atom value with a parent, no charge and at least two identical
     * substituents. It attaches substituentCount()+1 carbons to the atom, so two substituents give
     * three. On a valence error, all substituents move to the parent and the list is replaced with
     * an empty one.
     */
    private void cloneLigandCheck() {
        if (parent == null || Util.atomCount(getValue()) != 1 || substituentCount() < 2 || !hasCloneLigands()) {
            return;
        }
        if (hasCharge()) {
            return;
        }

        Molecule mol = readMol(getValue());
        if (mol.getImplicitHcount() == 0) {
            return;
        }
        for (int i = 0; i < substituentCount() + 1; i++) {
            Molecule tmpC = readMol("C");
            mol.fuse(tmpC);
            mol.add(new MolBond(mol.getAtom(0), tmpC.getAtom(0)));
        }
        mol.valenceCheck();
        if (mol.hasValenceError()) {
            parent.addSubstituent(substituentList);
            substituentList = new ArrayList<>();
        }
    }

    /**
     * A '-' or '+' in the value, or any ION suffix, counts as charged.
     */
    private boolean hasCharge() {
        if (getValue().contains("-") || getValue().contains("+")) {
            return true;
        }
        for (int i = 0; i < suffixCount(); i++) {
            if (getSuffix(i).getType() == Suffix.ION) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every substituent must be a clone of the first.
     */
    private boolean hasCloneLigands() {
        if (substituentCount() < 2) {
            return false;
        }
        Structure first = getSubstituent(0);
        for (int i = 1; i < substituentCount(); i++) {
            if (!getSubstituent(i).isCloneOf(first)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A single-atom value with a parent and a structure-bearing suffix loses its first "ylen"
     * suffix. The break ends the for-each right after the removal, so iteration never continues
     * over the modified list.
     */
    private void methylenecheck() {
        if (value == null || Util.atomCount(value) != 1) {
            return;
        }
        if (parent != null && getFirstSuffixWithStructureProp() >= 0) {
            for (Suffix s : suffixList) {
                if (s.getName() != null && s.getName().startsWith("ylen")) {
                    suffixList.remove(s);
                    break;
                }
            }
            return;
        }

    }


    /**
     * For "bor" with substituents and exactly one ACETATE suffix named "at": one "([O-])" is
     * appended per leading clone of the first substituent. If there was at least one clone, the
     * suffix is removed and one more is added. Three identical substituents give indices 1, 2 and
     * 3; a single substituent changes nothing.
     */
    private void checkBorateGroup() {
        if (!"bor".equals(getName())) return;
        if (substituentCount() == 0 || suffixCount() != 1 ||
                getSuffix(0).getType() != Suffix.ACETATE || !"at".equals(getSuffix(0).getName()))
            return;

        Structure ligand = getSubstituent(0);
        int index = 1;
        while (index < substituentCount() && getSubstituent(index).isCloneOf(ligand))
            addAcetGroup(index++);

        if (index > 1) {
            removeSuffix(0);
            addAcetGroup(index);
        }
    }

    /**
     * Appends an oxide branch to the value, records the index for space attachment, and maps
     * locant index to atom index index.
     */
    private void addAcetGroup(int index) {
        value = value + "([O-])";
        spaceAttach.add(index);
        atomMap.put(index, index);
    }


    @Override
	public boolean isChain() {
        return super.isChain() || Util.isChain(value);
    }

}
