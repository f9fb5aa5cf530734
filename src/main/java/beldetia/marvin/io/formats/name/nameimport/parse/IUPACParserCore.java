/*
 * Builds a Structure tree from the token list of a lexed chemical name, reading the tokens from
 * right to left. Each pass of the instance parseTokens loop asks findMainGroup for the next main
 * group as a start index, end index and type code. getMainStructure then builds that group through
 * IUPACParser and attaches it to a NodeSet holding the root, a second root and the current
 * attachment node. After that, the suffixes, hydrogens, stereo descriptors, multipliers, locants,
 * separators and bracketed parts around the group are consumed. Bracket contents are parsed
 * recursively by new instances. A control copy of the tokens records what was consumed, leftover
 * non-separators raise NameImportException, and a fixed sequence of Refactoring checkers then
 * rewrites the finished tree.
 */
package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.NameImportException;
import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Atom;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AtomLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AzaLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.BracketToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.EndingToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Hydro;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.NonStdValenceLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Number;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Separator;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SpecialGroup;
import beldetia.marvin.io.formats.name.nameimport.lex.data.StereoNumber;
import beldetia.marvin.io.formats.name.nameimport.lex.data.StructureToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.marvin.io.formats.name.nameimport.parse.data.AcidGenerator;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Amine;
import beldetia.marvin.io.formats.name.nameimport.parse.data.BenzoFusedSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Compound;
import beldetia.marvin.io.formats.name.nameimport.parse.data.EsterGenerator;
import beldetia.marvin.io.formats.name.nameimport.parse.data.FusedSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.HantzschWidmanSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.HeteroAtom;
import beldetia.marvin.io.formats.name.nameimport.parse.data.HeteroChain;
import beldetia.marvin.io.formats.name.nameimport.parse.data.MultipliedSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.PolyCyclicSpiroSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SaltEnding;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SimpleStructure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Suffix;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SuffixFactory;
import beldetia.marvin.io.formats.name.nameimport.parse.data.VonBaeyerSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a core parser of this package. Deals with tokens and creates a
 * structure tree.
 */
public class IUPACParserCore {

    /**
     * Three tree pointers shared by one parsing pass. root is the top of the tree being built, and
     * actual is the node that newly found structures are attached to. secondRoot is what the pass
     * returns: refactorTree fills it from root when it is still null, and setDoubleParent moves
     * the old root into it when the current structure becomes the new root.
     */
    class NodeSet {

        Structure root;
        Structure secondRoot;
        Structure actual;

        Structure getRoot() {
            return root;
        }

        void setRoot(Structure root) {
            this.root = root;
        }

        Structure getSecondRoot() {
            return secondRoot;
        }

        void setSecondRoot(Structure secondRoot) {
            this.secondRoot = secondRoot;
        }

        Structure getActual() {
            return actual;
        }

        void setActual(Structure actual) {
            this.actual = actual;
        }

        @Override
        public String toString() {
            return "" + actual + " " + root + " " + secondRoot;
        }
    }

    /**
     * Pairs the atom stereo descriptors read by addStereoData with the structure they were read
     * for; they are placed later by addStereoDataToParents, which walks that structure's parents.
     */
    class StereoInfo {

        Structure parentStruc;
        LocantList stereoData;

        StereoInfo(Structure parentStruc, LocantList stereoData) {
            this.parentStruc = parentStruc;
            this.stereoData = stereoData;
        }

        Structure getParentStruc() {
            return parentStruc;
        }

        LocantList getStereoData() {
            return stereoData;
        }
    }
    /**
     * Builds a Structure from a token sublist and a type code chosen by findMainGroup.
     */
    private IUPACParser parser = new IUPACParser();
    /**
     * Most recently built structure. Almost every helper reads or replaces it implicitly instead
     * of taking it as an argument, so the call order inside parseTokens matters.
     */
    private Structure struc = null;
    /**
     * Set by handleDash once the attachment node is the root, cleared by a space or a bracket, and
     * copied onto each new structure.
     */
    private boolean dashConnected = false;
    /**
     * Queue of pending atom stereo descriptors; addStereoDataToParents places all of them and then
     * clears it.
     */
    private ArrayList<StereoInfo> stereoData = new ArrayList<StereoInfo>();
    /**
     * Filled only by rePositionLocant and drained two entries at a time by
     * addStereoDataToParents(true); null means no repositioning has happened yet.
     */
    private ArrayList<Structure> rePositionedLocants; //pairs of structures: stereo locants are moved from the first to the second
    /**
     * Mutated in place: findMainGroup, parseBracket and checkBiphenylGroup insert, replace or
     * remove tokens, so indexes computed before such a call may shift.
     */
    private ArrayList<Token> tokenList;
    /**
     * Copy of tokenList created at the first parse call of this instance. Consumed tokens are
     * removed from it with List.remove(Object), and any non-separator left at the end makes
     * checkControlList throw.
     */
    private ArrayList<Token> controlList;
    /**
     * Cursor that moves from the last token toward index 0; -1 means every token has been visited.
     */
    private int actIndex;
    /**
     * Last [start, end, type] triple from findMainGroup, read by addSuffixes and addSuffix to know
     * where the suffix tokens stop.
     */
    private int[] indexes;
    private final boolean validateLocants;

    /**
     * Constructor of the class with locant validation turned on.
     * @param tokenList containing parsed substituents
     */
    private IUPACParserCore(ArrayList<Token> tokenList) {
        // Used by oldParseTokens and parseTokens(tokenList, inBracket), so those entry points
        // parse with locant validation on.
        this.tokenList = tokenList;
        this.validateLocants = true;
    }

    /**
     * Constructor of the class
     * @param tokenList containing parsed substituents
     * @param validateLocants whether the locants should be validated
     */
    public IUPACParserCore(ArrayList<Token> tokenList, boolean validateLocants) {
        this.tokenList = tokenList;
        this.validateLocants = validateLocants;
    }
    /**
     * Switch shared by all instances: when true, the one-argument parseTokens hands the list to
     * RevolutionParser instead of this class.
     */
    public static boolean revolution = true;

    /**
     * The method which controls parsing. It creates the root of the substituents
     * @param tokenList containing the name parse
     * @return the parsed name to {@link Structure}
     */
    public static Structure parseTokens(ArrayList<Token> tokenList) {
        // Compound.parseRatio gets the first chance; a non-null result ends parsing here.
        Structure res = Compound.parseRatio(tokenList);
        if (res != null) {
            return res;
        }
        if (revolution) {
            return new RevolutionParser().parse(tokenList);
        }
        return oldParseTokens(tokenList);
    }

    public static Structure oldParseTokens(ArrayList<Token> tokenList) {
        // One-element array so the instance parser can write back the cursor position where it
        // stopped.
        int[] index = {tokenList.size() - 1};
        return new IUPACParserCore(tokenList).parseTokens(index, 0);
    }

    /**
     * If an opening bracket found its content is a complex name should be
     * computed following parsing rules.
     * @param tokenList containing the name parse
     * @param inBracket if it is calculated by a bracket content parser method
     * @return the parsed name to {@link Structure}
     */
    public static Structure parseTokens(ArrayList<Token> tokenList, int inBracket) {
        // inBracket becomes the close argument. A nonzero value stops the multiplied root from
        // being recorded and stops changeParentOfCarbonChains from moving the attachment node.
        int[] index = {tokenList.size() - 1};
        return new IUPACParserCore(tokenList).parseTokens(index, inBracket);
    }

    /**
     * The only entry point that can turn locant checking off; the flag reaches
     * InvalidLocantChecker through setRefactoringSteps.
     */
    static Structure parseTokens(ArrayList<Token> tokenList, boolean validatelocants) {
        int[] index = {tokenList.size() - 1};
        return new IUPACParserCore(tokenList, validatelocants).parseTokens(index, 0);
    }
    /**
     * When true, the parser prints each main group and each refactoring change to standard output.
     */
    public static boolean debug = false;

    private Structure parseTokens(int[] lastIndex, int close) {
        // Created once per instance, so a nested bracket parser, being a new instance, tracks only
        // the tokens inside its own bracket.
        if (controlList == null) {
            controlList = new ArrayList<Token>();
            controlList.addAll(tokenList);
        }
        actIndex = lastIndex[0];
        boolean isDoubleParent = false;
        // isDoubleParent, multiroot and multiParentSuffixes carry state from one pass of the loop
        // to the next.
        NodeSet nodes = new NodeSet();
        boolean spaceSeparated = false;
        int multiroot = 0;
        boolean isMultiroot = false;
        ArrayList<Suffix> multiParentSuffixes = new ArrayList<Suffix>();

        while (actIndex > -1) {
            // Besides returning the range, this sets struc to the new structure and attaches it to
            // the tree.
            indexes = getMainStructure(close, nodes, spaceSeparated);

            if (debug && indexes[0] >= 0) {
                System.out.print("Parsing: ");
                for (int i = indexes[0]; i <= indexes[1] && i < tokenList.size(); i++) {
                    System.out.print(tokenList.get(i));
                }
                System.out.println();
            }

            // Acts only when the previous pass left a multiplier of at least 2 on the root; it
            // then turns the repeated root into suffixes of the structure just built.
            isMultiroot = multiParentToSuffix(nodes, multiroot, spaceSeparated, multiParentSuffixes);
            isDoubleParent = setDoubleParent(isDoubleParent, nodes, true);
            // Reads the suffix tokens to the right of the main group, from the cursor down to
            // indexes[1]; it may rebuild struc if a suffix reaches into the main group.
            isDoubleParent = addSuffixes(isDoubleParent, nodes);

            struc.setSpaceSeparated(spaceSeparated);
            struc.setDashConnected(dashConnected);

            spaceSeparated = false;
            // The next reads start just left of the main group.
            actIndex = indexes[0] - 1;

            // Kept because later helper calls can replace indexes, while checkCarboxyGroup still
            // needs this main group's end.
            int tokenIndex = indexes[1];

            // One-element array used as an out parameter: cloneMultipliedSubstitients stores the
            // multiplier it read there, or leaves 1.
            int[] m = {1};
            Token token = cloneMultipliedSubstitients(m, nodes);
            int mul = m[0];

            // The multiplier is remembered only at top level and only when the new structure is
            // the root. For example, a root read with multiplier 2 sets multiroot to 2, which
            // triggers multiParentToSuffix on the next pass.
            if (nodes.getRoot().equals(struc) && close == 0) {
                multiroot = mul;
            } else {
                multiroot = 0;
            }

            addHydrogens(struc);

            // Descriptors go to the attachment node if it is space separated, otherwise to the
            // root; atom descriptors are only queued here.
            addStereoData(struc, nodes.getActual().isSpaceSeparated() ? nodes.getActual() : nodes.getRoot(), struc);

            boolean canBeParent = true;
            // Consumes every separator and non-ending bracket directly left of the structure
            // before the next main group is searched.
            while (NextTokenIsASeparator()) {
                canBeParent = false;
                checkCarboxyGroup(nodes, tokenIndex);
                Token t = tokenList.get(actIndex);

                if (t instanceof BracketToken) {
                    mul = parseBracket(lastIndex, nodes, spaceSeparated, mul);
                    isMultiroot = multiParentToSuffix(nodes, multiroot, spaceSeparated, multiParentSuffixes);
                } else if (t.getType() == Separator.DASH) {
                    handleDash(isDoubleParent, nodes);
                } else if (t.getType() == Separator.SPACE) {
                    spaceSeparated = handleSpace(nodes);
                } else {
                    // A separator that is neither a dash nor a space is stepped over without being
                    // consumed; controlListCleared ignores separators, so it causes no error.
                    actIndex--; //not known token at this point
                }
            }

            // struc becomes the attachment node in two cases. The first is when no separator lay
            // to its left, its multiplier was 1 and isActualParentNodeChange agrees. The second is
            // when it hangs under a top-level oxy node.
            if ((canBeParent && mul == 1 && isActualParentNodeChange(token)) || canBeParent(struc)) {
                nodes.setActual(struc);
            }
        }

        // Runs after all tokens were visited, so any unrecognised non-separator token fails the
        // whole parse.
        checkControlList();

        // Uses the value from the last multiParentToSuffix call, so only a conversion in the final
        // pass adds locants to the root.
        if (isMultiroot) {
            ParserUtil.addLocantsToMultiRoot(nodes.getRoot(), multiParentSuffixes);
        }
        refactorTree(nodes);
        // After the loop this is -1 or less, telling the caller that every token was read.
        lastIndex[0] = actIndex;

        // The second root is returned rather than the root because setDoubleParent and
        // refactorTree may have put the real top node there.
        return nodes.getSecondRoot();
    }

    /**
     * A bracket counts as a separator unless Util.isEnding accepts it, so bracketed endings are
     * left for suffix handling.
     */
    private boolean NextTokenIsASeparator() {
        return actIndex > -1 && (tokenList.get(actIndex) instanceof Separator
                || (tokenList.get(actIndex) instanceof BracketToken
                && !Util.isEnding(tokenList.get(actIndex))));
    }

    /**
     * Returns false in three cases: no tokens remain; struc is hetero and either has a locant or
     * the token from cloneMultipliedSubstitients is not a Separator; or struc is a HeteroAtom.
     * Otherwise it returns true.
     */
    private boolean isActualParentNodeChange(Token token) {
        if (actIndex < 0) {
            return false;
        }

        if (Util.isHetero(struc) && (struc.hasLocant() || !(token instanceof Separator))) {
            return false;
        }

        if (struc instanceof HeteroAtom) {
            return false;
        }

        if (token instanceof EndingToken) {
            return true;
        }

        return true;
    }

    private boolean canBeParent(Structure struc) {
        //the parent of the struc is an oxy group at the top of the tree
        if (struc.getParent() instanceof SimpleStructure
                && struc.getParent().getName().equals("oxy")) {
            return struc.getParent().getParent() == null;
        }

        return false;
    }

    private void checkControlList() {
        checkControlList(controlList);
    }

    /**
     * The error message lists every remaining token, separators included, separated by spaces.
     */
    private void checkControlList(ArrayList<Token> controlList) {
        if (!controlListCleared(controlList)) {
            String unknown = "";
            for (int t = 0; t < controlList.size(); t++) {
                unknown += controlList.get(t).toString() + " ";
            }
            throw new NameImportException("There is an unknown part of the name: " + unknown);
        }
    }

    /**
     * Turns a root that was read with a multiplier of at least 2 into FROMSTRUCTURE suffixes on
     * struc, one per substituent of the old root. Each suffix holds a substituent-free clone of
     * the old root. The next locant comes from the old root's new first substituent while i <
     * nodecount - 2, and from the old root's own locant after that. For nodecount 3: suffix 0 gets
     * substituent 0's locant, which is then removed; suffix 1 gets the former substituent 1's
     * locant; suffix 2 gets the root's locant.
     */
    private boolean multiParentToSuffix(NodeSet nodes, int multiroot, boolean spaceSeparated, ArrayList<Suffix> newSuffixes) {
        if (multiroot < 2 || spaceSeparated) {
            return false;
        }
        int nodecount = nodes.getRoot().substituentCount(true);
        LocantList locant = nodes.getRoot().getSubstituent(0).getLocantInParent();
        // Either struc itself or, when struc holds one clone per parent, the clone that each
        // suffix should go on.
        Structure newParent = getNodeToAddMultiParentsuffix(struc, nodecount, 0);

        // Salt suffixes whose multiplicity equals the count drop to 1, since each suffix now
        // carries its own copy.
        multiSaltsToSingle(nodes.getRoot(), nodecount);

        for (int i = 0; i < nodecount; i++) {
            Suffix suff = SuffixFactory.createSuffix("fromstructure", "fromstructure", locant, 1, Suffix.FROMSTRUCTURE);
            suff.setStructure(nodes.getRoot().cloneStructure());
            suff.getStructure().clearSubstituentList(true);
            suff.getStructure().setLocantInParent(locant);
            newParent.addSuffix(suff);
            newSuffixes.add(suff);
            suff.getStructure().setParent(newParent);

            if (i < nodecount - 2) {
                nodes.getRoot().removeSubstituent(0);
                locant = nodes.getRoot().getSubstituent(0).getLocantInParent();
            } else {
                locant = nodes.getRoot().getLocantInParent();
            }

            // Once newParent is struc itself, every later suffix also goes on struc.
            if (!newParent.equals(struc)) {
                newParent = getNodeToAddMultiParentsuffix(struc, nodecount, i + 1);
            }
        }
        nodes.setRoot(struc);
        nodes.setActual(struc);
        // struc is detached because it is now the top of the tree.
        struc.setParent(null);

        return true;
    }

    /**
     * Only suffixes of type SALT whose multiplicity equals mul are changed; the others keep
     * theirs.
     */
    private void multiSaltsToSingle(Structure struc, int mul) {
        for (int i = 0; i < struc.suffixCount(); i++) {
            Suffix suff = struc.getSuffix(i);
            if (suff.getType() == Suffix.SALT && suff.getMultiplicity() == mul) {
                suff.setMultiplicity(1);
            }
        }
    }

    /**
     * Returns basicStruc unless two things hold: its substituent count (with the true flag) equals
     * parentMul, and its non-HeteroAtom substituents are clones of one structure. In that case it
     * returns substituent index + heterocount. For example, with one HeteroAtom substituent and
     * index 0, the result is substituent 1.
     */
    private Structure getNodeToAddMultiParentsuffix(Structure basicStruc, int parentMul, int index) {
        if (basicStruc.substituentCount(true) != parentMul) {
            return basicStruc;
        }
        Structure clone = null;
        int heterocount = 0;
        for (int i = 0; i < basicStruc.substituentCount(); i++) {
            Structure ligand = basicStruc.getSubstituent(i);
            if (ligand instanceof HeteroAtom) {
                heterocount++;
            } else {
                if (i > heterocount && clone == null) {
                    return basicStruc;
                }
                if (clone != null && !clone.equals(ligand.getCloneOf())) {
                    return basicStruc;
                }
                clone = ligand.getCloneOf();
            }
        }
        return basicStruc.getSubstituent(index + heterocount);
    }

    /**
     * Applies when the attachment node is a SimpleStructure and the main group is a token accepted
     * by Util.isCharbonChain, followed directly by an "oxy" token. struc then becomes the
     * attachment node, so the prefixes read next hang on it.
     */
    private void checkCarboxyGroup(NodeSet nodes, int tokenIndex) {
        if (!(nodes.getActual() instanceof SimpleStructure)) {
            return;
        }
        Token t1 = tokenList.get(tokenIndex);
        Token t2 = tokenIndex < tokenList.size() - 1 ? tokenList.get(tokenIndex + 1) : null;
        if (Util.isCharbonChain(t1.getValue()) && t2 != null && t2.getName().equalsIgnoreCase("oxy")) {
            nodes.setActual(struc);
        }
    }
    /**
     * Refactoring steps built once by setRefactoringSteps and reused for every refactorTree call
     * of this instance.
     */
    ArrayList<Refactoring<Structure>> steps = new ArrayList<Refactoring<Structure>>();

    /**
     * Order matters because each checker sees the tree left by the previous one. HydrogenChecker
     * runs twice, with false near the start and true near the end. StereoDataChecker receives this
     * parser so that it can call addStereoDataToParents.
     */
    private void setRefactoringSteps() {
        if (steps.isEmpty()) {
            steps.add(new HantzschWidmanChecker());
            steps.add(new MultiAmineChecker());
            steps.add(new SaltChecker());
            steps.add(new CarbanilideChecker());
            steps.add(new PhenoxyChecker());
            steps.add(new AlcoholAcetateChecker());
            steps.add(new HydrogenChecker(false));
            steps.add(new PeroxyChecker());
            steps.add(new HydrazideChecker());
            steps.add(new NumberingChecker());
            steps.add(new CarbonicAcidChecker());
            steps.add(new SpaceSeparatedLigandChecker());
            steps.add(new StereoDataChecker(this));
            steps.add(new NLocantChecker());
            steps.add(new KetoneChecker());
            steps.add(new FunctionalGroupChecker());
            steps.add(new InvalidLocantChecker(validateLocants));
            steps.add(new DisulfideChecker());
            steps.add(new AmineChecker());
            steps.add(new HydrogenChecker(true));

            steps.add(new DLConfigChecker());
            steps.add(new MultiParentChecker());
        }
    }

    /**
     * Finishes one tree. It fills the second root from the root when empty and lets
     * SulfonamidoChecker work on the node set. It then runs the checker list on the root captured
     * before that step. Finally it replaces the second root with an ester from EsterGenerator when
     * isEster accepts the tree.
     */
    private void refactorTree(NodeSet nodes) {
        Structure root = nodes.getSecondRoot();

        if (root == null) {
            nodes.setSecondRoot(nodes.getRoot());
        }

        root = nodes.getSecondRoot();

        if (debug) {
            debugPrint("Before tree refactoring", root);
        }

        if (new SulfonamidoChecker().checkTree(nodes)) {
            if (debug) {
                debugPrint("Change by SulfonAmidoChecker", root);
            }
        }

        refactorTree(root);

        if (EsterGenerator.isEster(root)) {
            nodes.setSecondRoot(EsterGenerator.createEster(root));
            if (debug) {
                debugPrint("Change by EsterGenerator", nodes.secondRoot);
            }
        }
    }

    /**
     * Every step runs even if an earlier one changed nothing; the result of checkTree is used only
     * for debug output.
     */
    public void refactorTree(Structure root) {
        setRefactoringSteps();

        for (Refactoring<Structure> step : steps) {
            if (step.checkTree(root) && debug) {
                debugPrint("Change by " + step.getClass().getSimpleName(), root);

            }
        }
    }

    private void debugPrint(String stepName, Structure root) {
        System.out.println();
        System.out.println(stepName + ":");
        root.print();
        System.out.println();
    }

    /**
     * Parses a bracketed substituent found while consuming prefixes. An ion-numbering bracket is
     * instead rewritten into a space and an "ion" ending placed to its right. Otherwise the
     * content is parsed by a new parser with close 1 and attached to the chosen attachment node.
     * The multiplier and locant list left of the bracket are then read: a multiplier n adds n - 1
     * clones, and the locants are spread over the original and the clones. Returns the multiplier,
     * or 1 when none was found.
     */
    private int parseBracket(int[] lastIndex, NodeSet nodes, boolean spaceSeparated, int mul) {
        // True when a dash directly follows the bracket.
        boolean hasDash = actIndex < tokenList.size() - 1 && tokenList.get(actIndex + 1).getType() == Separator.DASH;
        BracketToken bracket = (BracketToken) tokenList.get(actIndex);

        LocantList numbering = bracket.toNumbering();
        if (numbering != null && numbering.getType() == LocantList.ION_NUMBERING) {
            // The inserted tokens are not added to the control list. Moving the cursor by 2 puts
            // it on the new ending, so the main loop resumes there.
            tokenList.add(actIndex + 1, new EndingToken("ion", "[ION]"));
            tokenList.add(actIndex + 1, new Separator(' '));
            actIndex += 2;
            return mul;
        }

        // The bracket itself is consumed before recursion; the nested parser tracks its contents
        // in its own control list.
        removeFromControlList(actIndex);
        lastIndex[0] = actIndex;
        // The previous structure, kept as a candidate attachment node for the bracket content.
        Structure s = struc;
        dashConnected = false;
        // The static entry with close 1 runs a new IUPACParserCore on the bracket contents, and
        // its result becomes struc.
        struc = parseTokens(bracket.getInside(), 1);

        struc.setSpaceSeparated(spaceSeparated);
        struc.setRoot(true);

        // Without a following dash, the previous structure may become the attachment node. The
        // three branches cover changeActualNeeded, a space-separated previous structure next to an
        // unseparated bracket, and a previous structure under a top-level oxy node.
        if (!hasDash && changeActualNeeded(nodes.getActual(), s, struc, mul)) {
            nodes.setActual(s);
        } else if (s.isSpaceSeparated() && !struc.isSpaceSeparated()) {
            nodes.setActual(s);
        } else if (canBeParent(s)) {
            nodes.setActual(s);
        }

        // A dash after the bracket sends the content to the root, unless the attachment node is
        // space separated or sits under a top-level oxy node.
        if (hasDash && !nodes.getActual().isSpaceSeparated() && !canBeParent(nodes.getActual())) {
            nodes.setActual(nodes.getRoot());
        }

        // Queued atom stereo data is placed before the new subtree is attached.
        addStereoDataToParents();

        nodes.getActual().addSubstituent(struc);

        // Resumes left of the bracket, skipping one dash if present.
        actIndex = lastIndex[0] - 1;
        LocantList l = null;

        if (actIndex > -1 && isDash(tokenList.get(actIndex))) {
            actIndex--;
        }

        // Example: tokens [locants 2,4][dash][Number 2][bracket] give mul 2. The number is
        // consumed, the dash is skipped, and the locant list is read next.
        if (actIndex > -1 && tokenList.get(actIndex) instanceof Number) {
            mul = ((Number) tokenList.get(actIndex)).getData();
            removeFromControlList(actIndex--);

            if (actIndex > -1 && isDash(tokenList.get(actIndex))) {
                actIndex--;
            }
        } else {
            mul = 1;
        }

        // With multiplier 1 and a locant already set inside the bracket, no outer locant is read.
        // If a separator lies just right of the cursor, the cursor steps onto it so the main
        // loop's separator handling sees it.
        if (mul == 1 && struc.hasLocant()) {
            if (actIndex < tokenList.size() - 1 && tokenList.get(actIndex + 1) instanceof Separator) {
                actIndex++;
            }
            return mul;
        }

        if (actIndex > -1 && Util.isNumbering(tokenList.get(actIndex))) {
            l = Util.getNumbering(tokenList.get(actIndex));

            // A stereo descriptor list is not a position locant, so it is left unconsumed and the
            // cursor moves one step right.
            if (l.getLocant(0) instanceof StereoNumber) {
                l = null;
                actIndex++;
            } else {
                removeFromControlList(actIndex--);
            }
        }

        // With multiplier 1 the whole list goes to struc. Otherwise struc gets the first locant
        // and clone i gets locant i + 1: locants 2,4,6 with mul 3 give 2 to struc and 4 and 6 to
        // the two clones.
        if (l != null) {
            if (mul == 1) {
                struc.addLocant(l);
            } else {
                struc.addLocant(l.getLocant(0));
            }
        }

        for (int i = 0; i < mul - 1; i++) {
            Structure clone = struc.cloneStructure();
            if (l != null) {
                clone.setLocantInParent(l.getLocant(i + 1));
            }
            nodes.getActual().addSubstituent(clone);
        }

        return mul;
    }

    /**
     * A space ends the current branch: later structures attach to the root, and the caller marks
     * the next one as space separated.
     */
    private boolean handleSpace(NodeSet nodes) {
        removeFromControlList(actIndex--);
        nodes.setActual(nodes.getRoot());
        dashConnected = false;
        return true;
    }

    /**
     * Handles a dash. A non-stereo LocantList left of it becomes a locant through addLocant, and
     * an Atom left of it becomes an AtomLocant through addAtom. Those helpers consume the dash, so
     * the removal below consumes the locant or atom; without either, it consumes the dash.
     * Hydrogens and stereo descriptors further left are then read for struc, and the attachment
     * node may move back to the root.
     */
    private void handleDash(boolean isDoubleParent, NodeSet nodes) {
        LocantList locantList = tokenList.get(actIndex - 1) instanceof LocantList
                ? (LocantList) tokenList.get(actIndex - 1) : null;

        if (locantList != null && !(locantList.getLocant(0) instanceof StereoNumber)) {
            addLocant(locantList);
        } else if (tokenList.get(actIndex - 1) instanceof Atom) {
            addAtom((Atom) tokenList.get(actIndex - 1));
        }

        removeFromControlList(actIndex--);

        addHydrogens(struc);

        Structure n = nodes.getActual().isSpaceSeparated() ? nodes.getActual() : nodes.getRoot();
        // Stereo data goes to the root-side node n when struc is a root and n's first substituent
        // is not space separated; otherwise it goes to struc itself.
        addStereoData(struc.isRoot() && (n.substituentCount() == 0 || !n.getSubstituent(0).isSpaceSeparated()) ? n : struc, n, struc);

        if (nodes.getRoot().equals(nodes.getActual())) {
            dashConnected = true;
        }

        // After a dash the next structure attaches to the root again, unless the tree is a double
        // parent or the attachment node is space separated.
        if (!nodes.getActual().equals(nodes.getRoot()) && !isDoubleParent
                && dashConnected && !nodes.getActual().isSpaceSeparated()) {
            nodes.setActual(nodes.getRoot());
        }
    }

    /**
     * Sets a locant list read before a dash. If struc already has a locant and a suffix can take
     * ligands, that old locant moves to the suffix first. The new list then goes to one of three
     * places. It goes to the nearest unlocanted space-separated ancestor when struc's first locant
     * is a simple one up to 100. When there are several locants, struc has a radical suffix and
     * struc has cloned children, each clone gets one locant. Otherwise the list goes to struc. The
     * token at the cursor, the dash when called from handleDash, is consumed.
     */
    private void addLocant(LocantList locantList) {
        Suffix canGetLigand;
        if (struc.hasLocant() && locantList.getType() != LocantList.ATOM_LOCANT && (canGetLigand = ParserUtil.getFirstSuffixForLigandAddition(struc, locantList.size())) != null) {
            canGetLigand.setLocant(struc.getLocantInParent());
            struc.setLocantInParent((LocantList) null);
        }

        Structure parentNode;
        if ((parentNode = addLocantToParentNode(struc)) != null) {
            parentNode.setLocantInParent(locantList);
        } else if (locantList.size() > 1 && struc.getFirstRadicalSuffixIndex() > -1
                && (parentNode = getNodeToAddMultiParentsuffix(struc, locantList.size(), 0)) != struc) {

            // If the first clone already holds the first locant, the list stays on struc instead
            // of being split.
            if (parentNode.hasLocant(locantList.getLocant(0))) {
                struc.setLocantInParent(locantList);
            } else {
                // Locants are handed out by position: clone i gets locant i, found through
                // getNodeToAddMultiParentsuffix.
                locantList.setParentIndex(0);
                parentNode.addLocant(locantList.getLocant(0));

                for (int i = 1; i < locantList.size(); i++) {
                    parentNode = getNodeToAddMultiParentsuffix(struc, locantList.size(), i);
                    parentNode.addLocant(locantList.getLocant(i));
                }
            }
        } else {
            struc.setLocantInParent(locantList);
        }
        removeFromControlList(actIndex--);
    }

    /**
     * Returns null unless struc's first locant is a SimpleLocant but not a NonStdValenceLocant,
     * has a value of at most 100, and the found ancestor has no locant yet.
     */
    private Structure addLocantToParentNode(Structure struc) {
        if (!struc.hasLocant()) {
            return null;
        }
        Locant firstLocant = struc.getLocantInParent().getLocant(0);
        if (!(firstLocant instanceof SimpleLocant) || firstLocant instanceof NonStdValenceLocant || firstLocant.getValue() > 100) {
            return null;
        }

        Structure parentNode = getSpaceSeparatedParentNode(struc);
        return (parentNode.hasLocant() ? null : parentNode);
    }

    /**
     * The locant is made from the name of the Atom token left of the cursor, and the cursor then
     * moves past the dash.
     */
    private void addAtom(Atom atom) {
        AtomLocant loc = new AtomLocant(((Atom) tokenList.get(actIndex - 1)).getName());
        struc.setLocantInParent(loc);
        removeFromControlList(actIndex--);
    }

    /**
     * Climbs until the parent is space separated and returns that parent; with no such ancestor it
     * returns the top node. Example: C under B under space-separated A gives A.
     */
    private Structure getSpaceSeparatedParentNode(Structure struc) {
        while (struc.getParent() != null && !struc.getParent().isSpaceSeparated()) {
            struc = struc.getParent();
        }
        if (struc.getParent() != null) {
            struc = struc.getParent();
        }
        return struc;
    }

    /**
     * True for an empty list or for a list holding only separators.
     */
    private boolean controlListCleared(ArrayList<Token> controlList) {
        for (int i = 0; i < controlList.size(); i++) {
            if (!(controlList.get(i) instanceof Separator)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The range is inclusive on both ends, and indexes outside the token list are skipped: {-1, 2}
     * removes the tokens at 0, 1 and 2. Each removal drops the first control entry equal to the
     * token.
     */
    private void removeFromControlList(int[] indexes) {
        for (int i = indexes[0]; i < indexes[1] + 1; i++) {
            if (i > -1 && i < tokenList.size()) {
                controlList.remove(tokenList.get(i));
            }
        }
    }

    /**
     * The index must lie inside tokenList.
     */
    private void removeFromControlList(int index) {
        controlList.remove(tokenList.get(index));
    }

    /**
     * Reads a multiplier left of struc's prefixes, skipping one dash before a number. If struc is
     * the root and has a base suffix, that suffix first becomes a new "acid" SimpleStructure,
     * which becomes the root with struc under it. The multiplier then does one of three things:
     * repeats a single-atom value, wraps the tree in a MultipliedSystem when a locant list with
     * parent indexes is present, or adds clones through addClones. The multiplier goes into
     * mul[0]. The returned token is the locant candidate, or the token at the cursor when no
     * number was found.
     */
    private Token cloneMultipliedSubstitients(int[] mul, NodeSet nodes) {
        Token token = actIndex > -1 ? tokenList.get(actIndex) : null;
        if (actIndex > 0 && token instanceof Separator && token.getType() == Separator.DASH
                && tokenList.get(actIndex - 1) instanceof Number) {
            token = --actIndex > -1 ? tokenList.get(actIndex) : null;
        }

        if (actIndex > -1 && token instanceof Number) {
            int acidSuff = ParserUtil.getBaseSuffixIndex(struc);
            if (struc == nodes.getRoot() && acidSuff > -1) {
                Suffix suffAcid = struc.getSuffix(acidSuff);
                String acid = suffAcid instanceof SaltEnding ? ((SaltEnding) suffAcid).getAtom() : struc.getSuffix(acidSuff).getValue();
                SimpleStructure s = new SimpleStructure(acid, "acid");
                struc.removeSuffix(acidSuff);
                nodes.setRoot(s);
                nodes.setActual(s);
                s.addSubstituent(struc);
            }

            mul[0] = ((Number) token).getData();
            // The locant candidate is two tokens to the left, else one to the left, else the first
            // token inside a numbering bracket.
            token = actIndex > 1 ? tokenList.get(actIndex - 2) : null;

            if (!(token instanceof LocantList)) {
                Token befToken = actIndex > 0 ? tokenList.get(actIndex - 1) : null;
                if (befToken instanceof LocantList) {
                    token = befToken;
                } else if (Util.isNumbering(befToken)) {
                    token = ((BracketToken) befToken).getInside().get(0);
                }
            }

            // A multiplied system needs struc to be the root and a locant list whose maximal
            // parent index is above 0.
            boolean isMultipliedSystem = nodes.getRoot() == struc && token instanceof LocantList && ((LocantList) token).getMaxParentIndex() > 0;
            boolean isSingleAtom = struc instanceof SimpleStructure && Util.atomCount(((SimpleStructure) struc).getValue()) == 1;

            if (isMultipliedSystem && isSingleAtom) {
                SimpleStructure ss = (SimpleStructure) struc;
                String atom = ss.getValue();
                // Single-atom multiplication concatenates the value, so "S" with multiplier 3
                // becomes "SSS", consuming one token leftwards per repetition.
                for (int i = 1; i < mul[0]; i++) {
                    ss.setValue(ss.getValue() + atom);
                    removeFromControlList(actIndex--);
                }
            } else if (isMultipliedSystem) {
                // Root suffixes move to the new system. The cursor jumps three tokens left, the
                // tokens from the locant list up to the number are consumed, and the multiplier is
                // reset to 1.
                MultipliedSystem ms = new MultipliedSystem(2, nodes.getActual(), (LocantList) token);
                ms.addSuffix(nodes.getRoot().getSuffixList());
                nodes.getRoot().clearSuffixList();
                nodes.setRoot(ms);
                nodes.setActual(ms);
                struc = ms;
                actIndex -= 3;
                removeFromControlList(new int[]{actIndex + 1, actIndex + 3});
                mul[0] = 1;
            } else {
                addClones(nodes.getActual(), mul, token);
            }
        }
        return token;
    }

    /**
     * Adds mul - 1 clones of struc to actual and consumes the multiplier; a multiplier of 1 only
     * marks struc as explicitly single. A non-stereo locant list then becomes actual's own locant
     * when it is a single locant and actual has a parent but no locant. Otherwise it is assigned
     * from the last substituent backwards: with mul 3 and locants 2,4,6, the last child gets 2,
     * the one before it 4, and the third from last 6. The two tokens left of the multiplier are
     * then consumed.
     */
    private void addClones(Structure actual, int[] mul, Token token) {
        Structure newStruc = struc.cloneStructure();
        if (mul[0] == 1) {
            struc.setExplicitSingle(true);
        }

        for (int i = 0; i < mul[0] - 1; i++) {
            actual.addSubstituent(newStruc);
            newStruc = newStruc.cloneStructure();
        }

        removeFromControlList(actIndex--);

        if (token != null && token instanceof LocantList && !(((LocantList) token).getLocant(0) instanceof StereoNumber)) {
            int index = 0;

            if (((LocantList) token).isSingleLocant() && actual.getLocantInParent() == null && actual.getParent() != null) {
                actual.setLocantInParent((LocantList) token);
            } else {
                while (mul[0] > index && index < ((LocantList) token).size()) {
                    Structure s = actual.getSubstituent(actual.substituentCount() - index - 1);
                    if (s == null) {
                        s = actual;
                    }
                    s.setLocantInParent(((LocantList) token).getLocant(index));
                    index++;
                }
            }

            removeFromControlList(new int[]{actIndex - 1, actIndex});
            actIndex -= 2;
        }
    }

    /**
     * Builds the structure for the next main group and attaches it. The token count is taken first
     * because findMainGroup can insert or remove tokens, and the cursor is shifted by the
     * difference. Type 22 wraps the finished tree in a MultipliedSystem or clones a
     * space-separated substituent. Type 25 builds a fused system, type 27 parses a bracket
     * recursively, and every other type goes to IUPACParser.getStructure. Throws
     * NameImportException when no structure results.
     */
    private int[] getMainStructure(int close, NodeSet nodes, boolean spaceSeparated) {
        int size = tokenList.size();

        int[] indexes = findMainGroup(actIndex, nodes.getRoot());

        // Example: splitting a thiol token in two grows the list by 1, so the cursor moves one
        // step right to stay on the same token.
        actIndex += (tokenList.size() - size);

        if (indexes[2] == 22) {
            int mul = ((Number) tokenList.get(actIndex)).getData();
            LocantList loc = indexes[0] == indexes[1] ? null
                    : (LocantList) tokenList.get(actIndex - 2);

            Structure actual = nodes.getRoot().substituentCount() > 0
                    ? nodes.getRoot().getSubstituent(0) : null;

            // When the root's first substituent is a space-separated node with a parent, it is
            // copied mul - 1 more times into that parent instead of wrapping the tree.
            if (actual != null && actual.getParent() != null && actual.isSpaceSeparated()) {
                for (int i = 0; i < mul - 1; i++) {
                    actual.getParent().addSubstituent(actual.cloneStructure());
                }
                refactorTree(nodes);
            } else {
                refactorTree(nodes);
                nodes.setRoot(new MultipliedSystem(mul, nodes.getSecondRoot(), loc));
            }
            struc = nodes.getRoot();
            // Root and second root are cleared, so the new structure starts a fresh tree at the
            // root check below.
            nodes.setRoot(null);
            nodes.setSecondRoot(null);
        } else if (indexes[2] == 25) {
            if (nodes.getSecondRoot() != null) {
                refactorTree(nodes);
            }
            List<Token> list = tokenList.subList(Math.max(indexes[0], 0),
                    Math.min(indexes[1] + 1, tokenList.size()));
            nodes.setRoot(IUPACParser.createFusedSystem(list, nodes.getRoot()));
            struc = nodes.getRoot();
            nodes.setRoot(null);
            nodes.setSecondRoot(null);
        } else if (indexes[2] == 27) {
            // The bracket content goes through the static one-argument entry, so
            // Compound.parseRatio or RevolutionParser may handle it first.
            ArrayList<Token> innerList = ((BracketToken) tokenList.get(indexes[0])).getInside();
            struc = parseTokens(innerList);
        } else {
            List<Token> list = tokenList.subList(Math.max(indexes[0], 0),
                    Math.min(indexes[1] + 1, tokenList.size()));
            struc = parser.getStructure(list, indexes[2]);
            struc.setSpaceSeparated(spaceSeparated);
        }

        if (struc != null) {
            // The first structure of a tree becomes both root and attachment node.
            if (nodes.getRoot() == null) {
                nodes.setRoot(struc);
                nodes.setActual(struc);
                struc.setRoot(true);
            } else if (spaceSeparated && nodes.getSecondRoot() != null) {
                // After a space, a new structure hangs under the second root when one exists.
                nodes.getSecondRoot().addSubstituent(struc);
            } else {
                // Bracket results keep the current attachment node; other structures may move it
                // through changeActual.
                if (indexes[2] != 27) {
                    nodes.setActual(changeActual(close, nodes.getActual(), struc));
                }
                nodes.getActual().addSubstituent(struc);
            }

            removeFromControlList(indexes);

            return indexes;
        } else {
            throw new NameImportException("Name is not supported yet.");
        }
    }

    /**
     * Finds the main group in the substituents given as a list of {@link Token}
     * @param lastindex the last index of a {@link Token}
     * @return a three element long int array contains the starting and end
     indexes in the first and second positions and the type information
     in the third
     */
    protected int[] findMainGroup(int lastindex, Structure root) {
        // Remembers the last "thiol" or "thiole" token seen, used only when nothing else
        // qualifies.
        int thiolGroup = -1;
        ArrayList<Token> closeBrackets = new ArrayList<Token>();
        ArrayList<Token> possibleParent = new ArrayList<Token>();
        // Becomes false after any other token, so a number counts as a whole-structure multiplier
        // only when nothing but separators lies between it and a bracket or the scan start.
        boolean canBeMultipliedSystem = true;
        Token closebr = null;
        int bracketIndex = -1;

        for (int index = lastindex; index > -1; index--) {
            Token token = tokenList.get(index);

            if (token instanceof BracketToken) {
                BracketToken bt = (BracketToken) token;
                // A plain bracket met after another token is remembered as a possible bracketed
                // main group.
                if (!canBeMultipliedSystem && bt.toNumbering() == null && bt.toEnding() == null) {
                    bracketIndex = index;
                }
                canBeMultipliedSystem = true;
            } else if (token instanceof Separator) {
                continue;
            } else if (token instanceof EndingToken && bracketIndex > -1) {
                // An ending left of such a bracket makes the bracket itself the main group, type
                // 27.
                return new int[]{bracketIndex, bracketIndex, 27};
            } else if (token instanceof LocantList && token.getType() == LocantList.FUSED_LOCANTS) {
                // Fused locants give a range from just after the preceding dash or brace up to the
                // locant list, type 25.
                return new int[]{ParserUtil.getDashOrBracerIndex(tokenList, index) + 1, index, 25};
            } else {
                if (token.getName().equals("thiol") || token.getName().equals("thiole")) {
                    thiolGroup = index;
                }

                // A parent hydride ends the scan; a Number parent is first rewritten as a chain
                // token.
                if (isParentHydride(token, index, possibleParent)) {
                    if (token instanceof Number) {
                        changeNumberToCarbonChain(index);
                    }
                    return findMainStructure(index, root);
                } else if (token.getClass() == SpecialGroup.class) {
                    if (closeBrackets.isEmpty() && closebr != null) {
                        closeBrackets.add(closebr);
                    }
                    return findSpecialGroups(tokenList, index, closeBrackets);
                } else if (token.getName().endsWith("carbonic acid") && AcidGenerator.structureLength(tokenList, index) > 1) {
                    return findAcidAsMainGroup(index);
                } else if (token.getName().endsWith("acid")) {
                    // Other acids are jumped over by their AcidGenerator length, so their inner
                    // tokens are not taken as a parent. With length 3 the index drops by 2 here
                    // and by 1 in the loop.
                    index -= AcidGenerator.structureLength(tokenList, index) - 1;
                } else if (token.getName().endsWith("peroxol")) {
                    // Peroxol groups are jumped over by peroxolLength plus the loop's own step.
                    index -= peroxolLength(index);
                } else if (isAmidoParent(index)) {
                    // An amido parent is the single amido token, type 0.
                    return new int[]{index, index, 0};
                } else if (canBeMultipliedSystem && tokenList.get(index) instanceof Number) {

                    int multitype;
                    // A number fit for a multiplied structure: with a bracket after it the range
                    // runs to the bracket, type 17. Otherwise type 22 covers the number, extended
                    // to a locant list two to the left when one is present.
                    if ((multitype = isMultipliedStruc(index)) > -1) {
                        removeFromControlList(0);
                        int bracket = index + 1;
                        if (index > 1 && tokenList.get(index - 2) instanceof LocantList) {
                            index -= 2;
                        }

                        if (multitype == 0) { // found bracketed multi types.
                            return new int[]{index, bracket, 17};
                        }

                        if (multitype > 1) {
                            return new int[]{index, multitype, 17};
                        }

                        if (tokenList.get(index) instanceof LocantList) {
                            return new int[]{index, index + 2, 22};
                        } else {
                            return new int[]{index, index, 22};
                        }
                    }
                } else {
                    canBeMultipliedSystem = false;
                }
            }
        }

        // Fallbacks once the scan found nothing, in order: an acid at the last index, a lone
        // ending (-1, -1, type 21), a split thiol, the leftmost recorded possible parent, a
        // remembered bracket, and otherwise an exception.
        if (tokenList.get(lastindex).getName().endsWith("acid")) {
            return findAcidAsMainGroup(lastindex);
        } else if (tokenList.size() == 1 && tokenList.get(0) instanceof EndingToken) {
            return new int[]{-1, -1, 21};
        } else if (thiolGroup > -1) {
            // The thiol token is replaced in both lists by a "thi" structure token followed by an
            // "ol" ending, and the search continues with them as parent and suffix.
            StructureToken S = new StructureToken("thi", "S");
            EndingToken ol = new EndingToken("ol", "O.");

            int i = controlList.indexOf(tokenList.get(thiolGroup));
            controlList.add(i, S);

            controlList.add(i + 1, ol);
            controlList.remove(i + 2);
            tokenList.add(thiolGroup, S);
            tokenList.add(thiolGroup + 1, ol);
            tokenList.remove(thiolGroup + 2);
            return findMainStructure(thiolGroup, root);
        } else if (!possibleParent.isEmpty()) {
            // Candidates are added at the front while scanning leftwards, so the first entry is
            // the leftmost one.
            return findMainStructure(tokenList.indexOf(possibleParent.get(0)), root);
        } else if (bracketIndex > -1) {
            return new int[]{bracketIndex, bracketIndex, 27};
        } else {
            throw new NameImportException("Could not find main parent");
        }
    }

    /**
     * With checkNodes true, it acts only when the root has exactly one substituent, the attachment
     * node is the root, and struc is not the root. A simple locant on the attachment node may then
     * be moved by rePositionLocant into a radical suffix on struc. When that happens, struc
     * becomes the attachment node, and on the first such change the old root becomes the second
     * root and struc the root.
     */
    private boolean setDoubleParent(boolean isDoubleParent, NodeSet nodes, boolean checkNodes) {
        if (checkNodes && (nodes.getRoot().equals(struc) || !nodes.getActual().equals(nodes.getRoot())
                || nodes.getRoot().substituentCount() != 1)) {
            return isDoubleParent;
        }

        Structure actual = nodes.getActual();
        Locant locantOfParent = actual.hasLocant() ? actual.getLocantInParent().getLocant(0) : null;
        boolean parentHasLocant = locantOfParent instanceof SimpleLocant && !(locantOfParent instanceof NonStdValenceLocant);

        if (parentHasLocant) {
            isDoubleParent = rePositionLocant(tokenList, actIndex, struc, actual);
            if (isDoubleParent) {
                actual = struc;
            }
        }
        nodes.setActual(actual);

        if (checkNodes && isDoubleParent && nodes.getSecondRoot() == null) {
            nodes.setSecondRoot(nodes.getRoot());
            nodes.setRoot(nodes.getActual());
        }

        return isDoubleParent;
    }

    /**
     * Walks from the cursor down to just past the main group's end. A bracket is remembered and
     * attached by addBracketedSuffix after the next suffix is read. Hydro tokens met after a
     * suffix go straight to struc, and other tokens go to addSuffix. The flag array lets addSuffix
     * update the double-parent state and whether the first suffix has been seen.
     */
    private boolean addSuffixes(boolean isDoubleParent, NodeSet nodes) {
        boolean first = true;
        int bracketIndex = -1;
        Suffix s = null;
        while (actIndex > indexes[1]) {
            Token actToken = tokenList.get(actIndex);

            if (actToken instanceof BracketToken) {
                bracketIndex = actIndex--;
            } else if (s != null && actToken instanceof Hydro && actIndex < tokenList.size() - 1) {
                struc.addHydro((Hydro) actToken);
                removeFromControlList(actIndex);
                actIndex--;
                continue;
            } else {
                boolean[] flags = {isDoubleParent, first};
                s = addSuffix(actToken, flags, nodes);
                isDoubleParent = flags[0];
                first = flags[1];

                if (bracketIndex > -1) {
                    addBracketedSuffix(bracketIndex, nodes);
                    bracketIndex = -1;
                }
            }
        }
        return isDoubleParent;
    }

    /**
     * A Number before the bracket gives that many copies and is consumed together with the
     * bracket.
     */
    private void addBracketedSuffix(int bracketIndex, NodeSet nodes) {
        Token tokenBefore = bracketIndex > 0 ? tokenList.get(bracketIndex - 1) : null;
        BracketToken bracket = (BracketToken) tokenList.get(bracketIndex);

        if (tokenBefore instanceof Number) {
            int mul = ((Number) tokenBefore).getData();
            addSubstituent(mul, bracketIndex - 1, bracket.getInside(), nodes);
            removeFromControlList(new int[]{bracketIndex - 1, bracketIndex});
        } else {
            addSubstituent(1, bracketIndex, bracket.getInside(), nodes);
            removeFromControlList(bracketIndex);
        }
    }

    /**
     * Attaches a bracketed part of a suffix. A space before startIndex marks it space separated,
     * and a LocantList two tokens before gives the locants. A single, locant-free part becomes the
     * new root above struc when struc has no parent and the part is not an unnamed
     * SimpleStructure. Otherwise mul clones go under struc, each taking the next locant, which is
     * removed from the token's own list.
     */
    private void addSubstituent(int mul, int startIndex, ArrayList<Token> bracketedList, NodeSet nodes) {
        boolean spaceSep = startIndex > 0 && tokenList.get(startIndex - 1) instanceof Separator
                && tokenList.get(startIndex - 1).getType() == Separator.SPACE;

        LocantList locant = startIndex > 2 && tokenList.get(startIndex - 2) instanceof LocantList
                ? (LocantList) tokenList.get(startIndex - 2) : null;

        if (locant != null) {
            removeFromControlList(startIndex - 2);
        }

        Structure s = parseTokens(bracketedList);
        s.setSpaceSeparated(spaceSep);

        if (mul == 1 && locant == null && isBracketedParent(struc, s)) {
            nodes.setRoot(s);
            s.addSubstituent(struc);
        } else {
            for (int i = 0; i < mul; i++) {
                Structure si = s.cloneStructure();
                struc.addSubstituent(si);
                if (locant != null && locant.size() > 0) {
                    si.setLocantInParent(locant.removeLocant(0));
                }
            }
        }
    }

    /**
     * False when the node already has a parent or the bracket produced an unnamed SimpleStructure;
     * true otherwise.
     */
    private boolean isBracketedParent(Structure node, Structure suffix) {
        if (node.getParent() != null) {
            return false;
        }

        if (suffix instanceof SimpleStructure && suffix.getName().length() == 0) {
            return false;
        }

        return true;
    }

    /**
     * An EndingToken is turned into a suffix by SuffixFactory; the suffix may span several tokens
     * ending at the cursor, which are consumed, checked by checkSuffix and added to struc. A first
     * suffix with an empty value on a non-root struc, while the root has one substituent, may
     * create a double parent. Other tokens are only stepped over. If the cursor has crossed into
     * the main group, the group is searched again and rebuilt with struc's suffixes. Example: a
     * main group ending at 5 and a 3-token suffix ending at 7 leave the cursor at 4, which
     * triggers the rebuild.
     */
    private Suffix addSuffix(Token actToken, boolean[] flags, NodeSet nodes) {
        Suffix suffix = null;
        if (actToken instanceof EndingToken) {
            suffix = SuffixFactory.createSuffix(tokenList, actIndex, indexes[1]);
            removeFromControlList(new int[]{actIndex - suffix.tokenCount() + 1, actIndex});
            actIndex -= suffix.tokenCount();
            checkSuffix(suffix, actIndex, struc);
            struc.addSuffix(suffix);

            if (flags[1] && suffix.getValue().equals("") && !nodes.getRoot().equals(struc)
                    && nodes.getRoot().substituentCount() == 1) {
                flags[0] = setDoubleParent(flags[0], nodes, false);
            }
            flags[1] = false;
        } else {
            actIndex--;
        }
        if (actIndex < indexes[1]) {
            indexes = findMainGroup(actIndex, nodes.getRoot());
            List<Token> list = tokenList.subList(indexes[0], indexes[1] + 1);
            Structure struc2 = parser.getStructure(list, indexes[2]);
            struc2.addSuffix(struc.getSuffixList());
            if (nodes.getRoot().equals(struc)) {
                nodes.setRoot(struc2);
                nodes.setActual(struc2);
            } else {
                nodes.getActual().removeSubstituent(nodes.getActual().substituentCount() - 1);
                nodes.getActual().addSubstituent(struc2);
            }
            struc = struc2;
        }
        return suffix;
    }

    /**
     * Rejects an atom-free, untyped ending that has a space before it. An ending with value
     * "[HWE]" is accepted on a HantzschWidmanSystem. On other structures only the name "ine" is
     * accepted, and only where canHasIneEnding allows it; an "e" is appended first, so "in"
     * becomes "ine". In both accepted cases the value is cleared.
     */
    private void checkSuffix(Suffix suffix, int actIndex, Structure parentStruc) {
        if (actIndex > -1 && tokenList.get(actIndex) instanceof Separator
                && tokenList.get(actIndex).getType() == Separator.SPACE
                && Util.atomCount(suffix.getValue()) == 0 && suffix.getType() == Suffix.NOT_SET) {
            String sname = tokenList.get(actIndex + suffix.tokenCount()).toString();
            throw new NameImportException("Space can't stand before ending: " + sname);
        }
        if (suffix.getValue().equals("[HWE]")) {

            if (!(parentStruc instanceof HantzschWidmanSystem)) {
                String name = suffix.getName() + (suffix.getName().endsWith("e") ? "" : "e");
                if (name.equals("ine") && canHasIneEnding(parentStruc)) {
                    suffix.setValue("");
                } else {
                    throw new NameImportException("Invalid ending found: " + name);
                }
            } else {
                suffix.setValue("");
            }
        }
    }

    /**
     * Any structure other than a SimpleStructure may take it; a SimpleStructure needs a name
     * rejected by Util.isCharbonChain and more than one atom in its value.
     */
    private boolean canHasIneEnding(Structure struc) {
        if (!(struc instanceof SimpleStructure)) {
            return true;
        }

        SimpleStructure ss = (SimpleStructure) struc;

        return !Util.isCharbonChain(ss.getName()) && Util.atomCount(ss.getValue()) > 1;
    }

    private Structure changeActual(int close, Structure actual, Structure struc) {
        actual = changeParentOfCarbonChains(close, actual, struc);
        return actual;
    }

    /**
     * Applies only in unbracketed parsing (close 0). When the attachment node and the new
     * structure are SimpleStructures whose values Util.isCharbonChain accepts, and the attachment
     * node's SimpleStructure parent has "azan" in its name, the new structure attaches to that
     * parent instead.
     */
    private Structure changeParentOfCarbonChains(int close, Structure actual, Structure struc) {
        if (close == 0 && actual instanceof SimpleStructure && struc instanceof SimpleStructure
                && actual.getParent() != null && actual.getParent() instanceof SimpleStructure) {

            String pname = actual.getParent().getName();
            String aname = ((SimpleStructure) actual).getValue();
            String sname = ((SimpleStructure) struc).getValue();

            if (pname.indexOf("azan") > -1 && Util.isCharbonChain(aname) && Util.isCharbonChain(sname)) {
                actual = actual.getParent();
            }
        }
        return actual;
    }

    /**
     * Decides whether the structure before a bracket should receive the bracket's content. First,
     * every part of treeCheck must hold. Then the result is true when the content has a locant,
     * suffix locants or substituents and either the current node's name ends in "yl", has a
     * radical or is space separated, or the candidate is oxy or a carbo…yl name. It is also true
     * when the current node is an Amine and no bracket index was found, when a dash precedes the
     * bracket, or when the current node is oxy.
     */
    private boolean changeActualNeeded(Structure actual, Structure toBeActual, Structure newStruc, int mul) {
        // a root node that already has a parent cannot become the actual node
        if (toBeActual.isRoot() && toBeActual.getParent() != null) {
            return false;
        }

        boolean treeCheck = !actual.equals(toBeActual)
                && actual.substituentCount() > 0
                && actual.getSubstituent(actual.substituentCount() - 1).getLocantInParent() == null
                && mul == 1 && !toBeActual.isSpaceSeparated() && !newStruc.isSpaceSeparated();

        if (!treeCheck) {
            return false;
        }

        boolean newNodeCheck = newStruc.getLocantInParent() != null
                || getSuffixLocantCount(newStruc) != 0 || newStruc.substituentCount() != 0;

        String actName = actual.getName();

        boolean actualcheck1 = (actName != null && actName.endsWith("yl")
                || ParserUtil.getRadical(actual) > -1 || actual.isSpaceSeparated());

        boolean newStrucHaveToBeParent = toBeActual.getName() != null && ("oxy".equals(toBeActual.getName())
                || (toBeActual.getName().startsWith("carbo") && toBeActual.getName().endsWith("yl")));

        // The search starts one right of the cursor, which still points at the bracket, so it
        // normally returns the bracket's own index.
        int index = getLastBracket(actIndex + 1);
                  Token t;

        boolean actualCheck2 = (((actual instanceof Amine && index == 0))
                || (index >  0 && (t = tokenList.get(index - 1)) instanceof Separator
                && t.getType() == Separator.DASH)
                || (actual instanceof SimpleStructure && actual.getName().equals("oxy")));

        return ((newNodeCheck) & (actualcheck1 | newStrucHaveToBeParent)) | actualCheck2;
    }

    /**
     * Returns 0 both when no bracket is found and when the bracket sits at index 0.
     */
    private int getLastBracket(int index) {
        for (int i = index; i > -1; i--) {
            if (tokenList.get(i) instanceof BracketToken) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Counts suffixes with a non-empty locant list, leaving out the last suffix when the structure
     * has a connection point.
     */
    private int getSuffixLocantCount(Structure struc) {
        int count = 0;
        int suffCount = struc.hasConnectionPoint() ? struc.suffixCount() - 1 : struc.suffixCount();
        for (int i = 0; i < suffCount; i++) {
            if (struc.getSuffix(i).getLocant() != null && struc.getSuffix(i).getLocant().size() > 0) {
                count++;
            }
        }
        return count;
    }

    private void addStereoDataToParents() {
        addStereoDataToParents(false);
    }

    /**
     * For each queued entry, first tries the structure's ancestors top-down, stopping at and
     * including the first space-separated one; the first that canHasStereoData accepts gets the
     * descriptors. Failing that, it tries the parent's children, or the structure's own children
     * when it has no parent, and finally puts them on the parent anyway. With isRoot, stereo
     * locants recorded by rePositionLocant also move from each first structure to its paired
     * second structure. Returns whether anything changed, and the queue is always emptied.
     */
    boolean addStereoDataToParents(boolean isRoot) {
        boolean changed = false;
        for (int i = 0; i < stereoData.size(); i++) {
            StereoInfo info = stereoData.get(i);
            Structure struc = info.getParentStruc();
            LocantList data = info.getStereoData();
            Structure st = struc;
            boolean added = false;
            ArrayList<Structure> l = new ArrayList<Structure>();

            // Example: C under B under space-separated A gives the list A, B, C, so A is tried
            // first.
            while (st != null) {
                l.add(0, st);

                if (st.isSpaceSeparated()) {
                    break;
                }
                st = st.getParent();
            }

            while (!added && !l.isEmpty()) {
                st = l.remove(0);

                if (canHasStereoData(st, data)) {
                    added = true;
                    st.addStereoLocant(data);
                    changed = true;
                }
            }

            if (!added) { //stereo data that could not be added along the parent chain
                Structure s = struc.getParent() == null ? struc : struc.getParent();

                for (int j = 0; j < s.substituentCount(); j++) {

                    if (canHasStereoData(s.getSubstituent(j), data)) {
                        s.getSubstituent(j).addStereoLocant(data);
                        added = true;
                        changed = true;
                        break;
                    }
                }

                if (!added && struc.getParent() != null) {
                    struc.getParent().addStereoLocant(data);
                    changed = true;
                }
            }
        }
        stereoData.clear();
        if (!isRoot) {
            return changed;
        }
        // Pairs are stored as (parent, child), so each round removes two entries.
        while (rePositionedLocants != null && !rePositionedLocants.isEmpty()) {
            Structure parent = rePositionedLocants.remove(0);
            LocantList data = parent.getStereoLocants();
            parent.clearStereoLocants();
            Structure child = rePositionedLocants.remove(0);
            child.addStereoLocant(data);
            changed = true;
        }
        return changed;
    }

    /**
     * Hetero atoms and hetero chains never take stereo data, and neither do oxy SimpleStructures
     * with fewer than three atoms. Von Baeyer, spiro, benzo-fused and fused systems always do. Any
     * other structure needs every locant to fit its atom count: a value below 100 may not exceed
     * it, and value / 100 may not exceed it either. With 6 atoms, 4 fits, 12 fails, and 305 passes
     * because 305 / 100 is 3.
     */
    private boolean canHasStereoData(Structure struc, LocantList locantList) {
        if (struc == null) {
            return false;
        } else if (struc instanceof HeteroAtom || struc instanceof HeteroChain) {
            return false;
        } else if (struc instanceof SimpleStructure) {
            SimpleStructure ss = (SimpleStructure) struc;
            if (ss.getName().indexOf("oxy") > -1 && Util.atomCount(ss.getValue()) < 3) {
                return false;
            }
        }

        if ((struc instanceof VonBaeyerSystem || struc instanceof PolyCyclicSpiroSystem || struc instanceof BenzoFusedSystem)
                || struc instanceof FusedSystem) {
            return true;
        }

        for (int i = 0; i < locantList.size(); i++) {
            Locant locant = locantList.getLocant(i);
            if (locant.getValue() < 100 && struc.getAtomCount() < locant.getValue()) {
                return false;
            }
            if (struc.getAtomCount() < (locant.getValue() / 100)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves the locant list of root, here the old attachment node, onto actual as a new RADICAL
     * "yl" suffix whose multiplicity is the number of locants, and clears root's own locant. An
     * Amine keeps the locants as its numbering. Any other node is recorded together with actual,
     * so its stereo locants move later. Returns true only when repositionNeeded agreed.
     */
    private boolean rePositionLocant(ArrayList<Token> tokenList, int lastIndex, Structure actual, Structure root) {
        if (repositionNeeded(tokenList, lastIndex, actual, root)) {
            LocantList l = new LocantList();
            l.tryAddLocant(root.getLocantInParent());
            int mul = root.getLocantInParent().size();
            LocantList l2 = null;
            root.setLocantInParent(l2);

            if (root instanceof Amine) {
                ((Amine) root).setNumbering(l);
            } else {
                if (rePositionedLocants == null) {
                    rePositionedLocants = new ArrayList<Structure>();
                }
                rePositionedLocants.add(root);
                rePositionedLocants.add(actual);
            }

            Suffix s = SuffixFactory.createSuffix("|", "yl", l, mul, Suffix.RADICAL);
            actual.addSuffix(s);
            return true;
        }
        return false;
    }

    /**
     * First, the tokens right of the cursor must read dash, LocantList, dash with at least one
     * more token after them, and the cursor token must not start with "yl". Next, either root has
     * no locant, or actual carries root's first locant and has no connection point or default
     * numbering. In addition, a suffix of root matching that locant must be absent or already
     * numbered. Finally, actual must not be a one-atom SimpleStructure other than "C".
     */
    private boolean repositionNeeded(ArrayList<Token> tokenList, int lastIndex, Structure actual, Structure root) {
        boolean tokenCheck = lastIndex < tokenList.size() - 4
                && !tokenList.get(lastIndex).getName().startsWith("yl") && isDash(tokenList.get(lastIndex + 1))
                && tokenList.get(lastIndex + 2) instanceof LocantList && isDash(tokenList.get(lastIndex + 3));
        if (!tokenCheck) {
            return false;
        }

        boolean canBeSuffixNumbering = root.hasLocant() && root.hasLocant(root.getLocantInParent().getLocant(0));
        int suffixIndex = canBeSuffixNumbering ? root.getFirstSuffixWithoutLocant() : -1;
        Suffix radical = suffixIndex > -1 ? root.getSuffix(suffixIndex) : null;
        if (!canBeNumberedSuffixOf(root, radical)) {
            radical = null;
        }

        boolean rootCheck = (!root.hasLocant() || (((!actual.hasConnectionPoint()) || actual.hasDefaultSuffixNumbering())
                && actual.hasLocant(root.getLocantInParent().getLocant(0))))
                && (radical == null || radical.hasLocant());

        if (!rootCheck) {
            return false;
        }

        return (!(actual instanceof SimpleStructure) || Util.atomCount(((SimpleStructure) actual).getValue()) > 1)
                || ((SimpleStructure) actual).getValue().equals("C");
    }

    /**
     * No suffix gives false and type 0 gives true. Type 4 or a space-separated suffix gives false,
     * as does an "ol" suffix on a SimpleStructure valued "CC"; everything else is true.
     */
    private boolean canBeNumberedSuffixOf(Structure parentStruc, Suffix suffix) {
        if (suffix == null) {
            return false;
        }

        int suffixType = suffix.getType();
        if (suffixType == 0) {
            return true;
        }

        if (suffixType == 4 || suffix.isSpaceSeparated()) {
            return false;
        }

        return (!suffix.getName().equals("ol") || !(parentStruc instanceof SimpleStructure)
                || !((SimpleStructure) parentStruc).getValue().equals("CC"));
    }

    private boolean isDash(Token token) {
        return token instanceof Separator && token.getType() == Separator.DASH;
    }

    /**
     * Reads hydro prefixes left of the cursor for struc, or for its parent when Util.isHetero or
     * Util.hasClone accepts struc. Dashes are skipped and each Hydro token is added. A Number
     * after them adds mul - 1 copies of the last hydro, and a simple LocantList then gives locant
     * i to the i-th hydro from the left. Example: locants 1,4 with Number 2 and one Hydro give the
     * copy locant 1 and the original locant 4. If no Hydro was found, the cursor is restored.
     */
    private void addHydrogens(Structure struc) {
        if (actIndex < 0) {
            return;
        } else if (Util.isHetero(struc) || Util.hasClone(struc)) {
            struc = struc.getParent();
        }
        int index = actIndex;
        decSeparators();
        Hydro h = null;
        int mul = 1;
        ArrayList<Hydro> list = new ArrayList<Hydro>();

        while (actIndex > -1 && tokenList.get(actIndex) instanceof Hydro) {
            h = (Hydro) tokenList.get(actIndex);
            struc.addHydro(h);
            list.add(0, h);
            removeFromControlList(actIndex--);
            decSeparators();
        }

        if (h != null && actIndex > -1 && tokenList.get(actIndex) instanceof Number) {
            mul = ((Number) tokenList.get(actIndex)).getData();
            for (int i = 0; i < mul - 1; i++) {
                Hydro h1 = h.cloneToken();
                struc.addHydro(h1);
                list.add(0, h1);
            }
            removeFromControlList(actIndex--);
        }

        decSeparators();

        if (h != null && actIndex > -1 && tokenList.get(actIndex) instanceof LocantList
                && ((LocantList) tokenList.get(actIndex)).getLocant(0) instanceof SimpleLocant) {
            LocantList loc = (LocantList) tokenList.get(actIndex);

            for (int i = 0; i < mul; i++) {
                list.get(i).setLocant((SimpleLocant) loc.getLocant(i));
            }
            removeFromControlList(actIndex--);
        }

        if (h == null) {
            actIndex = index;
        }
    }

    /**
     * Reads consecutive LocantLists of StereoNumbers left of the cursor and sorts them into bond
     * and atom stereo lists. When root's parent is an Amine, the first descriptor with an
     * AzaLocant redirects the target to that Amine. Bond stereo goes to root when
     * ParserUtil.canBeStereo accepts it and struc is not space separated, otherwise to struc. Atom
     * stereo is queued with struc for addStereoDataToParents. If nothing is found, the cursor is
     * restored.
     */
    private void addStereoData(Structure struc, Structure root, Structure basic) {
        if (actIndex < 0) {
            return;
        }
        int index = actIndex;
        boolean isAmine = root.getParent() instanceof Amine;
        decSeparators();

        LocantList bondstereo = new LocantList();
        LocantList atomstereo = new LocantList();

        while (actIndex > -1 && tokenList.get(actIndex) instanceof LocantList
                && ((LocantList) tokenList.get(actIndex)).getLocant(0) instanceof StereoNumber) {
            StereoNumber num = (StereoNumber) ((LocantList) tokenList.get(actIndex)).getLocant(0);

            if (isAmine && num.getLocant() instanceof AzaLocant) {
                root = root.getParent();
                isAmine = false;
            }

            if (num.isBondStereo()) {
                bondstereo.tryAddLocant((LocantList) tokenList.get(actIndex));
            } else {
                atomstereo.tryAddLocant((LocantList) tokenList.get(actIndex));
            }

            removeFromControlList(actIndex--);

            // Adjacent locant lists are read one after another without skipping dashes.
            if (actIndex > 0 && tokenList.get(actIndex - 1) instanceof LocantList) {
                continue;
            }
            decSeparators();
        }

        if (bondstereo.size() == 0 && atomstereo.size() == 0) {
            actIndex = index;
        } else {
            if (bondstereo.size() != 0) {
                if (ParserUtil.canBeStereo(root, bondstereo) && !struc.isSpaceSeparated()) {
                    root.addStereoLocant(bondstereo);
                } else {
                    struc.addStereoLocant(bondstereo);
                }
            }
            if (atomstereo.size() != 0) {
                stereoData.add(new StereoInfo(struc, atomstereo));
            }
        }
    }

    /**
     * Consumes only dashes; any other token stops it.
     */
    private void decSeparators() {
        while (actIndex > -1 && tokenList.get(actIndex) instanceof Separator &&
                tokenList.get(actIndex).getType() == Separator.DASH) {
            removeFromControlList(actIndex--);
        }
    }

    /**
     * Length of a peroxol group ending at index: 1 for peroxol alone, and 2 with a thio, seleno or
     * telluro token before it. It is 5 when that prefix is further preceded by a separator and two
     * Atom tokens, for example Atoms at 1 and 2, a separator at 3, thio at 4 and peroxol at 5.
     * Returns 0 for any other token.
     */
    private int peroxolLength(int index) {
        int len = 0;

        if (index < tokenList.size() && tokenList.get(index).getName().equals("peroxol")) {
            len++;
            Token t = index - len > 0 ? tokenList.get(index - len) : null;

            if (index > 0 && t != null && (t.getName().equals("thio") || t.getName().equals("seleno") || t.getName().equals("telluro"))) {
                len++;
            }

            Token t1 = index - 2 > 0 ? tokenList.get(index - 2) : null;
            Token t2 = index - 3 > 0 ? tokenList.get(index - 3) : null;
            Token t3 = index - 4 > 0 ? tokenList.get(index - 4) : null;

            if (len == 2 && index > 3 && t1 instanceof Separator && t2 instanceof Atom && t3 instanceof Atom) {
                len += 3;
            }
        }

        return len;
    }

    /**
     * Matches [LocantList][dash][amido] ending at index.
     */
    private boolean isAmidoParent(int index) {
        if (index < 2) {
            return false;
        }

        if (!(tokenList.get(index - 1) instanceof Separator) || !(tokenList.get(index - 2) instanceof LocantList)) {
            return false;
        }
        Token token0 = tokenList.get(index);
        Token token1 = tokenList.get(index - 1);

        if (token0.getName().equals("amido") && token1.getType() == Separator.DASH) {
            return true;
        }

        return false;
    }

    /**
     * Classifies a Number at actindex: 0 when a bracket not starting with an ending follows, 1
     * when a separator follows, and -1 otherwise. To qualify, it must not follow a SpecialGroup
     * and must be at the start or after a non-space separator or a bracket. A LocantList two
     * before it must not have maximal parent index 0.
     */
    private int isMultipliedStruc(int actindex) {
        Token tokenBefore = actindex > 0 ? tokenList.get(actindex - 1) : null;
        Token tokenAfter = actindex < tokenList.size() - 1 ? tokenList.get(actindex + 1) : null;

        boolean isMultipliedStructure = tokenList.get(actindex) instanceof Number && !(tokenBefore instanceof SpecialGroup);
        boolean isBracketedEnding = tokenAfter instanceof BracketToken && (((BracketToken) tokenAfter).getInside().get(0) instanceof EndingToken);
        boolean isSeparated = tokenBefore == null || (tokenBefore instanceof Separator && tokenBefore.getType() != Separator.SPACE)
                || tokenBefore instanceof BracketToken;
        boolean hasNonReflexiveLocant = actindex > 1 && tokenList.get(actindex - 2) instanceof LocantList
                && ((LocantList) tokenList.get(actindex - 2)).getMaxParentIndex() == 0;
        boolean structureCheck = !isBracketedEnding && isSeparated && !hasNonReflexiveLocant;

        if (isMultipliedStructure && structureCheck) {
            boolean hasBracketedPart = tokenAfter instanceof BracketToken;

            if (isMultipliedStructure && hasBracketedPart) {
                return 0;
            } else if (isMultipliedStructure && actindex < tokenList.size() - 1 && tokenList.get(actindex + 1) instanceof Separator) {
                return 1;
            } else {
                return -1;
            }

        } else {
            return -1;
        }
    }

    /**
     * Range of the acid ending at index, with type 12 for exactly "carbonic acid" and 13
     * otherwise; a length of 3 at index 7 gives {5, 7, 13}.
     */
    private int[] findAcidAsMainGroup(int index) {
        Token token = tokenList.get(index);
        int lenght = AcidGenerator.structureLength(tokenList, index);
        int type = token.getName().equals("carbonic acid") ? 12 : 13;

        return new int[]{index - lenght + 1, index, type};
    }

    /**
     * Replaces a Number with a chain StructureToken of that many "C" characters (4 becomes "CCCC")
     * at the same position in both lists. Nothing changes when a poly-ring-system ending follows.
     */
    void changeNumberToCarbonChain(int index) {
        if (tokenList.size() > index && tokenList.get(index) instanceof Number) {

            if (tokenList.size() > index + 1 && SuffixFactory.isPolyRingSystemEnding(tokenList.get(index + 1))) {
                return;
            }

            Number token = (Number) tokenList.get(index);
            String chain = "";
            for (int i = 0; i < token.getData(); i++) {
                chain += "C";
            }
            StructureToken newtoken = new StructureToken(token.getName(), chain);
            tokenList.remove(index);
            tokenList.add(index, newtoken);
            controlList.add(controlList.indexOf(token), newtoken);
            controlList.remove(token);
        }
    }

    /**
     * "tert" tokens and salt-ending contexts are never parents, and StructureTokens always are.
     * Numbers qualify by their type, by a following poly-ring ending, or by a "sec" or "tert"
     * token two before. Anything else is decided by canBeParentHydride, which may record the token
     * as a fallback.
     */
    private boolean isParentHydride(Token token, int index, ArrayList<Token> possibleParent) {
        if ((token.getName().equals("tert")) || isSaltEnding(token, index)) {
            return false;
        } else if (token instanceof StructureToken) {
            return true;
        } else if (token instanceof Number) {
            if (isParentHydrideNumber((Number) token, index)) {
                return true;
            }

            Token tk = index < tokenList.size() - 1 ? tokenList.get(index + 1) : null;
            if (SuffixFactory.isPolyRingSystemEnding(tk)) {
                return true;
            }

            tk = index > 1 ? tokenList.get(index - 2) : null;
            if (tk != null && (tk.getName().equals("sec") || tk.getName().equals("tert"))) {
                return true;
            }
        }
        return canBeParentHydride(index, possibleParent);
    }

    /**
     * True when a "[SALT]" ending follows and the token before is not an ending and either does
     * not end in "o" or is "hydro". It is false when a "hydrogen" token sits two before with a
     * separator between.
     */
    private boolean isSaltEnding(Token token, int index) {

        Token tokenAfter = index < tokenList.size() - 1 ? tokenList.get(index + 1) : null;
        boolean isSalt = tokenAfter != null && (tokenAfter instanceof EndingToken) && tokenAfter.getValue().equals("[SALT]");

        if (!isSalt) {
            return false;
        }

        Token tokenBefore = index > 0 ? tokenList.get(index - 1) : null;

        boolean beforeCheck = (tokenBefore == null || (!(tokenBefore instanceof EndingToken))
                && (!tokenBefore.getName().endsWith("o") || tokenBefore.getName().equals("hydro")));

        if (!beforeCheck) {
            return false;
        }

        Token beforeBefore = index > 1 ? tokenList.get(index - 2) : null;
        boolean beforeBeforeCheck = (beforeBefore == null || !(tokenBefore instanceof Separator)
                || !beforeBefore.getName().equals("hydrogen"));

        return beforeBeforeCheck;
    }

    /**
     * LENGTH numbers always qualify. MULTIPLIER_OR_LENGTH numbers qualify when followed by a
     * separator plus a LocantList, or by a Number plus an ending. Other numbers need a value of at
     * least 5, with nothing, a radical ending or a space before them. They also need no separator,
     * bracket or StructureToken after them.
     */
    private boolean isParentHydrideNumber(Number multiplier, int index) {
        Token after1 = index < tokenList.size() - 1 ? tokenList.get(index + 1) : null;

        if (multiplier.getType() == Number.LENGTH) {
            return true;
        }

        if (multiplier.getType() == Number.MULTIPLIER_OR_LENGTH) {
            Token after2 = index < tokenList.size() - 2 ? tokenList.get(index + 2) : null;

            return (after1 instanceof Separator && after2 instanceof LocantList)
                    || (after1 instanceof Number && after2 instanceof EndingToken);
        }

        if (multiplier.getData() < 5) {
            return false;
        }
        Token before = index > 0 ? tokenList.get(index - 1) : null;

        boolean beforeCheck = before == null || (before instanceof EndingToken && before.getType() == EndingToken.RADICAL_ENDING)
                || before instanceof Separator && before.getType() == Separator.SPACE;

        boolean afterCheck = !(after1 instanceof Separator) && !(after1 instanceof BracketToken) && !(after1 instanceof StructureToken);

        return beforeCheck && afterCheck;
    }

    /**
     * An ending accepted by ParserUtil.suffixCanBeParent counts directly when it is at the start
     * or after a bracket and contains atoms. A "[SALT]" ending counts in a two-token list or two
     * tokens after a bracket. An "ide" ending after a bracket counts unless a Number or LocantList
     * sits two before. A possible but unconfirmed ending is recorded in possibleParent as a
     * fallback.
     */
    private boolean canBeParentHydride(int index, ArrayList<Token> possibleParent) {
        Token token = tokenList.get(index);
        boolean possible = token instanceof EndingToken && ParserUtil.suffixCanBeParent(token.getName());

        if (possible && (index == 0 || tokenList.get(index - 1) instanceof BracketToken)) {
            if (Util.atomCount(tokenList.get(index).getValue()) > 0) {
                return true;
            }
        }

        if (token instanceof EndingToken && token.getValue().equals("[SALT]")
                && (tokenList.size() == 2 || (index > 1 && tokenList.get(index - 2) instanceof BracketToken))) {
            return true;
        }

        if (token instanceof EndingToken && token.getName().endsWith("ide")
                && (index == 0 || tokenList.get(index - 1) instanceof BracketToken)
                && !(tokenList.get(index - 2) instanceof Number) && !(tokenList.get(index - 2) instanceof LocantList)) {
            return true;
        }

        if (possible) {
            possibleParent.add(0, token);
        }

        return false;
    }

    /**
     * Extends a parent token into a full range and picks its type. It starts from findHeteroChains
     * and then tries a fixed sequence of token patterns, where the first that fits wins. A "tert"
     * or "sec" prefix with a separator is then included, and "sec" also takes a following "yl".
     * Finally checkBiphenylGroup may merge phenyl tokens.
     */
    private int[] findMainStructure(int index, Structure root) {
        int[] indexes = findHeteroChains(tokenList, index);

        index = indexes[0];

        Token t = tokenList.get(index);
        Token t1 = index < tokenList.size() - 1 ? tokenList.get(index + 1) : null;
        Token t2 = index > 0 ? tokenList.get(index - 1) : null;
        Token t3 = index > 1 ? tokenList.get(index - 2) : null;

        // A [MOLECULAR] token two before, with a space between, gives a three-token range of type
        // 20.
        if (t2 instanceof Separator && t2.getType() == Separator.SPACE
                && t3 != null && t3.getValue().equals("[MOLECULAR]")) {
            indexes[0] = index - 2;
            indexes[1] = index;
            indexes[2] = 20;
        } else if (t.getValue().equals("[ANNULENE]")) {
            // An annulene range covers the two tokens before it, plus a "benzo" token before
            // those, type 19.
            indexes[0] = index - 2;
            indexes[1] = index;
            indexes[2] = 19;

            if (tokenList.get(indexes[0] - 1).getName().equals("benzo")) {
                indexes[0]--;
            }
        } else if (t2 instanceof StructureToken && t2.getValue().equals("[EPI]")) {
            // An [EPI] structure token directly before gives type 26.
            indexes[0] = index - 1;
            indexes[1] = index;
            indexes[2] = 26;
        } else {
            int len;
            // isBridge returns the index of an [EPI] ending to the right, which becomes the range
            // end.
            if ((len = isBridge(index)) > 0) {
                indexes[0] = index;
                indexes[1] = len;
                indexes[2] = 26;
            } else if (t instanceof Number && t1 != null && SuffixFactory.isPolyRingSystemEnding(t1)) {
                indexes[0] = index;
                indexes[1] = index + 1;
                indexes[2] = 16;
            } else if (t instanceof EndingToken && t.getValue().equalsIgnoreCase("[SALT]")) {
                // A salt ending makes the token before it the single-token main group.
                indexes[0] = index - 1;
                indexes[1] = index - 1;
                indexes[2] = 0;
            } else if (index > 1 && tokenList.get(index - 1) instanceof LocantList
                    && tokenList.get(index - 1).getType() == LocantList.RING_NUMBERING
                    && tokenList.get(index - 2) instanceof SpecialGroup) {
                // A SpecialGroup and ring numbering before the parent: cyclo gives type 1 reaching
                // three tokens back, and spiro gives type 2, extended over a non-length Number
                // before it.
                indexes[0] -= 2;

                SpecialGroup spec = (SpecialGroup) tokenList.get(index - 2);

                if (spec.getType() == SpecialGroup.CYCLO) {
                    indexes[2] = 1;
                    indexes[0]--;
                } else if (spec.getType() == SpecialGroup.SPIRO) {
                    indexes[2] = 2;
                    if (index > 2 && tokenList.get(index - 3) instanceof Number && tokenList.get(index - 3).getType() != Number.LENGTH) {
                        indexes[0]--;
                    }
                }

                if (index > 2 && tokenList.get(index - 1).getClass() == Number.class) {
                    indexes[0]--;
                }
            } else if (index > 0 && tokenList.get(index - 1).getClass() == SpecialGroup.class) {
                // A SpecialGroup directly before gives type 1, extended right over an "ine" token.
                indexes[2] = 1;
                indexes[0]--;

                Token token = tokenList.size() > index + 1 ? tokenList.get(index + 1) : null;

                if (token != null && token.getName().equals("ine")) {
                    indexes[1]++;
                }
            } else if (index > 0 && tokenList.get(index).getName().equals("carbonate") && tokenList.get(index - 1) instanceof Number) {
                // A Number plus "carbonate" gives type 18.
                indexes[0] = index - 1;
                indexes[2] = 18;
            } else if (index > 0 && t.getName().equals("oxy") && Util.isCharbonChain(t2.getValue()) && !(t3 instanceof SpecialGroup)) {
                // A chain token plus "oxy", without a SpecialGroup before them, gives type 6.
                indexes[0]--;
                indexes[2] = 6;
            } else if (tokenList.get(index).getName().endsWith("ate")) {
                indexes[2] = 10;
            } else if (index > 0 && tokenList.get(index).getName().equalsIgnoreCase("sulfinyl")) {
                indexes = findSulfinylGroup(index);
            } else if (isMultipliedStructure(index)) {
                // Locants, dash, number and structure as checked by isMultipliedStructure, type
                // 17.
                indexes = new int[]{index - 3, index, 17};
            } else if (isMultiMethylene(index)) {
                // A Number, "meth" and a "ylen…" token, type 28.
                indexes = new int[]{index - 1, index + 1, 28};
            } else if (index > -1 && tokenList.get(index) instanceof StructureToken && indexes[2] != 5) {
                // Type 5 from findHeteroChains is kept; other structure tokens go to
                // findFusedStructures.
                indexes = findFusedStructures(index);
            }
        }

        if (indexes[0] > 1 && tokenList.get(indexes[0] - 1) instanceof Separator
                && tokenList.get(indexes[0] - 2).getName().equals("tert")) {
            indexes[0] -= 2;
        } else if (indexes[0] > 1 && tokenList.get(indexes[0] - 1) instanceof Separator
                && tokenList.get(indexes[0] - 2).getName().equals("sec")) {
            indexes[0] -= 2;
            if (indexes[1] < tokenList.size() - 1 && tokenList.get(indexes[1] + 1).getName().equals("yl")) {
                indexes[1]++;
            }
        }
        checkBiphenylGroup(indexes);

        return indexes;
    }

    /**
     * True for "meth" followed by a token starting with "ylen" and preceded by a Number.
     */
    private boolean isMultiMethylene(int rootIndex) {
        if (!tokenList.get(rootIndex).getName().equals("meth")) {
            return false;
        } else if (rootIndex < tokenList.size() - 1 && tokenList.get(rootIndex + 1).getName().startsWith("ylen")) {
            return rootIndex > 0 && (tokenList.get(rootIndex - 1) instanceof Number);
        }

        return false;
    }

    /**
     * A phenyl with a Number of 3 or more before it and a separator plus locants after it becomes
     * a "phene" ending; the range grows left over the number and gets type 16. A phenyl between
     * Number "2" and "yl" has those three tokens merged into one biphenyl StructureToken, and both
     * indexes move left onto it.
     */
    private void checkBiphenylGroup(int[] indexes) {
        if (isPolyPheneGroup(indexes)) {
            EndingToken phene = new EndingToken("phene", "[POLY_PHENE]");
            removeFromControlList(indexes[0]);
            tokenList.remove(indexes[0]);
            tokenList.add(indexes[0], phene);
            indexes[0]--;
            indexes[2] = 16;
            return;
        }

        if (!isBiphenylGroup(indexes)) {
            return;
        }

        StructureToken biphenyl = new StructureToken("biphenyl", "c1ccc(cc1)c1ccccc1 |$4;3;2;1;6;5;1';2';3';4';5';6'$|");
        removeFromControlList(new int[]{indexes[0] - 1, indexes[0] + 1});

        tokenList.remove(indexes[0] - 1);
        tokenList.remove(indexes[0] - 1);
        tokenList.remove(indexes[0] - 1);
        tokenList.add(indexes[0] - 1, biphenyl);
        indexes[0]--;
        indexes[1]--;
    }

    private boolean isPolyPheneGroup(int[] indexes) {
        if (!isPhenyl(indexes)) {
            return false;
        }

        if (!(tokenList.get(indexes[0] - 1) instanceof Number
                && ((Number) tokenList.get(indexes[0] - 1)).getData() >= 3)) {
            return false;
        }

        if (!(indexes[0] < tokenList.size() - 2 && (tokenList.get(indexes[0] + 1) instanceof Separator) && (tokenList.get(indexes[0] + 2) instanceof LocantList))) {
            return false;
        }

        return true;
    }

    /**
     * Needs Number "2" before the phenyl and "yl" after it. A single non-stereo locant before it,
     * with a separator between, accepts it at once when struc is null or has no parent. Otherwise,
     * an acid ending after it rejects it when the phenyl is at index 1 or follows a separator.
     * Failing that, it is accepted when a radical or "ylen" ending follows "yl", or when struc is
     * null and there are no locants before or they have maximal parent index 0.
     */
    private boolean isBiphenylGroup(int[] indexes) {
        if (!isPhenyl(indexes)) {
            return false;
        }
        if (!(tokenList.get(indexes[0] - 1) instanceof Number && tokenList.get(indexes[0] - 1).getValue().equals("2"))) {
            return false;
        }
        if (!tokenList.get(indexes[0] + 1).getName().equals("yl")) {
            return false;
        }
        int index = indexes[0] + 2;
        if (index < tokenList.size() && tokenList.get(index) instanceof Separator) {
            index++;
        }

        boolean locantsBefore = indexes[0] > 2 && tokenList.get(indexes[0] - 2) instanceof Separator
                && tokenList.get(indexes[0] - 3) instanceof LocantList;

        LocantList list = locantsBefore ? (LocantList) tokenList.get(indexes[0] - 3) : null;

        if ((struc != null && struc.getParent() != null)
                || list == null || list.size() != 1 || list.getLocant(0) instanceof StereoNumber) {

            boolean acidBehind = index < tokenList.size() && tokenList.get(index) instanceof EndingToken
                    && tokenList.get(index).getType() == EndingToken.ACID_ENDING
                    && !tokenList.get(index).getValue().startsWith("&");
            boolean separatorBefore = indexes[0] > 1 && tokenList.get(indexes[0] - 2) instanceof Separator;

            if ((acidBehind && (indexes[0] == 1 || separatorBefore))) {
                return false;
            }

            boolean case1 = (indexes[0] < tokenList.size() - 2 && tokenList.get(indexes[0] + 2) instanceof EndingToken
                    && (tokenList.get(indexes[0] + 2).getType() == EndingToken.RADICAL_ENDING
                    || tokenList.get(indexes[0] + 2).getName().startsWith("ylen")));

            boolean case2 = struc == null && (!locantsBefore || list.getMaxParentIndex() == 0);

            return case1 || case2;
        }

        return true;
    }

    /**
     * A single-token type-0 range on "phen" or "benz" that is not at index 0.
     */
    private boolean isPhenyl(int[] indexes) {
        return indexes[0] > 0 && indexes[0] < tokenList.size()
                && indexes[2] == 0 && indexes[0] == indexes[1]
                && (tokenList.get(indexes[0]).getName().equals("phen")
                || tokenList.get(indexes[0]).getName().equals("benz"));
    }

    /**
     * Scans right of the parent and returns the index of the first ending whose value ends in
     * "[EPI]". It returns -1 if a StructureToken or another ending comes first, or if the list
     * ends.
     */
    private int isBridge(int mainindex) {
        for (int idx = mainindex + 1; idx < tokenList.size(); idx++) {
            Token token = tokenList.get(idx);
            if (token instanceof EndingToken && token.getValue().endsWith("[EPI]")) {
                return idx;
            }
            if (token instanceof StructureToken || token instanceof EndingToken) {
                return -1;
            }
        }

        return -1;
    }

    /**
     * Pattern [LocantList][dash][Number][StructureToken]. For Number 2 the structure must be the
     * last token and the locants must be two SIMPLE_LOCANTS with parent indexes 0 and 1. For other
     * numbers the locants must be COMPLEX_LOCANTS numbering one fewer than the number, so 3 needs
     * two.
     */
    private boolean isMultipliedStructure(int index) {
        if (tokenList.get(index) instanceof StructureToken && index > 2 && tokenList.get(index - 1) instanceof Number
                && tokenList.get(index - 2) instanceof Separator && tokenList.get(index - 3) instanceof LocantList) {

            Number num = (Number) tokenList.get(index - 1);
            Separator sep = (Separator) tokenList.get(index - 2);
            LocantList loc = (LocantList) tokenList.get(index - 3);

            if (sep.getType() != Separator.DASH) {
                return false;
            }

            if (num.getData() == 2) {
                if (tokenList.size() - index > 1) {
                    return false;
                }
                if (!(loc.getType() == LocantList.SIMPLE_LOCANTS && loc.size() == 2)) {
                    return false;
                } else {
                    for (int i = 0; i < loc.size(); i++) {
                        if (loc.getLocant(i).getParent() != i) {
                            return false;
                        }
                    }
                }
            } else {
                if (loc.getType() != LocantList.COMPLEX_LOCANTS || loc.size() != (num.getData() - 1)) {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Includes a chain StructureToken before "sulfinyl", either directly or across an empty-valued
     * ending, as type 14; otherwise sulfinyl stands alone with type 0.
     */
    private int[] findSulfinylGroup(int index) {
        int[] indexes = new int[]{index, index, 0};
        if (index > 0 && tokenList.get(index - 1) instanceof StructureToken) {
            StructureToken t = (StructureToken) tokenList.get(index - 1);
            if (Util.isCharbonChain(t.getValue())) {
                indexes[0]--;
                indexes[2] = 14;
            }
        } else if (index > 1 && tokenList.get(index - 1) instanceof EndingToken
                && tokenList.get(index - 2) instanceof StructureToken) {

            EndingToken t1 = (EndingToken) tokenList.get(index - 1);
            StructureToken t = (StructureToken) tokenList.get(index - 2);

            if (t1.getValue().equals("") && Util.isCharbonChain(t.getValue())) {
                indexes[0] -= 2;
                indexes[2] = 14;
            }
        }
        return indexes;
    }

    /**
     * Range for a StructureToken parent. An "amin" or "oxim" structure whose name does not end in
     * "o" takes a Number before it. The first fitting case then sets the type: an atom-numbered
     * system (0), anthrene with a hetero atom before it (7), a pheno-ine component (8), a
     * benzo-fused component (9) or a Hantzsch-Widman system (11). A fused locant overrides this
     * with type 23, starting after the dash or brace, unless the range ends on a hetero-atom
     * StructureToken.
     */
    private int[] findFusedStructures(int index) {
        int[] indexes = new int[]{index, index, 0};
        StructureToken main = (StructureToken) tokenList.get(index);
        int len = 0;
        if ((ParserUtil.isStructureNamedAs(tokenList, index, "amin") || ParserUtil.isStructureNamedAs(tokenList, index, "oxim"))
                && index > 0 && !main.getName().endsWith("o") && tokenList.get(index - 1) instanceof Number) {
            indexes[0]--;
        }
        int numberingindex = isAtomNumberedStructure(tokenList, indexes);
        if (numberingindex > -1) {
            indexes[0] = numberingindex;
            indexes[2] = 0;
        } else if (IUPACParser.isAnthrene(main.getName()) && index > 0) {
            Token hetatom = tokenList.get(index - 1);
            if ((hetatom instanceof StructureToken) && Util.heteroAtom(hetatom.getValue())) {
                indexes[2] = 7;
                indexes[0] = index - 1;
            }
        } else if ((len = ParserUtil.isPhenoIneComponent(tokenList, index)) > 0) {
            indexes[2] = 8;
            indexes[0] = index - len;
            indexes[1] = Math.min(index + 1, tokenList.size() - 1);
        } else if ((len = ParserUtil.isBenzoFusedComponent(tokenList, index)) > 0) {
            indexes[2] = 9;
            indexes[0] = index - len;

            if (index < tokenList.size() - 1 && !(tokenList.get(index + 1) instanceof Separator)) {
                indexes[1] = index + 1;
            }
        } else if ((len = ParserUtil.isHantzschWidmanSystem(tokenList, index)) > -1) {
            indexes[2] = 11;
            indexes[0] = index - len;
            indexes[1] = index + 1;
        }

        if (((len = ParserUtil.getFusedLocantIndex(tokenList, index)) > -1)
                && !((tokenList.get(indexes[1]) instanceof StructureToken) && Util.heteroAtom(tokenList.get(indexes[1]).getValue()))) {
            indexes[0] = ParserUtil.getDashOrBracerIndex(tokenList, len) + 1;
            indexes[2] = 23;
        }

        return indexes;
    }

    /**
     * Returns the index of a numbering token before the structure, across at most one separator,
     * or -1. The numbering must start with a SimpleLocant. A single locant before a "yl" is
     * rejected unless the structure is "tol". The system must have a hetero atom, a double bond, a
     * substituent, or an R group at that locant.
     */
    private int isAtomNumberedStructure(ArrayList<Token> tokenList, int[] indexes) {
        Token t = null;
        int numberingindex = (indexes[0] > 1) && (t = tokenList.get(indexes[0] - 1)) instanceof Separator ? indexes[0] - 2
                : indexes[0] - 1;

        boolean numbered = numberingindex > -1 && Util.isNumbering(t = tokenList.get(numberingindex));
        numbered = numbered && Util.getNumbering(t).getLocant(0) instanceof SimpleLocant;

        if (!numbered) {
            return -1;
        }

        LocantList locants = numbered ? Util.getNumbering(t) : new LocantList();
        boolean isTolyl = tokenList.get(indexes[0]).getName().equals("tol");

        if (!isTolyl && locants.size() == 1 && (indexes[1] < tokenList.size() - 1 && tokenList.get(indexes[1] + 1).getName().equals("yl"))) {
            return -1;
        }

        if (!(ParserUtil.isRingSystemWithHeteroAtom(tokenList, indexes[0])
                || ParserUtil.isRingSystemWithdoubleBond(tokenList, indexes[0])
                || ParserUtil.isRingSystemWithSubstituent(tokenList, indexes[0])
                || isSystemWithRgroup(tokenList, indexes[0], locants.getLocant(0)))) {
            return -1;
        }

        return numberingindex;
    }

    /**
     * Applies only when struc is null or an Amine. A StructureToken whose value contains "RGroup"
     * qualifies when a SimpleStructure built from it has the locant.
     */
    private boolean isSystemWithRgroup(ArrayList<Token> tokenlist, int index, Locant l) {
        if ((struc == null || struc instanceof Amine) && index >= 0 && (tokenlist.get(index) instanceof StructureToken) && l instanceof SimpleLocant) {
            Token token = (StructureToken) tokenlist.get(index);
            if (token.getValue().indexOf("RGroup") >= 0) {
                SimpleStructure tmp = new SimpleStructure(token.getValue(), token.getName());
                return tmp.hasLocant(l);
            }
        }
        return false;
    }

    /**
     * Detects hetero chains around index; the ending is the first token right of index that is not
     * a dash or a LocantList. The case applies when the token at index is a hetero chain atom and
     * either a hetero ending follows, its name fits "ane" or "ene", or nothing follows. A hetero
     * chain atom before it is then included. A Number before that gives type 5 starting at the
     * number, unless struc exists and a dash plus a multi-locant LocantList precede the number.
     */
    private int[] findHeteroChains(ArrayList<Token> tokenList, int index) {
        int[] indexes = new int[]{index, index, 0};
        Token atom1 = index > 0 ? tokenList.get(index - 1) : null;
        Token atom2 = tokenList.get(index);
        Token ending = index < tokenList.size() - 1 ? tokenList.get(index + 1) : null;
        int i = index + 1;

        while (i < tokenList.size() && (ending.getValue().equals("-") || ending instanceof LocantList)) {
            ending = tokenList.get(i++);
        }

        if (ParserUtil.isHeteroChainAtom(atom2)
                && (ParserUtil.isHeteroEnding(ending)
                || ParserUtil.endingFits("ane", atom2.getName())
                || ParserUtil.endingFits("ene", atom2.getName())
                || index >= tokenList.size() - 1)) {

            if (ParserUtil.isHeteroChainAtom(atom1)) {
                atom2 = tokenList.get(--index);
            }

            Token multiplier = index > 0 ? tokenList.get(index - 1) : null;
            if (multiplier instanceof Number && ParserUtil.isHeteroChainAtom(atom2)
                    && (!ParserUtil.isVIAAtom(atom2.getValue())
                    || ParserUtil.endingFits("ane", atom2.getName())
                    || ParserUtil.endingFits("ene", atom2.getName()))) {

                Token t1 = --index > 1 ? tokenList.get(index - 1) : null;
                Token t2 = index > 1 ? tokenList.get(index - 2) : null;

                if (struc == null || !(t1 instanceof Separator) || t1.getType() != Separator.DASH
                        || !(t2 instanceof LocantList) || ((LocantList) t2).size() <= 1) {
                    indexes[2] = 5;
                    indexes[0] = index;
                }
            }
        }
        return indexes;
    }

    /**
     * Only spiro groups produce a range; other special groups return type -1. A non-length Number
     * before with a separator after gives type 3 starting at the number. A LocantList and
     * separator before with a non-length Number after give type 4 starting at the locants, one
     * token further left when another token sits between. Otherwise the type is 3. A dash is then
     * skipped, and a bracket must follow as the range end; without it the type is -1.
     */
    private static int[] findSpecialGroups(ArrayList<Token> tokenList, int index,
            ArrayList<Token> closeBrackets) {
        int[] indexes = new int[3];
        indexes[0] = index;
        SpecialGroup token = (SpecialGroup) tokenList.get(index);
        if (token.getType() == SpecialGroup.SPIRO) {
            if (index > 0 && tokenList.get(index - 1).getType() != Number.LENGTH
                    && tokenList.get(index - 1) instanceof Number
                    && tokenList.get(index + 1) instanceof Separator) {
                indexes[0]--;
                indexes[2] = 3;
            } else if (index > 1 && tokenList.get(index - 1) instanceof Separator
                    && tokenList.get(index - 2) instanceof LocantList
                    && tokenList.get(index + 1) instanceof Number
                    && tokenList.get(index + 1).getType() != Number.LENGTH) {
                indexes[0] -= 2;
                indexes[2] = 4;
                index++;
            } else if (index > 2 && tokenList.get(index - 2) instanceof Separator
                    && tokenList.get(index - 3) instanceof LocantList
                    && tokenList.get(index + 1) instanceof Number
                    && tokenList.get(index + 1).getType() != Number.LENGTH) {
                indexes[0] -= 3;
                indexes[2] = 4;
                index++;
            } else {
                indexes[2] = 3;
            }

            if (tokenList.get(index + 1) instanceof Separator
                    && tokenList.get(index + 1).getType() == Separator.DASH) {
                index++;
            }
            if (!(tokenList.get(index + 1) instanceof BracketToken)) {
                indexes[2] = -1;
            } else {
                indexes[1] = index + 1;
            }
        } else {
            indexes[2] = -1;
        }
        return indexes;
    }

    @Override
    public String toString() {
        return tokenList.toString();
    }
}
