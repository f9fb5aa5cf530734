/*
 * Assigns numeric locants to the ligands and suffixes of one parent structure by choosing atom
 * numbers where each group can still attach. The array reservedPlaces is indexed by atom number,
 * built lazily and shared by every step of one calculation. In it, a negative entry marks a place
 * to fill first, a positive entry counts prior use, and 10 or more blocks the place.
 * processFreePlacesWithMultiplicity lists candidate places, each repeated as often as that atom
 * can carry the group, and calculateLocants or calcLocantsForChain picks from that list.
 * calcLocantsForLigands and calcLocantForSuffixes both reset reservedPlaces to null when done, so
 * the next call rebuilds it.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.common.util.IntVector;
import beldetia.marvin.io.formats.name.nameimport.NameImportException;
import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.BondNumber;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;

/**
 * Locant calculation.
 *
 */

public class LocantCalculator {

    /**
     * Parent structure whose atoms receive the locants.
     */
    Structure structure;
    /**
     * Number of atoms in the parent skeleton, used as the last chain position.
     */
    int basicAtomCount = 0;
    /**
     * Expanded candidate list from the latest calculation, with one entry per attachment the atom
     * can still take.
     */
    IntVector possiblePlaces = new IntVector();
    /**
     * Per-atom-number counters, null until initReservedPlaces runs and again after each top-level
     * calculation.
     */
    int[] reservedPlaces;
    /**
     * Running total of locants assigned so far; calcLocantsForChain only looks for a free chain
     * end once this is above zero.
     */
    int createdLocants = 0;
    boolean initialized = false;
    
    /**
     * Takes the atom count from the built molecule, else from the atom map, else by counting atoms
     * in a SimpleStructure value, else 0.
     */
    private void init() {
        // Returns early only when already initialized with a zero count, so a nonzero count is
        // recomputed on every call.
        if (initialized && basicAtomCount == 0) {
            return;
        }
        initialized = true;
        if (structure.molecule != null) {
            basicAtomCount = structure.basicAtomCount;
        } else {
            if (!structure.atomMap.isEmpty()) {
                basicAtomCount = structure.atomMap.size();
            } else if (structure instanceof SimpleStructure) {
                basicAtomCount = Util.atomCount(((SimpleStructure)structure).getValue());
            } else {
                basicAtomCount = 0;
            }
        }
    }

    protected LocantCalculator(Structure struc) {
        structure = struc;
    }

    /**
     * Builds the counters only while none exist. The ligand form also applies R-group priority and
     * counts qualifying suffixes.
     */
    private void initReservedPlaces(boolean forLigand) {
        
        if (reservedPlaces == null) {
            IntVector vec = new IntVector();
            structure.getAtomNumbers(vec);
            vec.sort();
            if (vec.size() > 0) {
                // Sized to the largest atom number plus one so numbers index it directly: numbers
                // 1 to 6 give length 7. With no atom numbers the array stays null.
                reservedPlaces = new int[vec.get(vec.size() - 1) + 1];
            }
            
            if (!forLigand) {
                return;
            }
            
            addPriorToRGoups();
            if (structure.molecule != null && !structure.suffixList.isEmpty()) {
                boolean isTerminal;
                Locant l;
                Suffix s;
                for (int i = 0; i < structure.suffixCount(); i++) {
                    s = structure.suffixList.get(i);
                    // A suffix without a locant counts as sitting on atom 1 and as terminal.
                    l = !s.hasLocant() ? new SimpleLocant(1, 0): s.getLocant().getLocant(0);
                    isTerminal = s.hasLocant() ? isTerminalAtom(structure.molecule, structure.getAtomIndex(l.getValue())) || l.getValue() == 1: true;
                    // A suffix counts only if the structure has a parent, its locant fits the
                    // array, and its value starts with "|". A bare "|" also needs a terminal atom
                    // or locant 1.
                    if (structure.getParent() == null || l == null || l.getValue() >= reservedPlaces.length || !s.getValue().startsWith("|") || (s.getValue().length() <= 1 && !isTerminal)) {
                        continue;
                    }
                    // Each qualifying suffix raises that place by one, which lowers the free
                    // hydrogens computed later.
                    reservedPlaces[l.getValue()]++;
                    
                }
            }
            
        }
    }
    
    /**
     * Returns false for a null molecule or an index past the last atom, instead of failing.
     */
    private boolean isTerminalAtom(Molecule mol, int atomIndex) {
        if (mol == null || mol.getAtomCount() <= atomIndex) {
            return false;
        }
        MolAtom atom = mol.getAtom(atomIndex);
        if (atom.isTerminalAtom()) {
            return true;
        }
        return false;
    }

    /**
     * Lowers the counter at the first neighbour of each R-group. processFreePlacesWithMultiplicity
     * then puts that place at the front, once for each unit below zero.
     */
    private void addPriorToRGoups() {
        if (structure.rgroups.isEmpty()) {
            return;
        }
        int index;
        for (int i = 0; i < structure.rgroups.size(); i++) {
            index = structure.rgroups.get(i).getNeighbour(0);
            // Neighbour indexes of zero or less, or beyond the array, are skipped.
            if (index <= 0 || reservedPlaces.length <= index) {
                continue;
            }
            reservedPlaces[index]--;
        }
    }
    
    private void initReservedPlaces() {
        initReservedPlaces(false);
    }

    /**
     * For the "on" suffix on a chain, both end atoms gain 10, so they count as full and the ketone
     * lands inside the chain.
     */
    private void ignorePlaces(String name) {
        if (name == null) {
            return;
        }
        
        if (name.equals("on") && isChain()) {
            reservedPlaces[1] += 10;
            reservedPlaces[basicAtomCount] += 10;
        }
        
    }

    /**
     * A positive radical adds its own value. Zero or negative adds 10, which blocks the place:
     * bridges pass -1 for this reason.
     */
    private void reserve(int locant, int radical) {        
        initReservedPlaces();
        if (reservedPlaces == null || reservedPlaces.length <= locant) {
            return;
        }
        if (radical > 0) {
            reservedPlaces[locant] += radical;
        } else {
            reservedPlaces[locant] += 10;
        }
    }
    
    /**
     * Walks the ligands in runs and gives each run its locants together, so repeated ligands
     * spread over distinct places.
     */
    protected void calcLocantsForLigands(ArrayList<Structure> ligands) {
        if (ligands.isEmpty()) {
            return;
        }

        init();
        initReservedPlaces(true);
        Structure struc;
        ArrayList<Structure> structures;
        int i = 0;
        int first = 0;
        while (i < ligands.size()) {
            structures = new ArrayList<Structure>();
            struc = ligands.get(i++);
            structures.add(struc);
            // A run continues with clones of its first ligand, or with space-separated ligands
            // after a space-separated first one. It never pulls a Bridge in after the first
            // member.
            while (i < ligands.size() 
                   && !(ligands.get(i) instanceof Bridge)
                   && (ligands.get(i).isCloneOf(struc) 
                        || (structures.get(0).isSpaceSeparated() && ligands.get(i).isSpaceSeparated()))) {
                structures.add(ligands.get(i++));
            }
            calcLocantForMultiLigand(structures);
            createdLocants += structures.size();
            // On odd-numbered bridges the index steps back by one. A lone bridge is therefore
            // handled twice and gets a locant for each end: the first bridge sets first=1 and
            // repeats, the second pass sets first=2 and moves on.
            if (struc instanceof Bridge) {
                first++;
                i -= first % 2;
            }
        }
        
        possiblePlaces.clear();
        reservedPlaces = null;
    }

    /**
     * Gives locants to the positions of one suffix that still lack them.
     */
    protected void calcLocantForSuffixes(Suffix suffix) {
        init();
        initReservedPlaces();
        ignorePlaces(suffix.getName());
        suffix.setLocantCalculated(true);
        int radical = suffix.getRadicalMultiplicity();
        // Only the positions not already given explicit locants are calculated: "triol" with one
        // stated locant leaves 2.
        int multiplicity = suffix.getMultiplicity() - suffix.getLocantCount();
        ArrayList<Locant> locants = new ArrayList<Locant>();
        boolean isMultiBond = suffix.getValue().equals("=") || suffix.getValue().equals("#");
        boolean isUnambiguous = true;
        // The character class holds '+', '|' and '-', so a value such as "+h-" matches. Such
        // charge suffixes use hetero-atom numbering and skip the no-attach check.
        boolean isCharge = suffix.getValue().matches("[+|-]h[+|-]");
        boolean isBond = !isCharge;
        // R-group priority is applied here because the non-ligand reservation setup skips it.
        if (!isMultiBond && suffix.getType() != Suffix.RADICAL && suffix.getType() != Suffix.ION) {
            addPriorToRGoups();
        }
       
        // Chains fill from both ends. A single unlocated suffix with a default connection point
        // takes that point. Everything else uses the general placement.
        if (!isMultiBond && isChain()) {
            isUnambiguous = calcLocantsForChain(suffix, radical, isBond);
        } else if (isSingleSuffixAndHasConnectionPoint(suffix)) {
            suffix.addLocant(structure.connectionPoint.getLocant().getLocant(0));
        } else {
            
            isUnambiguous = calculateLocants(locants, radical,
                                       multiplicity,
                                       suffix.isSpaceSeparated(),
                                       isBond,
                                       isMultiBond,
                                       false,
                                       isCharge);
            for (int i = 0; i < locants.size(); i++) {
                suffix.addLocant(locants.get(i));
            }
        }
        possiblePlaces.clear();
        reservedPlaces = null;
        createdLocants += multiplicity;
    }

    private boolean isSingleSuffixAndHasConnectionPoint(Suffix suffix) {
        return suffix.getType() == Suffix.NOT_SET
        && suffix.getMultiplicity() == 1
        && structure.hasConnectionPoint()
        && structure.isConnectionPointDefaultForSuffix;
    }
    
    /**
     * Fills locants with multiplicity entries and returns false when the chosen places are not all
     * equivalent by graph invariant. For multiple bonds each entry is a BondNumber over two atoms.
     */
    private boolean calculateLocants(ArrayList<Locant> locants, int radical, int multiplicity, 
                                        boolean spaceSep, boolean isRealBond, boolean isMultiBond, boolean bridge, boolean isHeteroOrCharge) {
        boolean isUnAmbigous = true;
        // Space-separated ligands cycle through the space-attach atoms: attach list [3,5] with
        // multiplicity 3 gives 3, 5, 3, all tied to the parent index.
        if (spaceSep && !structure.spaceAttach.isEmpty()) {
            int parent = structure.calcParentIndex();
            IntVector vec;
            for (int i = 0; i < multiplicity; i++) {
                vec = structure.spaceAttach;
                locants.add(new SimpleLocant(vec.get(i % vec.size()), parent));
            }
            return true;
        } 
        possiblePlaces = processFreePlacesWithMultiplicity(radical, isRealBond, isMultiBond, isHeteroOrCharge);
        if (possiblePlaces.isEmpty()) {
            throw new NameImportException("Cannot calculate ligands.");
        }
        // One candidate cannot form an atom pair, so bond mode is dropped.
        if (possiblePlaces.size() == 1) {
            isMultiBond = false;
        }
        // In bond mode the list holds consecutive atom pairs, so the number of usable places is
        // half its length.
        int size = isMultiBond ? possiblePlaces.size() / 2 : possiblePlaces.size();
        int count;
        // Exactly enough places: they are taken in list order and reserved.
        if (size == multiplicity) {
            if (isMultiBond) {
                int atom1, atom2;
                for (int i = 0; i < multiplicity; i++) {
                    atom1 = possiblePlaces.remove(0);
                    atom2 = possiblePlaces.remove(0);
                    locants.add(new BondNumber(new SimpleLocant(atom1, 0), new SimpleLocant(atom2, 0)));
                    reserve(atom1, radical);
                    reserve(atom2, radical);
                }
            } else {
                int locant;
                for (int i = 0; i < multiplicity; i++) {
                    locant = possiblePlaces.remove(0);
                    locants.add(new SimpleLocant(locant, 0));
                    reserve(locant, radical);
                }
            }
        } else if (size > multiplicity) {
            // The ambiguity test compares each place's graph invariant with the first one's.
            // Without a molecule all invariants are 0, which counts as unambiguous.
            if (isMultiBond || bridge || !calcAsChain(possiblePlaces, multiplicity)) {
                int[] pgrinv = getGraphInvariantsOfPossibleFreePlaces(possiblePlaces);
                int def = pgrinv[0];
                for (int i = 1; i < pgrinv.length; i++) {
                    if (def != pgrinv[i]) {
                        isUnAmbigous = false;
                        break;
                    }
                }
                // Only one pair is taken here, whatever the multiplicity.
                if (isMultiBond) {
                    int atom1 = possiblePlaces.remove(0);
                    int atom2 = possiblePlaces.remove(0);
                    locants.add(new BondNumber(new SimpleLocant(atom1, 0), new SimpleLocant(atom2, 0)));
                    reserve(atom1, radical);
                    reserve(atom2, radical);
                } else {
                    int locant;
                    for (int i = 0; i < multiplicity; i++) {
                        locant = possiblePlaces.remove(0);
                        locants.add(new SimpleLocant(locant, 0));
                        // Bridge ends are blocked outright through the -1 radical.
                        reserve(locant, bridge ? -1 : radical);
                    }
                } 
            } else {
                // Chain-style choice: 1, then the last atom, then 2, 3 and onward. A five-atom
                // chain with multiplicity 3 gets 1, 5, 2. With multiplicity 1 only the last atom
                // is used.
                if (multiplicity > 1) {
                    locants.add(new SimpleLocant(1, 0));
                    reserve(1, radical);
                }
                locants.add(new SimpleLocant(basicAtomCount, 0));
                reserve(basicAtomCount, radical);
                for (int i = 1; i < multiplicity - 1; i++) {
                    locants.add(new SimpleLocant(i % basicAtomCount + 1, 0));
                    reserve(i % basicAtomCount + 1, radical);
                }
                possiblePlaces.clear();

            }
        } else {
            // Too few places: the list wraps around, so places [2,4] with multiplicity 3 give 2,
            // 4, 2.
            count = size;
            int atom1, atom2, locant;
            if (isMultiBond) {
                for (int i = 0; i < multiplicity; i++) {
                    atom1 = possiblePlaces.get(2 * (i % count));
                    atom2 = possiblePlaces.get(2 * (i % count) + 1);
                    locants.add(new BondNumber(new SimpleLocant(atom1, 0), new SimpleLocant(atom2, 0)));
                    reserve(atom1, radical);
                    reserve(atom2, radical);
                }
            } else {
                for (int i = 0; i < multiplicity; i++) {
                    locant = possiblePlaces.get(i % count);
                    locants.add(new SimpleLocant(locant, 0));
                    reserve(locant, radical);
                }
            }
            possiblePlaces.clear();
            
        }
        return isUnAmbigous;
    }

    /**
     * Treats the run as one group whose multiplicity is its size, taking radical and hetero status
     * from its first member.
     */
    private void calcLocantForMultiLigand(ArrayList<Structure> structures) {
        
        Structure struc = structures.get(0);
        int multiplicity = structures.size();
        int radical = struc.getRadicalMultiplicity();
        ArrayList<Locant> locants = new ArrayList<Locant>();
        boolean isHetero = Util.isHetero(struc);
        calculateLocants(locants, radical, multiplicity, struc.isSpaceSeparated(), true, false, struc instanceof Bridge, isHetero);
        addLocants(locants, structures, struc instanceof HeteroAtom || !isHetero);
        
    }

    /**
     * The default hands the i-th locant to the i-th structure. Otherwise each oxygen neighbour of
     * a locant atom takes the next structure, so an atom with two oxygens serves two structures,
     * and structures beyond the oxygen count get no locant.
     */
    private void addLocants(ArrayList<Locant> locants, ArrayList<Structure> structures, boolean isdefault) {
        Structure s;
        int sind;
        int index;
        MolAtom atom;
        if (!isdefault && structure.molecule != null) {
            sind = 0;
            for (int i = 0; i < locants.size() && sind < structures.size(); i++) {
                index = structure.getAtomIndex(locants.get(i).getValue());
                atom = structure.molecule.getAtom(index);
                for (int j = 0; j < atom.getBondCount(); j++) {
                    if (Util.isOxygen(atom.getBond(j).getOtherAtom(atom)) && sind < structures.size()) {
                        s = structures.get(sind++);
                        s.addLocant(locants.get(i));
                        s.setLocantCalculated(true);
                    }
                }
            }
        
        } else {
            for (int i = 0; i < locants.size(); i++) {
                s = structures.get(i);
                s.addLocant(locants.get(i));
                s.setLocantCalculated(true);
            }
        }

    }
    
    /**
     * Lists the attachable atom numbers, each repeated once for every attachment it can still
     * take. In bond mode the list is turned into adjacent atom pairs.
     */
    private IntVector processFreePlacesWithMultiplicity(int radical, boolean isBond, boolean isMultiBond, boolean isHeteroOrCharge) {
        IntVector possiblePlaces = new IntVector();
        IntVector mul = new IntVector();
        IntVector atomnumbers = new IntVector();
        
        if (isHeteroOrCharge) {
            structure.getAtomNumbersForHeteroAtom(atomnumbers);
        } else {
            structure.getAtomNumbers(atomnumbers, radical);
        }
        
        int rgroupcount = 0;
        int impH;
        int resval;
        for (int i = 0; i < atomnumbers.size(); i++) {
            int index = atomnumbers.get(i);
            resval = index < reservedPlaces.length ? reservedPlaces[index]: 0;
            // R-group priority places are inserted at the front in the order found, with a repeat
            // count equal to how far below zero they are.
            if (resval < 0) {
                possiblePlaces.add(rgroupcount, index);
                mul.add(rgroupcount++, -resval);
                
            } else {
                // Free hydrogens are the implicit hydrogens minus prior reservations. A multiple
                // bond gets one extra, which lets a place already used once stay eligible.
                impH = structure.molecule == null ? 0 : 
                                structure.ImplicitHCount(0, index) - resval + (isMultiBond ? 1 : 0);
                // A full place that is also blocked gets -1, so canAttach rejects it for any
                // positive radical.
                if (impH == 0 && resval >= 10) {
                    impH = -1;
                }
                if (isHeteroOrCharge) {
                    impH = 1;
                }
                
                if (canAttach(index, radical, isBond, false, impH)) {
                    possiblePlaces.add(index);
                    // The repeat count is free hydrogens divided by radical, at least 1: three
                    // hydrogens give 3 copies for radical 1 and 1 copy for radical 2.
                    mul.add(radical > 0 && !isMultiBond ? Math.max(impH / radical, 1) : 1);
                }
            }
        }
        

        // If nothing qualifies, the first atom number is used, or 1 when there are none, so
        // callers always get a candidate.
        if (possiblePlaces.isEmpty()) {
            possiblePlaces.add(atomnumbers.isEmpty() ? 1 : atomnumbers.get(0));
            mul.add(1);
        }
        
        IntVector vec = calcMultiPlaces(possiblePlaces, mul);
        if (!isMultiBond) {
            return vec;
        }
        
        possiblePlaces = new IntVector();
        int index; 
        // Pairs each atom with the next number, when consecutive, or with a later bonded atom in
        // the list. The partner is removed so it is not paired twice.
        for (int i = 0; i < vec.size() - 1; i++) {
            if (vec.get(i) == vec.get(i + 1) - 1) {
                possiblePlaces.add(vec.get(i));
                possiblePlaces.add(vec.get(i + 1));
                vec.remove(i + 1);
            } else if ((index = getOtherAtomOfBond(vec, i)) > 0) {
                possiblePlaces.add(vec.get(i));
                possiblePlaces.add(vec.get(index));
                vec.remove(index);
            }
        }
        if (possiblePlaces.isEmpty()) {
            possiblePlaces.add(1);
        }
        
        return possiblePlaces;
    }
    

    /**
     * Returns the list position of a bonded neighbour that appears later than index, or -1 when
     * there is none or no molecule exists.
     */
    private int getOtherAtomOfBond(IntVector vec, int index) {
        if (structure.molecule == null) {
            return -1;
        }
        int atomIndex = vec.get(index);
        MolAtom atom = structure.molecule.getAtom(structure.getAtomIndex(atomIndex));
        MolAtom atom2;
        int atomIndex2;
        for (int i = 0; i < atom.getBondCount(); i++) {
            atom2 = atom.getBond(i).getOtherAtom(atom);
            atomIndex2 = structure.getMappedIndex(structure.getMolecule().indexOf(atom2));
            if (vec.indexOf(atomIndex2) > index) {
                return vec.indexOf(atomIndex2);
            }
        }
        return -1;
    }

    /**
     * Its one caller passes spaceAttach as false. Radical 0 needs an unreserved place, a negative
     * radical accepts any place, and without a molecule the place must stay below the block value
     * of 10.
     */
    private boolean canAttach(int index, int radical, boolean isBond, boolean spaceAttach, int impH) {
        if (isBond // check for not attachable places only for bonds
            && structure.noAttach.contains(index) 
            && (!spaceAttach || !structure.spaceAttach.contains(index))) {
           
            return false;
        } 
        if (radical == 0) {
            return reservedPlaces[index] == 0;
        } 
        if (radical < 0) {
            return true;
        } 
        if (structure.molecule == null) {
            return reservedPlaces[index] < 10;
        }
        if (impH >= radical) {
            return true;
        }
        return false;
    }

    /**
     * Maps each candidate's atom number to its atom index and reads that atom's graph invariant,
     * keeping candidate order.
     */
    private int[] getGraphInvariantsOfPossibleFreePlaces(
            IntVector possiblePlaces) {

        if (structure.molecule == null) {
            return new int[possiblePlaces.size()]; // all elements are 0
        }

        int[] pgrinv = new int[possiblePlaces.size()];
        int[] grinv = new int[structure.molecule.getAtomCount()];
        structure.molecule.getGrinv(grinv);
        for (int i = 0; i < possiblePlaces.size(); i++) {
            pgrinv[i] = grinv[structure.getAtomIndex(possiblePlaces.get(i))];
        }

        return pgrinv;
    }

    /**
     * Expands places by their counts: places [2,5] with counts [2,1] give [2,2,5].
     */
    private IntVector calcMultiPlaces(IntVector places, IntVector mul) {
        IntVector vec = new IntVector();
        for (int i = 0; i < places.size(); i++) {
            for (int j = 0; j < mul.get(i); j++) {
                vec.add(places.get(i));
            }
        }
        return vec;
    }
    
    /**
     * True for a hetero chain or a carbon chain whose counted atoms number more than one.
     */
    private boolean isChain() {
        boolean isHeteroChain = structure instanceof HeteroChain;
        String smi = structure instanceof SimpleStructure ? 
                     ((SimpleStructure)structure).getValue(): "";
        boolean isChain = isHeteroChain || Util.isCharbonChain(smi);
        int atomCount = isChain ? Util.atomCount(smi) : 0;
        return isChain && atomCount > 1;
    }

    /**
     * Decides whether calculateLocants may use the ends-first chain order. The last atom must be a
     * candidate, and a single group always qualifies.
     */
    private boolean calcAsChain(IntVector places, int mul) {
        // specific rules to call chain
        if (!isChain() || !places.contains(basicAtomCount) || mul < 1) {
            return false;
        }
        if (mul < 2) {
            return true;
        }
        Suffix s;
        Structure s1, s2;
        // The first suffix located at 1 whose name ends in "oic acid" decides the case from the
        // first two substituents. Without such a suffix the chain order applies.
        for (int index = 0; index < structure.suffixCount(); index++) {
            s = structure.getSuffix(index);
            if (!s.getLocant().contains(new SimpleLocant(1, 0)) 
                    || !s.getName().endsWith("oic acid")) {
                continue;
            }

            s1 = structure.substituentCount() > 0? structure.getSubstituent(0): null;
            s2 = structure.substituentCount() > 1? structure.getSubstituent(1): null;
            return Util.canBeBasic(s1, s2) 
                || s2 == null && s1 != null && s1.substituentCount() == 0
                ;
        }
        return true;
    }
    
    /**
     * Fills a chain suffix from both ends, or from a free chain end when that applies. It returns
     * whether the candidates left over equal the multiplicity.
     */
    protected boolean calcLocantsForChain(Suffix suffix, int radical, boolean isBond) {
        IntVector vec = processFreePlacesWithMultiplicity(radical, isBond, false, false);
        LocantList ll = new LocantList();
        SimpleLocant loc;
        int index;
        // A single non-radical suffix after earlier locants goes to a free chain end, if one
        // exists.
        if ((suffix.getMultiplicity() == 1 && createdLocants > 0)
            && (suffix.getType() != Suffix.RADICAL
                && (index = getFreeEndOfTheChain(vec, suffix)) > -1)) {
            loc = new SimpleLocant(index, 0);
            ll.tryAddLocant(loc);
        } else {
            // Alternates between the front and back of the candidates: [1,2,3,4,5] with
            // multiplicity 3 gives 1, 5, 2.
            for (int i = 0; !vec.isEmpty() && i < suffix.getMultiplicity(); i += 2) {
                loc = new SimpleLocant(vec.remove(0), 0);
                ll.tryAddLocant(loc);
                if (!vec.isEmpty() && i < suffix.getMultiplicity() - 1) {
                    loc = new SimpleLocant(vec.removeLast(), 0);
                    ll.tryAddLocant(loc);
                }
            }
        }
        if (suffix.getName().equals("on")) {
            // A two-atom chain has no inner atom once both ends are blocked, so position 2 is
            // added directly.
            if (basicAtomCount == 2 && suffix.getMultiplicity() > 1) {
                ll.addLocant(new SimpleLocant(2, 0));
            }
            if (ll.size() < suffix.getMultiplicity()) {
                throw new NameImportException("Cannot place ligand: \"one\"");
            }
        }
        suffix.setLocant(ll);
        return vec.size() == suffix.getMultiplicity();
    }

    /**
     * Prefers atom 1 when it is a candidate, not the connection point, and has one bond. Otherwise
     * it takes the last atom under the same test, minus the connection-point check. It returns -1
     * when neither qualifies.
     */
    private int getFreeEndOfTheChain(IntVector vec, Suffix suffix) {
        MolAtom atom;
        int index;
        if (vec.contains(1) 
            && !hasConnectionPointOn(structure, 1, suffix)
            && (atom = structure.getMolecule().getAtom(structure.getAtomIndex(1))) != null
            && atom.getBondCount() == 1) {
            return 1;
        } 
        if (vec.contains(index = basicAtomCount)
            && (atom = structure.getMolecule().getAtom(structure.getAtomIndex(index))) != null
            && atom.getBondCount() == 1) {
            return basicAtomCount;
        } 
        return -1;
    }

    /**
     * Only substructures can have a connection point. For suffixes other than radical, amide and
     * amine, the first radical suffix's first locant marks that point, and 1 is assumed when there
     * is none.
     */
    private boolean hasConnectionPointOn(Structure struc, int index, Suffix suffix) {
        if (struc.getParent() == null) {
            return false;
        }
        Suffix s;
        if (suffix.getType() != Suffix.RADICAL && suffix.getType() != Suffix.AMIDE && suffix.getType() != Suffix.AMINE) {
            for (int i = 0; i < struc.suffixCount(); i++) {
                s = struc.getSuffix(i);
                if (s.getType() == Suffix.RADICAL) {
                    return s.getLocant().getLocant(0).getValue() == index;
                }
            }
            return index == 1;
        }
            
        return false;
    }

   
}
