/*
 * Restructures a parsed name tree when a substituent's locant does not fit the structure it hangs
 * on. When validation is enabled, checkTree runs two passes. The first lifts Greek-letter-located
 * children of acid-like or alpha/beta-valued parents up one level. The second works depth first,
 * children before parents. For each single-locant child it either turns the locant into a radical
 * "yl" suffix, passes the locant to a suffix or to the parent, or moves the child and its
 * following clones to the grandparent or to a sibling. The changed flag and the singleAtoms map
 * are shared by all calls within one checkTree run.
 */
package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.NameImportException;
import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AzaLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.marvin.io.formats.name.nameimport.parse.data.HeteroAtom;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SimpleStructure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Suffix;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SuffixFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;

/**
 * Checks substituents whose locants do not fit their parent and moves them,
 * hands the locant on, or turns it into a radical suffix.
 */
public class InvalidLocantChecker implements Refactoring<Structure> {

	/**
	 * When false, checkTree leaves the tree untouched and reports no change.
	 */
	private boolean validateLocants;
	/**
	 * Set by every edit in either pass, then returned by checkTree.
	 */
	private boolean changed = false;
	/**
	 * Identity-keyed record of parents once judged possibly mono-atomic, so later children of the
	 * same parent still see it that way after its substituents change.
	 */
	private IdentityHashMap<Structure,Boolean> singleAtoms;
	
	public InvalidLocantChecker(boolean validateLocants){
		this.validateLocants = validateLocants;
	}
	
	@Override
	public boolean checkTree(Structure root) {
		if(!validateLocants){
			return false;
		}
		// Reset per run because one instance may check several trees.
		changed = false;
		replaceLocantsWithGreekLetters(root);
		// Must exist before the second pass, since replaceLocantOrSubstituent reads and fills it;
		// a fresh map keeps judgements from a previous tree out.
		singleAtoms = new IdentityHashMap<Structure, Boolean>();
		replaceInvalidLocants(root);
		return changed;
	}

	/**
	 * Recurses into children first, then acts on a non-root struc whose parent either has alpha or
	 * beta in its value or has a functional group that struc lacks. Candidates are collected into
	 * a separate list first, so the substituent list being looped over is not changed during the
	 * loop.
	 */
	private void replaceLocantsWithGreekLetters(Structure struc) {
		int subCount = struc.substituentCount();
		for (int i = 0; i < subCount; i++) {
			replaceLocantsWithGreekLetters(struc.getSubstituent(i));
		}
		boolean hasImplicitGreekLetter = hasImplicitGreekLetter(struc.getParent());
		boolean hasFunctionalGroup = hasFunctionalGroup(struc.getParent()) && !hasFunctionalGroup(struc);
		if(struc.isRoot() || (!hasImplicitGreekLetter && !hasFunctionalGroup)){
			return;
		}
		ArrayList<Structure> greekLocants = new ArrayList<>();
		for(Structure s: struc.getSubstituentList()){
			if(hasGreekLocant(s)){
				greekLocants.add(s);
			}
		}
		for(Structure s: greekLocants){
			// && binds tighter than ||, so a child moves when the parent has a functional group
			// but no alpha/beta, or when the parent's value contains the child's first locant
			// text, used unescaped as a regular-expression fragment.
			if(hasFunctionalGroup && !hasImplicitGreekLetter || hasImplicitGreekLetter(struc.getParent(), s.getLocantInParent().getLocant(0).toString())){
				struc.removeSubstituent(s);
				struc.getParent().addSubstituent(s);
				changed = true;
			}
		}
	}

	/**
	 * Checks in order: null or a name containing "sulf" gives false even with matching suffixes;
	 * any suffix of type 0, 1 or 5 gives true; otherwise the result depends only on the name
	 * containing "acid".
	 */
	private boolean hasFunctionalGroup(Structure struc) {
		if(struc == null){
			return false;
		}
		String name = struc.getName();
		if(name != null &&  name.contains("sulf")){
			return false;
		}
		for(Suffix suffix: struc.getSuffixList()){
			int type = suffix.getType();
			if(type == 0 || type == 5 || type == 1){
				return true;
			}
		}
		return (name != null && name.contains("acid"));
	}

	private boolean hasGreekLocant(Structure struc) {
		if(!struc.hasLocant()){
			return false;
		}
		// Only the first locant in the parent is examined.
		return struc.getLocantInParent().getLocant(0).isGreekLetter();
	}

	private boolean hasImplicitGreekLetter(Structure struc, String locant) {
		return struc instanceof SimpleStructure && ((SimpleStructure)struc).getValue().matches(".*"+locant+".*");
	}

	private boolean hasImplicitGreekLetter(Structure struc) {
		return struc instanceof SimpleStructure && ((SimpleStructure)struc).getValue().matches(".*(alpha|beta).*");
	}

	private int replaceInvalidLocants(Structure struc) {
		// The recursive call returns a negative count when children were moved out, so the index
		// steps back to revisit the slot that now holds the next child, and at most back to the
		// first slot.
		for (int i = 0; i < struc.substituentCount() && i >= 0; i++) {
			Structure s = struc.getSubstituent(i);
			// Example: at i = 2 a child moves two structures out and returns -2, so i becomes 0
			// and the loop's increment resumes at slot 1. Clamping to -1 makes the loop restart at
			// slot 0 at worst.
			i = Math.max(i + replaceInvalidLocants(s), -1);
		}
		// The structure's own result goes back to its parent's loop.
		return replaceInvalidLocants(struc, false);
	}
	
	/**
	 * Returns 0 when parentStruc's substituent list is unchanged in length, otherwise usually
	 * minus the number of children moved out. When rec is true, a missing parent means the locant
	 * was passed up past the root, which is reported as invalid numbering.
	 */
	private int replaceInvalidLocants(Structure struc, boolean rec) { // rec (for recursive) is true if struc is reached by checking the parent of originally checked structure
		if (rec && struc.getParent() == null) {
			throw new NameImportException("Invalid numbering.");
		}
		
		if (struc.getParent() instanceof HeteroAtom) {
			throw new NameImportException("Name cannot be recognized.");
		}
		if (struc == null || struc instanceof HeteroAtom || !struc.hasLocant() || (struc instanceof SimpleStructure && ((SimpleStructure) struc).getValue().length() == 0)) {
			return 0;
		}
		// A locant on a parentless structure can only describe radical positions, so it goes to
		// multiRadicalCheck.
		if(struc.getParent() == null){
			multiRadicalCheck(struc, rec);
			return 0;
		}
		// Multi-locant children are left as they are.
		if(struc.getLocantInParent().size() > 1){
			return 0;
		}
		// For these parent names, the parent having the same locant is not treated as a clash;
		// they are also passed to the mono-atomic-chain tests.
		HashSet<String> exceptions = new HashSet<String>();
		exceptions.add("carbonyl");
		exceptions.add("sulfinyl");
		exceptions.add("sulfonyl");
		Structure parentStruc = struc.getParent();
		// Non-simple parents get an empty name, so neither the exception set nor the "acet" test
		// in isRadicalNumbering matches them.
		String name = parentStruc instanceof SimpleStructure ? parentStruc.getName() : "";
		Locant locant = struc.hasLocant() ? struc.getLocantInParent().getLocant(0) : null;
		if (struc instanceof SimpleStructure && parentStruc instanceof SimpleStructure && Util.atomCount(((SimpleStructure) struc).getValue()) == 1) {
			// a single-atom child hands its hydrogens over to its parent
			int count = struc.hydroCount();
			// Index 0 is used each time because every removal shifts the rest down; count is read
			// before the loop.
			for (int i = 0; i < count; i++) {
				parentStruc.addHydro(struc.getHydro(0));
				struc.removeHydro(0);
				changed = true;
			}
		}
		// Read as (parent already has this locant, directly or as the Greek letter's number, and
		// is not an exception) or (spaceCheck fails). In this branch the child is never moved: it
		// either becomes a radical or stays as it is.
		if (hasLocant(parentStruc, locant)&& !exceptions.contains(name) || !spaceCheck(struc, parentStruc)){
			if (isRadicalNumbering(parentStruc, struc, locant, name)) {
				// The child's own locant list becomes the suffix's locants and is detached from
				// the parent link.
				Suffix s = SuffixFactory.createSuffix("|", "yl", struc.getLocantInParent(), 1, Suffix.RADICAL);
				struc.addSuffix(s);
				struc.setLocantInParent((LocantList)null);
				changed = true;
			}
			return 0;
		}
	
		ArrayList<Structure> cloneStructures = new ArrayList<Structure>();
		cloneStructures.add(struc);
		// Only the unbroken run of clones right after struc is gathered; the first sibling that is
		// not its clone ends it.
		for (int i = parentStruc.indexOf(struc) + 1; i < parentStruc.substituentCount() && parentStruc.getSubstituent(i).getCloneOf() != null && parentStruc.getSubstituent(i).isCloneOf(struc); i++) {
			cloneStructures.add(parentStruc.getSubstituent(i));
		}
		return replaceLocantOrSubstituent(cloneStructures, parentStruc, exceptions);
	}
	
	/**
	 * Fails only when s and the sibling just before it are both space separated; a first child or
	 * an unspaced child passes.
	 */
	private boolean spaceCheck(Structure s, Structure parent) {
		if (!s.isSpaceSeparated()) {
			return true;
		}
		int index = parent.indexOf(s);
		if (index < 1) {
			return true;
		}
		Structure childBefore = parent.getSubstituent(index - 1);
		return !childBefore.isSpaceSeparated();
	}
	
	/**
	 * A non-root "oxy" never claims a locant. A Greek letter is also tried as its numeric form,
	 * keeping the original parent index.
	 */
	private boolean hasLocant(Structure struc, Locant locant) {
		if (!struc.isRoot() && "oxy".equals(struc.getName())) {
			return false;
		}
		if (struc.hasLocant(locant)) {
			return true;
		}
		if (locant.isGreekLetter()) {
			int numbering = Util.greekLetterToNumbering(locant.getValue());
			return struc.hasLocant(new SimpleLocant(numbering, locant.getParent()));
		}
		return false;
	}
	
	/**
	 * A space-separated child is a radical when the parent lacks the locant and the child already
	 * has a radical suffix. Otherwise every listed condition must hold, ending with the parent
	 * having no radical suffix of its own.
	 */
	private static boolean isRadicalNumbering(Structure parent, Structure child, Locant locant, String parentName) {
		if (child.isSpaceSeparated()) {
			return !parent.hasLocant(locant) && child.getFirstRadicalSuffixIndex() > -1;
		}
		if (parent.substituentCount() != 1) {
			return false;
		}
		if (!(locant instanceof SimpleLocant)) {
			return false;
		}
		if (parentName.indexOf("acet")< 0) {
			return false; // ex. ethenyl
		}
		if (child instanceof SimpleStructure && child.getName().endsWith("oxy")) {
			return false; // ex. ((phenylmethyl)oxy)acetyl
		}
		if (!child.isRoot && child instanceof SimpleStructure && child.hasLocant(locant) && child.getLocantInParent().size() == 1) {
			return parent.getFirstRadicalSuffixIndex() < 0;
		}
		return false;
	}

	/**
	 * Acts only when not reached recursively, the structure is parentless, and it has exactly one
	 * locant per substituent. It also requires that each substituent i has no locant of its own in
	 * the parent but carries locant i itself. All pairs are checked before any edit, so a single
	 * mismatch leaves everything unchanged. Carboxy structures are skipped.
	 */
	private void multiRadicalCheck(Structure struc, boolean rec){
		if (!rec && struc.getParent() == null) {
			LocantList locant = struc.getLocantInParent();
			if(locant == null || locant.size() != struc.substituentCount()){
				return;
			}
			if(struc instanceof SimpleStructure && ((SimpleStructure)struc).getType() == SimpleStructure.CARBOXY){
				return;
			}
			for(int i = 0; i < struc.substituentCount(); i++){
				Locant l = locant.getLocant(i);
				int parent = l.getParent();
				// Parent index is zeroed temporarily so the locant compares by value alone.
				l.setParent(0);
				if(struc.getSubstituent(i).hasLocant() || !struc.getSubstituent(i).hasLocant(l)){
					// The parent index is restored before returning, so the locant object is left
					// as found.
					l.setParent(parent);
					return;
				}
				l.setParent(parent);
			}
			struc.setLocantInParent((LocantList)null);
			for(int i = 0; i < struc.substituentCount(); i++){
				LocantList list = new LocantList();
				list.tryAddLocant(locant.getLocant(i));
				Suffix s = SuffixFactory.createSuffix("|", "yl", list, 1, Suffix.RADICAL);
				struc.getSubstituent(i).addSuffix(s);
				changed = true;
			}
		}
	}
	
	/**
	 * Tries the rewrites in a fixed order, and the first that applies wins. A branch that moves
	 * the first clone or all clones to the grandparent or a sibling returns minus the number
	 * moved. The last branch may instead return the result of rechecking the parent.
	 */
	private int replaceLocantOrSubstituent(ArrayList<Structure> cloneStructures, Structure parentStruc, HashSet<String> exceptions) {
		Structure firstClone = cloneStructures.get(0);
		Structure grandparent = parentStruc.getParent();
		Locant loc = firstClone.getLocantInParent().getLocant(0);
		// Once a parent qualifies it stays in singleAtoms for the rest of the run.
		boolean canBeSingle = ParserUtil.isMonoAtomicChain(parentStruc, exceptions) || singleAtoms.containsKey(parentStruc);
		boolean monoAtomicChain = canBeSingle && cloneStructures.size() == 1;
		if(canBeSingle){
			singleAtoms.put(parentStruc, true);
		}
		// An aza locant under an amide grandparent keeps the parent from counting as mono-atomic.
		boolean monoAtomicParent = canBeSingle && (!(loc instanceof AzaLocant) || !ParserUtil.isAmide(grandparent, true));
		boolean isFirstLigand = cloneStructures.get(0) == parentStruc.getSubstituent(0);
		int val;
		
		// Ethyloxyethan -> Ethyloxy
		if (!monoAtomicChain && grandparent != null && isOxy(parentStruc) && isFirstLigand) {
			// Each clone but the last gets its own copy of the oxy parent under the grandparent,
			// taking the clone's locant. The last clone stays, and its locant moves to the oxy
			// parent. With two clones, one new oxy copy is created.
			for(int i =0; i < cloneStructures.size()-1; i++){
				Structure ligand = cloneStructures.get(i);
				parentStruc.removeSubstituent(ligand);
				Structure clone = parentStruc.cloneStructure();
				clone.clearSubstituentList();
				clone.addSubstituent(ligand);
				parentStruc.removeSubstituent(ligand);
				clone.setLocantInParent(ligand.getLocantInParent());
				ligand.setLocantInParent(new LocantList());
				grandparent.addSubstituent(clone);
				changed = true;
			}
			Structure ligand = cloneStructures.get(cloneStructures.size()-1);
			parentStruc.setLocantInParent(ligand.getLocantInParent());
			ligand.setLocantInParent(new LocantList());
			return 0;
		}

		// Ethan-1-ethan-1-ol -> Ethan-1-oxy-1-ol
		if(!monoAtomicParent && cloneStructures.size() > 1 && grandparent != null){
			for(int i = 0; i < cloneStructures.size(); i++){
				parentStruc.removeSubstituent(cloneStructures.get(i));
				grandparent.addSubstituent(cloneStructures.get(i));
				changed = true;
			}
			return -cloneStructures.size();
		}
		
		//Ethan-1-oxyethan-1-ol -> Ethan-1-oxy-2-ol
		if(isOrthoMetaParaLigands(firstClone, parentStruc, monoAtomicParent, exceptions) && grandparent != null){
			parentStruc.removeSubstituent(firstClone);
			grandparent.addSubstituent(firstClone);
			changed = true;
			return -1;
		}
		
		//Ethan-1-oxy-1-ol -> Ethan-1-oxy-2-ol
		if(parentStruc.getLocantInParent() != null){
			if((val = checkOxyGroupWithMultipliedLigands(firstClone, parentStruc, grandparent)) != 0){
				changed = true;
				return val;
			}
			// Without a grandparent, nothing moves and 0 is returned.
			if(grandparent != null){
				grandparent.addSubstituent(firstClone);
				parentStruc.removeSubstituent(firstClone);
				changed = true;
				return -1;
			}
		}else{
			// The parent's first substituent becomes the new parent, unless it is the clone itself
			// or a structure judged the same.
			if(monoAtomicParent && parentStruc.substituentCount() > 1 && !parentStruc.getSubstituent(0).equals(firstClone) && !ParserUtil.isSameStructure(parentStruc.getSubstituent(0), firstClone)){
				Structure newparent = parentStruc.getSubstituent(0);
				newparent.addSubstituent(firstClone);
				parentStruc.removeSubstituent(firstClone);
				changed = true;
				return -1;
			}
			// Under a root parent, the locant becomes a radical position on the clone.
			if(grandparent == null && ParserUtil.canHasRadical(firstClone, loc)){
				firstClone.addSuffix(SuffixFactory.createSuffix("|", "yl",firstClone.getLocantInParent(), 1, Suffix.RADICAL));
				firstClone.setLocantInParent((LocantList)null);
				changed = true;
			}else{
				int index;
				// If the clone carries the locant itself and has a suffix without a locant, the
				// locant moves to that suffix.
				if (firstClone.hasLocant(loc) && !firstClone.isRoot() && (index= firstClone.indexOfUnLocantedSuffix()) > -1){
					firstClone.getSuffix(index).addLocant(loc);
					firstClone.setLocantInParent((LocantList)null);
					changed = true;
				}else{
					// Otherwise the locant is passed up to the parent and the parent is rechecked
					// with rec true. If the parent has no parent, that recheck throws "Invalid
					// numbering."
					parentStruc.setLocantInParent(firstClone.getLocantInParent());
					firstClone.setLocantInParent((LocantList)null);
					return replaceInvalidLocants(parentStruc, true);	
				}				
			}
		}
		return 0;
	}
	
	private boolean isOxy(Structure struc) {
		return "oxy".equals(struc.getName());
	}

	/**
	 * Also requires both structures to be simple, the parent name not in exceptions and not
	 * starting with "ox", and the grandparent to lack a significant suffix.
	 */
	private boolean isOrthoMetaParaLigands(Structure s, Structure parentStruc, boolean isMonoAtomicParent, HashSet<String> exceptions) {
		if(s instanceof SimpleStructure && parentStruc instanceof SimpleStructure){
			isMonoAtomicParent &= !exceptions.contains(parentStruc.getName());
			return isMonoAtomicParent && s.getLocantInParent().isOrthoMetaPara() && ParserUtil.isMonoAtomicChain(s, exceptions) && !parentStruc.getName().startsWith("ox") && !hasSignificantSuffix(parentStruc.getParent());
		}
		return false;
	}
	
	/**
	 * Any structure that itself has a parent counts as significant. A root counts if its name ends
	 * in "yl" or "acid", or if it has a radical suffix or any suffix value other than empty, "="
	 * or "#".
	 */
	private boolean hasSignificantSuffix(Structure struc) {
		if(struc == null){
			return false;
		}
		if(struc.getParent() != null){
			return true;
		}
		if(struc.getName() != null && (struc.getName().endsWith("yl") || struc.getName().endsWith("acid"))){
			return true;
		}else{
			for(int i =0; i < struc.suffixCount(); i++){
				Suffix s = struc.getSuffix(i);
				if(s.getType() == Suffix.RADICAL){
					return true;
				}
				if(s.getValue().length() > 0 && !s.getValue().equals("=") && !s.getValue().equals("#")){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * When struc is a clone of the oxy parent's first substituent, struc moves into a new oxy
	 * structure hung on the grandparent with struc's locant, and -1 is returned; otherwise 0.
	 */
	private int checkOxyGroupWithMultipliedLigands(Structure struc, Structure parentStruc, Structure grandParent) {
		if(parentStruc instanceof SimpleStructure && parentStruc.getName().equals("oxy") && grandParent != null){
			Structure ss = parentStruc.getSubstituent(0);
			if(struc.isCloneOf(ss)){
				Structure oxy = new SimpleStructure("O", "oxy");
				oxy.addSubstituent(struc);
				parentStruc.removeSubstituent(struc);
				oxy.setLocantInParent(struc.getLocantInParent());
				struc.setLocantInParent(new LocantList());
				grandParent.addSubstituent(oxy);
				return -1;
			}
		}
		return 0;
	}
}
