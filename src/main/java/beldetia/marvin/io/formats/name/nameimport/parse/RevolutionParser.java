/*
 * Rewrites the lexed token list of a chemical name, in place, into a tree of Structure objects.
 * parse calls rewriteOnce repeatedly; each round walks the ordered rewriters array and lets the
 * first rule that matches at some position fold tokens together, usually by attaching suffixes,
 * substituents, locants, hydro or stereo data to a StructureToken or by replacing a run of tokens
 * with a new one. The Rewriter base classes differ only in where matches are tried: every position
 * from the front, a cursor with look-behind, from the back, or the list start alone. When no rule
 * applies, exactly one StructureToken must remain; structure() converts it recursively, and every
 * component, including those rules split off through outsideComponent, then goes through the
 * refactor checks.
 */
package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.NameImportException;
import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AtomLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AzaLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.BracketToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.EndingToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Hydro;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.NonStdValenceLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Number;
import beldetia.marvin.io.formats.name.nameimport.lex.data.RingNumber;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Separator;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.StereoNumber;
import beldetia.marvin.io.formats.name.nameimport.lex.data.StructureToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.marvin.io.formats.name.nameimport.parse.data.AcetateGroup;
import beldetia.marvin.io.formats.name.nameimport.parse.data.AggregateStructure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.AminoAcid;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Anhydride;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Annulene;
import beldetia.marvin.io.formats.name.nameimport.parse.data.BenzoFusedSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Bridge;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Ester;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Ether;
import beldetia.marvin.io.formats.name.nameimport.parse.data.FusedSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.HantzschWidmanSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.HeteroAtom;
import beldetia.marvin.io.formats.name.nameimport.parse.data.HeteroChain;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Hydrazone;
import beldetia.marvin.io.formats.name.nameimport.parse.data.MonoCyclicSpiroSytem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.MultipliedSpiroSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.MultipliedSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.NucleoBase;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Oxime;
import beldetia.marvin.io.formats.name.nameimport.parse.data.PhenoIneSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.PolyCane;
import beldetia.marvin.io.formats.name.nameimport.parse.data.PolyCyclicSpiroSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.PolyHelicene;
import beldetia.marvin.io.formats.name.nameimport.parse.data.PolyNaphthylene;
import beldetia.marvin.io.formats.name.nameimport.parse.data.PolyaLene;
import beldetia.marvin.io.formats.name.nameimport.parse.data.PolyaPhene;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SaltEnding;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SecChain;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SimpleStructure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Suffix;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SuffixFactory;
import beldetia.marvin.io.formats.name.nameimport.parse.data.TertChain;
import beldetia.marvin.io.formats.name.nameimport.parse.data.VonBaeyerSystem;
import beldetia.naming.n2s.N2S;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RevolutionParser {

	/**
	 * The array order is the rule priority: rewriteOnce applies only the first rule that matches
	 * somewhere, and the next round starts again from the top, so moving an entry changes which
	 * reading of a name wins. Several classes appear more than once with different pass values
	 * (LocantsBeforeRewriter 0, 1 and 2; StereoRewriter 1 and 2; SubstituentWithoutLocant 0 and
	 * 1), and each instance reads its own pass to match strictly early and loosely late.
	 * BracketRewriter entries are inner instances bound to this parser.
	 */
	final Rewriter[] rewriters = {
			new SpiroLocantsBeforeLocants(),
			new ComplexSpiro(),
			new BracketRewriter(),
			new Epi(),
			new AcidModifier(), new Tolyl(), new AcidAmide(),
			new Carbox(), // must be before Suffix rewriters
			new Methylene(), new EthyleneGlycol(), new Phosphoro(),
			new CasMultiplierAtEnd(), new MultiplierDash(), new OxyRewriter(),
			new AtomModifierRewriter(), // epi already done
			new Disulfide(), new Hydrogen(),

			new DoubleLocantBeforeRewriter(),

			new HeteroChainRewriter(),
			new PhenoIne(), new HeterAnthrene(),
			new SpecialPolyFused(),
			new FusedLocantsBeforeLocants(),
			new BenzoFused(), // before benzo
			new HantzschWidman(), new AnnuleneRewriter(), new Ano(),
			new SecTert(),

			new Cyclo(),
			new Fused(),
			new SimpleSpiro(), new ComplexSpiro(), new SpiroMulStruct(),
			new MultiplierDashRemover(), new Biphenyl(),

			new LocantsBeforeRewriter().pass(0),
			new StereoRewriter().pass(1),
			new HydroRewriter(),

			new EndingWithoutLocant(), new EndingWithLocant(),
			new SubstituentWithLocant(),
			new SubstituentWithoutLocant().pass(0),
			new StereoRewriter().pass(2),
			new ExplicitSalt(),
			new SaltRewriter(),
			new MultipliedSystemRewriter(), new ExplicitEster(),
			new ImplicitEsterRewriter(), new SpaceClass(),
			new AlcoholRewriter(), new StructureSuffixRewriter(),
			new SuffixWithHydro(),
			new Ion(), new Lambda(),

			new MultipliedAcid(),

			new NumberAsChain(),

			new EndingAsStructure(), new DashRemover(),
			new NbSpRemover(), new MonoRemover(),
			new MultipliedStructureAfter().pass(0), new Poly(),
			new ThiolBreaker(),

			new Benzo(),

			new LocantsBeforeRewriter().pass(1),

			new MultipliedStructure(), new DetachedSubstituent(),
			new DetachedSuffix(), new SpaceSubstituent(),

			// Late branches
			new BracketRewriter().pass(2), new BracketedLocants(),
			new LocantsBeforeRewriter().pass(2),
			new MultipliedStructureAfter().pass(1),
			new SubstituentWithoutLocant().pass(1),
			new BracketRemover(), new SpaceClass().pass(2),
	};

	/**
	 * Last rule that changed the tokens, used only to label the debug trace in parse. rewriteOnce
	 * does not record BracketRewriter, so after a rewrite inside a bracket the trace names the
	 * inner rule; BracketRewriter records itself only when it unwraps a single token.
	 */
	private Rewriter lastRewriter;

	/**
	 * Base of all rules. rewrite(List) tests a pattern anchored at index 0 of the list it receives
	 * and, on a match, edits that list and returns true; rewriteSomewhere decides which positions
	 * are tried and sets the per-attempt fields before and insideBrackets.
	 */
	abstract static class Rewriter {
		/**
		 * -1 means no pass was set; rules that read pass compare it with 0, 1 or 2 to switch
		 * between strict and loose matching, and getName shows it so entries of the same class can
		 * be told apart.
		 */
		int pass = -1;

		/**
		 * How often this rule changed the tokens, which printStats prints for each rule.
		 */
		int applications = 0;

		Rewriter pass(int pass) {
			this.pass = pass;
			return this;
		}

		/**
		 * The list is usually a subList view of the full token list, so removals and insertions
		 * write through to it; indexes are relative to the tried position, and get(tokens, i)
		 * gives null past the end.
		 */
		abstract boolean rewrite(List<Token> tokens);

		/**
		 * The token just before the tried position, or null when trying at index 0; rules such as
		 * NbSpRemover, SaltRewriter and ImplicitEsterRewriter use it as a one-token look-behind.
		 */
		Token before;
		/**
		 * True while the tokens being rewritten are the contents of a BracketToken;
		 * MultipliedStructure refuses to match then.
		 */
		boolean insideBrackets;

		/**
		 * When set, a successful match also drops a "-" separator just before the match position,
		 * provided the dash is the first token or follows a structure, bracket or ending token;
		 * removeSpaceBefore drops a preceding space or zero-width space the same way.
		 */
		boolean removeDashBefore = false;
		boolean removeSpaceBefore = false;

		/**
		 * A Structure the rule took out of the token stream as a separate top-level component;
		 * rewriteOnce adds it to components after every success of this rule.
		 */
		Structure outsideComponent;

		/**
		 * Saves and restores insideBrackets in finally because BracketRewriter re-enters
		 * rewriteOnce on bracket contents, which calls the same rule instances with true; without
		 * the restore the outer scan would keep the flag.
		 */
		final boolean rewriteSomewhere(List<Token> tokens, boolean insideBrackets) {
			boolean previousInsideBrackets = this.insideBrackets;
			this.insideBrackets = insideBrackets;
			try {
				return rewriteSomewhere(tokens);
			} finally {
				this.insideBrackets = previousInsideBrackets;
			}
		}

		/**
		 * Tries index 0 with before null, then each later index i on the sublist from i with
		 * before set to tokens[i-1]; the first match wins. Example: for [A, -, B] a match at i = 2
		 * sees before = "-", and with removeDashBefore set the dash is removed when A is a
		 * structure, bracket or ending.
		 */
		boolean rewriteSomewhere(List<Token> tokens) {
			before = null;
			if (rewrite(tokens)) {
				return true;
			}
			for (int i = 1; i < tokens.size(); i++) {
				before = tokens.get(i - 1);
				if (rewrite(tokens.subList(i, tokens.size()))) {
					if (removeDashBefore && sep(before, "-")
							&& (i == 1 || beforeDash(tokens.get(i - 2)))) {
						// Removal by index i - 1 is valid because a rule only edits the sublist
						// from i, so the tokens before it keep their positions.
						tokens.remove(i - 1);
					}
					if (removeSpaceBefore && sep(before, " ")) {
						tokens.remove(i - 1);
					}
					return true;
				}
			}
			return false;
		}

		/**
		 * Used by the debug trace and printStats; entries of one class without a pass, such as the
		 * two ComplexSpiro instances, print the same name.
		 */
		public String getName() {
			return getClass().getSimpleName()
					+ (pass == -1 ? "" : "(pass " + pass + ")");
		}

		public String toString() {
			return getName();
		}
	}

	/**
	 * Cursor-based rule: rewrite() reads tokens by offsets relative to currentStart and counts
	 * consumed tokens in current. Matching helpers advance current only on success and return
	 * null, -1 or false without moving otherwise, so a rule can chain them and test the results
	 * afterwards. Negative offsets look at tokens before the match start.
	 */
	abstract static class PrettyRewriter extends Rewriter {
		/**
		 * The whole list being scanned, not a sublist; currentStart is the tried index and current
		 * the number of tokens consumed from there.
		 */
		private List<Token> tokens;
		private int currentStart;
		int current;

		/**
		 * Tries to rewrite, using the {@link #tokens} tokens and setting
		 * {@link #current} accordingly. Can always call
		 * <code>return <i>bool</i></code> because {@link #tokens} is restored
		 * before returning.
		 *
		 * @return true if the rewrite succeeded
		 */
		abstract boolean rewrite();

		public String toString() {
			return tokens.toString() + " [start=" + currentStart + "]";
		}

		int length() {
			return tokens.size() - currentStart;
		}

		/**
		 * Offsets are added to currentStart; anything outside the list, including an index before
		 * its start, gives null, so get(-1) is null at the list start.
		 */
		Token get(int offset) {
			offset += currentStart;
			if (offset >= 0 && offset < tokens.size()) {
				return tokens.get(offset);
			}
			return null;
		}

		/**
		 * Later tokens shift down one place, so rules removing a consumed run go from the highest
		 * offset down to 0.
		 */
		Token remove(int offset) {
			return tokens.remove(currentStart + offset);
		}

		/**
		 * A live view starting at the match position, handed to static helpers such as
		 * parseHeteros.
		 */
		List<Token> tokens() {
			return tokens.subList(currentStart, tokens.size());
		}

		List<Token> remainingTokens() {
			return tokens.subList(currentStart + current, tokens.size());
		}

		/**
		 * Removes offsets 0 to current - 1 and joins their names in list order; e.g. consumed
		 * "di", "meth", "ylene" give "dimethylene" and leave none of the three in the list.
		 */
		String removeAllAndGetName() {
			return removeAndGetName(tokens(), 0, current - 1);
		}

		boolean name(String name) {
			if (name(current, name)) {
				current++;
				return true;
			}
			return false;
		}

		/**
		 * Loose comparison through Util.isName rather than strict equality.
		 */
		boolean name(int offset, String name) {
			return RevolutionParser.name(get(offset), name, false);
		}

		/**
		 * Returns the multiplier at the cursor, or -1 without moving when that token is not a
		 * multiplier-type Number.
		 */
		int multiplier() {
			int res = RevolutionParser.multiplier(get(current));
			if (res != -1) {
				current++;
			}
			return res;
		}

		/**
		 * Tests if t is true, backtracks current accordingly.
		 */
		boolean peek(boolean res) {
			// Steps the cursor back only when the test consumed a token, so peek(name(" ")) checks
			// for a space without consuming it.
			if (res) {
				current--;
			}
			return res;
		}

		/**
		 * @see #peek(boolean)
		 */
		boolean peek(Token t) {
			return peek(t != null);
		}

		/**
		 * @return always true, avoids having if(lexer()) { // Nothing }
		 */
		boolean optional(Object o) {
			// The argument has already done its work, since a successful match consumes its token;
			// the value is ignored.
			return true;
		}

		boolean eol() {
			// Compares against the full list size, so it is true only when the cursor is past the
			// last token of the whole list.
			return current + currentStart == tokens.size();
		}

		boolean atBeginningOrAfterSpace() {
			// True at the list start or when the token just before the match is a space.
			return get(-1) == null
					|| name(-1, " ");
		}

		boolean atEndOrBeforeSpace() {
			// True at the list end or when the token at the cursor is a space; nothing is
			// consumed.
			return get(current) == null
					|| name(current, " ");
		}

		void add(int offset, Token t) {
			tokens.add(currentStart + offset, t);
		}

		void set(int offset, Token t) {
			tokens.set(currentStart + offset, t);
		}

		LocantList fusion() {
			// Accepts only a LocantList of type FUSED_LOCANTS, with no following separator
			// required, unlike locants().
			if (!(get(current) instanceof LocantList)) {
				return null;
			}
			LocantList res = (LocantList) get(current);
			if (res.getType() != LocantList.FUSED_LOCANTS) {
				return null;
			}
			current++;
			return res;
		}

		LocantList simpleLocants() {
			// Like locants without brackets, but accepts only simple or atom locant lists; for any
			// other type the cursor goes back, undoing the consumed list and separator.
			int oldCurrent = current;
			LocantList res = locants(false, false);
			if (RevolutionParser.simpleLocants(res)) {
				return res;
			}
			current = oldCurrent;
			return null;
		}

		LocantList locants() {
			return locants(true, false);
		}

		LocantList locants(boolean allowBrackets, boolean allowNbSp) {
			// An unbracketed LocantList counts only when followed by a "-" or zero-width-space
			// separator, and both are consumed; e.g. [2,3] "-" X moves current by 2. With
			// allowBrackets the fallback is a bracket holding only a locant list.
			if (get(current) instanceof LocantList) {
				Token next = get(current + 1);
				if (!sep(next, "-") && !sep(next, nbsp)) {
					return null;
				}
				current += 2;
				return (LocantList) get(current - 2);
			}
			if (allowBrackets) {
				return bracketedLocants();
			}
			return null;
		}

		LocantList bracketedLocants() {
			// Consumes the bracket token itself and returns its single LocantList.
			if (get(current) instanceof BracketToken) {
				BracketToken b = (BracketToken) get(current);
				if (b.inside.size() == 1 && b.inside.get(0) instanceof LocantList) {
					current++;
					return (LocantList) b.inside.get(0);
				}
			}
			return null;
		}

		StructureToken structure() {
			// Accepts a StructureToken or a bracket holding exactly one; structureMaybeInBrackets
			// marks the inner token as root.
			StructureToken res = structureMaybeInBrackets(get(current));
			if (res != null) {
				current++;
			}
			return res;
		}

		StructureToken structureNoBracket() {
			Token t = get(current);
			if (t instanceof StructureToken) {
				current++;
				return (StructureToken) t;
			}
			return null;
		}

		StructureToken hetero() {
			Token t = get(current);
			if (!RevolutionParser.hetero(t)) {
				return null;
			}
			current++;
			return (StructureToken) t;
		}

		EndingToken ending() {
			Token t = get(current);
			if (t instanceof EndingToken) {
				current++;
				return (EndingToken) t;
			}
			return null;
		}

		BracketToken bracket() {
			// Does not advance current; callers such as BracketRemover and Poly remove the bracket
			// by offset themselves.
			Token t = get(current);
			if (t instanceof BracketToken) {
				return (BracketToken) t;
			}
			return null;
		}

		boolean rewriteSomewhere(List<Token> tokens) {
			// Tries every start index with current reset to 0. tokens, currentStart and current
			// are saved and restored in finally because BracketRewriter calls rewriteOnce on
			// bracket contents, which can re-enter this same instance in the middle of its own
			// rewrite. A preceding space or dash is removed by offset -1 only after a match, the
			// dash only when the token two before is a structure, bracket or ending, so a dash at
			// the list start stays.
			List<Token> previousTokens = this.tokens;
			int previousCurrentStart = currentStart;
			int previousCurrent = current;
			try {
				this.tokens = tokens;
				for (int i = 0; i < tokens.size(); i++) {
					currentStart = i;
					current = 0;
					if (rewrite()) {
						if (removeSpaceBefore && name(-1, " ")) {
							remove(-1);
						}
						if (removeDashBefore && name(-1, "-")
								&& beforeDash(get(-2))) {
							remove(-1);
						}
						return true;
					}
				}
				return false;
			} finally {
				this.tokens = previousTokens;
				currentStart = previousCurrentStart;
				current = previousCurrent;
			}
		}

		boolean rewrite(List<Token> tokens) {
			// PrettyRewriter subclasses implement rewrite() instead; this override exists only to
			// satisfy the abstract method and throws if reached.
			throw new NameImportException.Failure("Not used in PrettyRewriter");
		}
	}

	abstract static class BackwardsRewriter extends Rewriter {
		boolean rewriteSomewhere(List<Token> tokens) {
			// Scans from the end: the first tried index is size - 2, then down to 1, and index 0
			// last with before null, so the rightmost match wins and the final token is never a
			// start position. No preceding dash or space is removed.
			for (int i = tokens.size() - 1; --i >= 1;) {
				before = tokens.get(i - 1);
				if (rewrite(tokens.subList(i, tokens.size()))) {
					return true;
				}
			}
			before = null;
			if (rewrite(tokens)) {
				return true;
			}
			return false;
		}
	}

	abstract static class GlobalRewriter extends Rewriter {
		boolean rewriteSomewhere(List<Token> tokens) {
			// Tries only index 0 with before null, so these rules match only patterns at the
			// beginning of the list they are given.
			before = null;
			if (rewrite(tokens)) {
				return true;
			}
			return false;
		}
	}


	/**
	 * Top-level structures of the result in the order added: components split off by rules during
	 * rewriting, then the final structure added in parse.
	 */
	List<Structure> components = new ArrayList();

	/**
	 * Zero-width space; sep(t, " ") also accepts it, while sep(t, nbsp) does not accept a plain
	 * space.
	 */
	static final String nbsp = "\u200B";

	public Structure parse(List<Token> tokens) {
		// Captured first because the loop rewrites tokens in place and the error message shows
		// both states.
		String initialList = tokens.toString();
		// The do-while prints the current state before each round, labelled with the rule that
		// produced it.
		do {
			if (IUPACParserCore.debug) {
				System.out.println(tokens + (lastRewriter == null ? "" : " <- " + lastRewriter.getName()));
			}
		} while (rewriteOnce(tokens, false));

		Structure res = null;
		if (tokens.size() == 1) {
			res = structure(tokens.get(0));
			if (res != null) {
				components.add(res);
			}
		}
		// Zero remaining tokens raise no error here; the result then holds only the components
		// added by rules.
		if (tokens.size() >= 2 || (tokens.size() == 1 && res == null)) {
			throw new NameImportException.ParseException("Could not parse: " + tokens
					+ " in " + initialList);
		}

		// Every component, split-off or final, is marked root and gets the same refactor pass.
		for (Structure s : components) {
			s.isRoot = true;
			if (IUPACParserCore.debug) {
				s.print();
			}
			refactor(s);
		}

		// One component is returned as is; a final structure plus a split-off salt component gives
		// an AggregateStructure of two.
		if (components.size() == 1) {
			return components.get(0);
		} else {
			return new AggregateStructure(components);
		}
	}

	boolean rewriteOnce(List<Token> tokens, boolean insideBrackets) {
		// Returns false for an empty list, which ends the main loop; before each round the last
		// token, when a structure, is marked root.
		if (tokens.isEmpty()) {
			return false;
		}

		if (tokens.get(tokens.size() - 1) instanceof StructureToken) {
			((StructureToken) tokens.get(tokens.size() - 1)).isRoot = true;
		}

		// Only one rule is applied per call; returning true makes the caller start a new round
		// from the first rule.
		for (Rewriter w : rewriters) {
			if (w.rewriteSomewhere(tokens, insideBrackets)) {
				w.applications++;
				if (w.outsideComponent != null) {
					components.add(w.outsideComponent);
				}
				if (!(w instanceof BracketRewriter)) {
					lastRewriter = w;
				}
				return true;
			}
		}
		return false;
	}

	static class MultiplierDash extends Rewriter {
		/**
		 * Drops the dash after a multiplier, e.g. [multiplier, -, X] becomes [multiplier, X]; when
		 * a locant list follows the dash it is kept for the locant rules.
		 */
		boolean rewrite(List<Token> tokens) {
			if (multiplier(get(tokens, 0)) != -1
					&& sep(get(tokens, 1), "-")) {
				if (get(tokens, 2) instanceof LocantList) {
					return false;
				}
				tokens.remove(1);
				return true;
			}
			return false;
		}
	}

	static class CasMultiplierAtEnd extends Rewriter {
		/**
		 * For X "-" zero-width-space: a locant list keeps its dash and loses the zero-width space,
		 * so locant rules can still use it; a multiplier loses both separators.
		 */
		boolean rewrite(List<Token> tokens) {
			if (sep(get(tokens, 1), "-") && sep(get(tokens, 2), nbsp)) {
				if (tokens.get(0) instanceof LocantList) {
					tokens.remove(2);
					return true;
				}
				if (multiplier(tokens.get(0)) != -1) {
					tokens.remove(2);
					tokens.remove(1);
					return true;
				}
			}
			return false;
		}
	}

	static class Biphenyl extends Rewriter {
		/**
		 * "bi", "phen", "yl" collapse onto the phen token, which is renamed and given a fixed
		 * value; yl at index 2 is removed before bi at index 0 so the indexes stay valid.
		 */
		boolean rewrite(List<Token> tokens) {
			if (!name(tokens, 0, "bi")) {
				return false;
			}
			if (name(tokens, 1, "phen") && name(tokens, 2, "yl")) {
				StructureToken biphenyl = (StructureToken) tokens.get(1);
				tokens.remove(2);
				tokens.remove(0);
				biphenyl.setName("biphenyl");
				biphenyl.setValue("c1ccc(cc1)c1ccccc1 |$4;3;2;1;6;5;1';2';3';4';5';6'$|");
				return true;
			}
			return false;
		}
	}

	static class Phosphoro extends Rewriter {
		/**
		 * phosphoro + multiplier + mono-atomic structure + ending. The value is P followed by mul
		 * bracketed copies of the atom value and 3 - mul "(O)" groups, then a tail chosen by the
		 * ending; e.g. mul 2 gives "P([v])([v])(O)" plus the tail, and mul 3 gives no (O). The
		 * name joins tokens 0, 1, 2 and the final ending token, leaving out an "id" token.
		 */
		boolean rewrite(List<Token> tokens) {
			if (!name(tokens, 0, "phosphoro")) {
				return false;
			}

			int mul = multiplier(get(tokens, 1));
			if (mul == -1) {
				return false;
			}

			if (!(get(tokens, 2) instanceof StructureToken)) {
				return false;
			}
			StructureToken atom = (StructureToken) get(tokens, 2);
			if (!atom.isMonoAtomic()) {
				return false;
			}

			String ending;
			int max = 3;
			if (name(tokens, 3, "ite")) {
				ending = " |$0;0;0;0;$|";
			} else if (name(tokens, 3, "id") && name(tokens, 4, "ite")) {
				ending = "  |$0;0;0;0;$|";
				max = 4;
			} else if (name(tokens, 3, "ate")) {
				ending = "=O  |$0;0;0;0;$|";
			} else if (name(tokens, 3, "id") && name(tokens, 4, "ate")) {
				ending = "=O  |$0;0;0;0;$|";
				max = 4;
			} else {
				return false;
			}

			String name = tokens.get(0).toString() + tokens.get(1)
					+ tokens.get(2) + tokens.get(max);

			// Tokens 0 to max are removed from the end backwards so each index still points at the
			// token to delete.
			for (int i = max; i >= 0; i--) {
				tokens.remove(i);
			}

			String s = "P";
			for (int i = 0; i < mul; i++) {
				s += "([" + atom.getValue() + "])";
			}
			for (int i = mul; i < 3; i++) {
				s += "(O)";
			}
			s += ending;

			tokens.add(0, new StructureToken(name, s));
			return true;
		}
	}

	static class DetachedSuffix extends Rewriter {
		/**
		 * structure, space, optional locants with dash, optional multiplier (default 1), ending:
		 * the ending becomes a space-separated suffix of the structure. Tokens 1 to cur are
		 * removed, keeping the structure at 0; if it is in a bracket, the inner token receives the
		 * suffix.
		 */
		boolean rewrite(List<Token> tokens) {
			if (structureMaybeInBrackets(get(tokens, 0)) == null) {
				return false;
			}
			if (!sep(get(tokens, 1), " ")) {
				return false;
			}
			LocantList locants = null;
			int cur = 2;
			if (get(tokens, cur) instanceof LocantList
					&& sep(get(tokens, cur + 1), "-")) {
				locants = (LocantList) tokens.get(cur);
				cur += 2;
			}
			int mul = multiplier(get(tokens, cur));
			if (mul == -1) {
				mul = 1;
			} else {
				cur++;
			}
			if (!(get(tokens, cur) instanceof EndingToken)) {
				return false;
			}
			EndingToken ending = (EndingToken) tokens.get(cur);
			for (int i = cur; i > 0; i--) {
				tokens.remove(i);
			}
			StructureToken parent = structureMaybeInBrackets(tokens.get(0));
			Suffix suffix = suffix(ending, locants, mul);
			suffix.setSpaceSeparated(true);
			parent.addSuffix(suffix);
			return true;
		}
	}

	static class DetachedSubstituent extends PrettyRewriter {
		/**
		 * structure, space, locant list with dash, structure, then list end or a space: the second
		 * structure becomes a substituent of the first at the list's single locant. A parent
		 * already carrying a yl suffix is refused.
		 */
		boolean rewrite() {
			// 1,4-epimethanocyclohexane
			StructureToken parent = structure();
			if (!name(" ")) {
				return false;
			}
			LocantList locants = locants();
			StructureToken sub = structure();
			if (parent == null || sub == null || locants == null) {
				return false;
			}

			if (parent.hasSuffix("yl")) {
				return false;
			}

			Locant locant = locants.getSimpleLocant();
			if (locant == null) {
				return false;
			}

			if (!eol() && !peek(name(" "))) {
				return false;
			}

			parent.addSubstituent(locant, sub);

			// Removes offsets current - 1 down to 1, keeping the parent at 0; a peeked trailing
			// space was not consumed and stays.
			for (int i = current; --i > 0;) {
				remove(i);
			}

			return true;
		}
	}

	static class AcidModifier extends PrettyRewriter {
		/**
		 * A mono-atomic hetero structure directly before an unbracketed acid structure replaces
		 * the acid's last O through replaceLastO and is then dropped. A multiplier just before the
		 * match blocks this, as do a substituted modifier and an acid whose first atom can be
		 * substituted.
		 */
		boolean rewrite() {
			int mul = RevolutionParser.multiplier(get(-1));
			if (mul != -1) {
				return false;
			}

			// chloroacid
			StructureToken modifier = hetero();
			StructureToken acid = structureNoBracket();

			if (modifier == null || acid == null) {
				return false;
			}

			if (modifier.substituents != null) {
				return false;
			}

			if (!acid.isAcid()) {
				return false;
			}

			if (acid.firstAtomSubstituable()) {
				return false;
			}

			if (!acid.replaceLastO(modifier.getValue())) {
				return false;
			}

			remove(0);

			return true;
		}
	}

	static class Tolyl extends Rewriter {
		Tolyl() {
			removeDashBefore = true;
		}

		/**
		 * An isOrthoMetaPara locant list, dash, "tol": the locants are attached before the tol
		 * token and both are removed; removeDashBefore also drops a dash before the locants.
		 */
		boolean rewrite(List<Token> tokens) {
			if (!(tokens.get(0) instanceof LocantList)) {
				return false;
			}
			LocantList locant = (LocantList) tokens.get(0);

			if (!locant.isOrthoMetaPara()) {
				return false;
			}

			if (sep(get(tokens, 1), "-") && name(tokens, 2, "tol")) {
				StructureToken tolyl = (StructureToken) tokens.get(2);
				if (!tolyl.addLocantsBefore(locant)) {
					return false;
				}
				tokens.remove(1);
				tokens.remove(0);
				return true;
			}
			return false;
		}

	}

	static class AcidAmide extends Rewriter {
		/**
		 * An acid whose name ends in "ic acid", a space, an optional multiplier, then "amide".
		 * Each unit of the multiplier turns one O into N: a leading O not followed by '=',
		 * otherwise the first O not preceded by '='; e.g. "CC(=O)O" becomes "CC(=O)N". If no O is
		 * left the rule fails before setValue, leaving the acid untouched.
		 */
		boolean rewrite(List<Token> tokens) {
			Token acid = tokens.get(0);
			if (!acid.getName().endsWith("ic acid")) {
				return false;
			}
			if (!sep(get(tokens, 1), " ")) {
				return false;
			}
			int cur = 2;
			int mul = multiplier(get(tokens, cur));
			if (mul == -1) {
				mul = 1;
			} else {
				cur++;
			}
			if (!name(tokens, cur, "amide")) {
				return false;
			}
			String value = acid.getValue();
			for (int i = 0; i < mul; i++) {
				if (value.startsWith("O") && !value.startsWith("O=")) {
					value = "N" + value.substring(1);
				} else if (value.matches(".*([^=])O.*")) {
					value = value.replaceFirst("([^=])O", "$1N");
				} else {
					return false;
				}
			}
			acid.setValue(value);
			acid.setName(acid.getName() + " amide");
			// Removes the space, multiplier and amide tokens (indexes cur down to 1), keeping the
			// acid at 0.
			for (int i = cur; i > 0; i--) {
				tokens.remove(i);
			}
			return true;
		}
	}

	static class Carbox extends Rewriter {
		/**
		 * "carbox" followed by an acid ending: the carbox token is dropped and a "Radical:" entry
		 * of 0 in the ending's value becomes 1.
		 */
		boolean rewrite(List<Token> tokens) {
			if (name(tokens, 0, "carbox")
					&& get(tokens, 1) instanceof EndingToken) {
				EndingToken acid = (EndingToken) tokens.get(1);
				if (acid.getType() != EndingToken.ACID_ENDING) {
					return false;
				}
				if (acid.getValue().indexOf("Radical:") != -1) {
					acid.setValue(acid.getValue().replaceAll("Radical:[ ]*0", "Radical:1"));
				}
				tokens.remove(0);
				return true;
			}
			return false;
		}
	}

	static class OxyRewriter extends Rewriter {
		boolean isOxyUnit(List<Token> tokens) {
			if (name(tokens, 0, "meth") && name(tokens, 1, "oxy")) {
				return true;
			} else if (name(tokens, 0, "thi")
					&& name(tokens, 1, "oxo")) {
				return true;
			}
			return false;
		}

		/**
		 * carbo + meth + oxy collapse onto the oxy token with a fixed value. For meth + oxy or thi
		 * + oxo, the first token becomes a substituent, without locant, of the second.
		 */
		boolean rewrite(List<Token> tokens) {
			if (tokens.size() < 2) {
				return false;
			}

			if (name(tokens, 0, "carbo") && name(tokens, 1, "meth")
					&& name(tokens, 2, "oxy")) {
				// carbomethoxy
				StructureToken oxy = (StructureToken) tokens.get(2);
				oxy.setValue("COC=O |$;;1;;$|");
				oxy.setName("carbomethoxy");
				tokens.remove(1);
				tokens.remove(0);
				return true;
			}
			if (isOxyUnit(tokens)) {
				// oxy
				StructureToken sub = (StructureToken) tokens.remove(0);
				((StructureToken) tokens.get(0)).addSubstituent(null, sub);
				return true;
			}
			return false;
		}
	}

	static class AtomModifierRewriter extends PrettyRewriter {
		/**
		 * structure, optionally "-" directly followed by a zero-width space (a lone dash fails),
		 * structure. Only thio, seleno or telluro in front are taken: they become locant-free
		 * substituents of the following structure. A dash or Number just before the match blocks
		 * it.
		 */
		boolean rewrite() {
			StructureToken atom = structure();
			if (name("-") && !name(nbsp)) {
				return false;
			}
			StructureToken parent = structure();
			if (atom == null
					|| parent == null) {
				return false;
			}

			if (name(-1, "-")
					|| get(-1) instanceof Number) {
				return false;
			}

			if (atom.is("thio") || atom.is("seleno")
					|| atom.is("telluro")) {
				parent.addSubstituent(null, atom);
				// Removes offsets current - 2 down to 0, keeping the parent, which is the last
				// consumed token.
				for (int i = current - 1; --i >= 0;) {
					remove(i);
				}
				return true;
			}

			return false;
		}
	}

	static class AcidStructureEndingRewriter extends Rewriter {
		boolean rewrite(List<Token> tokens) {
			if (tokens.size() < 2) {
				return false;
			}
			if (get(tokens, 0) instanceof StructureToken
					&& get(tokens, 1) instanceof StructureToken) {
				StructureToken parent = (StructureToken) tokens.get(0);
				StructureToken ending = (StructureToken) tokens.get(1);
				if (!parent.isCyclic()) {
					return false;
				}
				if (!ending.getName().endsWith(" acid")) {
					return false;
				}
				Suffix acid = new Suffix(ending.getValue(), null,
						1, Suffix.ACID, 1);
				acid.setName(ending.getName());
				parent.addSuffix(acid);
				tokens.remove(1);
				return true;
			}
			return false;
		}
	}

	static class MultipliedStructureAfter extends Rewriter {
		/**
		 * Matches [locants -] [second locants -] parent [- second locants -] multiplier [yl
		 * multiplier] after, where parent may also be di + thio (value "SS", default positions
		 * 1,2). parent gets mul clones of after as substituents: locants become the yl attachment
		 * point on each clone, second locants the positions on parent. Both lists go through
		 * expandOMP(mul) and must then hold mul entries. In pass 0 either the yl form or leading
		 * locants is required.
		 */
		boolean rewrite(List<Token> tokens) {
			int start = 0;
			LocantList locants = null;
			LocantList secondLocants = null;
			if (get(tokens, 0) instanceof LocantList
					&& sep(get(tokens, 1), "-")) {
				locants = (LocantList) get(tokens, 0);
				if (locants.isStereo()) {
					return false;
				}
				start = 2;
			}
			if (get(tokens, start) instanceof LocantList
					&& sep(get(tokens, start + 1), "-")) {
				secondLocants = (LocantList) get(tokens, start);
				start += 2;
			}
			StructureToken parent = RevolutionParser.structureMaybeInBrackets(tokens
					.get(start));
			if (parent == null) {
				if (name(tokens, start, "di") && name(tokens, start + 1, "thio")) {
					if (secondLocants == null) {
						secondLocants = LocantList.simpleList(1, 2);
					}
					parent = (StructureToken) tokens.get(start + 1);
					parent.setValue("SS");
					start++;
				} else {
					return false;
				}
			}
			if (secondLocants == null && sep(get(tokens, start + 1), "-")
					&& get(tokens, start + 2) instanceof LocantList
					&& sep(get(tokens, start + 3), "-")) {
				secondLocants = (LocantList) get(tokens, start + 2);
				start += 3;
			}

			// In the yl form the first multiplier counts yl groups on parent and the second one
			// the copies of after.
			int mul = multiplier(get(tokens, start + 1));
			if (mul == -1) {
				return false;
			}
			int mulYl = -1;
			if (name(tokens, start + 2, "yl")) {
				mulYl = mul;
				start += 2;
				mul = multiplier(get(tokens, start + 1));
				if (mul == -1) {
					return false;
				}
			}
			if (pass == 0 && mulYl == -1 && locants == null) {
				return false;
			}
			String mulString = get(tokens, start + 1).toString();
			StructureToken after = structureMaybeInBrackets(get(tokens, start + 2));
			if (after == null) {
				return false;
			}

			if (secondLocants != null) {
				secondLocants = secondLocants.expandOMP(mul);
				if (secondLocants.size() != mul) {
					return false;
				}
			}
			if (locants != null) {
				locants = locants.expandOMP(mul);
				if (mul != locants.size()) {
					return false;
				}
			}

			// Removes everything from index 0 to the after token and reinserts parent at 0; its
			// name gets the multiplier text appended.
			for (int i = start + 2; i >= 0; i--) {
				tokens.remove(i);
			}

			tokens.add(0, parent);
			if (parent.getName().equals("ethylene")) {
				parent.setValue("CC");
			}
			parent.removeSuffix("ylene");
			parent.setName(parent.getName() + mulString);

			Suffix yl = null;
			// With a yl multiplier, or with after being oxy or acetonitrile, a single locant list
			// describes positions on parent, so it moves to secondLocants; an isOrthoMetaPara list
			// does the same below.
			if (mulYl != -1 || after.is("oxy") || after.is("acetonitrile")) {
				if (secondLocants == null) {
					secondLocants = locants;
					locants = null;
				}
			}
			if (secondLocants == null && locants != null
					&& locants.isOrthoMetaPara()) {
				secondLocants = locants;
				locants = null;
			}

			// When parent already has exactly mul substituents, clone i is attached to substituent
			// i instead of to parent.
			boolean toParentSubstituents = parent.substituents != null
					&& parent.substituents.size() == mul;

			// Without explicit positions they come from parent's own yl, ylidene or ylidyne
			// suffix, which is then removed: a yl locant list of size mul is used as is, each
			// ylidene locant is repeated twice and each ylidyne locant three times, e.g. ylidene
			// at 1 with mul 2 gives positions 1,1. With no locant, ylidene gives simpleList(1, 1)
			// and ylidyne adds a third 1.
			if (secondLocants == null) {
				Suffix parentYl = parent.getSuffix("yl");
				if (parentYl != null && parentYl.hasLocant()
						&& parentYl.getLocant().size() == mul) {
					secondLocants = parentYl.getLocant();
					parent.suffixes.remove(parentYl);
					toParentSubstituents = false;
				} else if ((parentYl = parent.getSuffix("ylidene")) != null) {
					if (!parentYl.hasLocant()
							|| parentYl.getLocant().size() * 2 == mul) {
						if (!parentYl.hasLocant()) {
							secondLocants = LocantList.simpleList(1, 1);
						} else {
							secondLocants= new LocantList();
							for (Locant l : parentYl.getLocant().getLocantsList()) {
								for (int i = 0; i < 2; i++) {
									secondLocants.addLocant(l);
								}
							}
						}
						parent.suffixes.remove(parentYl);
						toParentSubstituents = false;
					}
				} else if ((parentYl = parent.getSuffix("ylidyne")) != null) {
					if (!parentYl.hasLocant()
							|| parentYl.getLocant().size() * 3 == mul) {
						if (!parentYl.hasLocant()) {
							secondLocants = LocantList.simpleList(1, 1);
							secondLocants.tryAddLocant(new SimpleLocant(1));
						} else {
							secondLocants = new LocantList();
							for (Locant l : parentYl.getLocant().getLocantsList()) {
								for (int i = 0; i < 3; i++) {
									secondLocants.addLocant(l);
								}
							}
						}
						parent.suffixes.remove(parentYl);
						toParentSubstituents = false;
					}
				}
			}

			// Each clone is made from the previous one, so the yl suffix added to the previous
			// clone is removed before the one for locants[i] is added.
			for (int i = 0; i < mul; i++) {
				after = after.cloneMe();
				Locant l = null;
				if (locants != null) {
					if (yl != null) {
						after.suffixes.remove(yl);
					}
					yl = SuffixFactory.createSuffix("|", "yl", locants.getLocant(i),
							1, Suffix.RADICAL);
					after.addSuffix(yl);
				}

				if (secondLocants != null) {
					l = secondLocants.getLocant(i);
				}

				if (toParentSubstituents) {
					StructureToken sub = parent.substituents.get(i);
					sub.removeSuffix("ylene");
					sub.addSubstituent(l, after);
				} else {
					parent.addSubstituent(l, after);
				}
			}
			return true;
		}
	}

	static class SuffixWithHydro extends Rewriter {
		/**
		 * Cyclic structure without suffixes, "-", one or more Hydro tokens, then a locant list
		 * directly or after a dash: the hydros move into the structure and the dash after them is
		 * dropped, leaving [structure, -, locants ...] for the locant rules.
		 */
		boolean rewrite(List<Token> tokens) {
			if (get(tokens, 0) instanceof StructureToken
					&& sep(get(tokens, 1), "-")
					&& get(tokens, 2) instanceof Hydro) {
				StructureToken parent = (StructureToken) get(tokens, 0);
				if (parent.suffixes == null && parent.isCyclic()) {
					int lastHydro = 2;
					while (get(tokens, lastHydro + 1) instanceof Hydro) {
						lastHydro++;
					}
					if (get(tokens, lastHydro + 1) instanceof LocantList
							|| (sep(get(tokens, lastHydro + 1), "-") && get(tokens,
									lastHydro + 2) instanceof LocantList)) {
						if (sep(get(tokens, lastHydro + 1), "-")) {
							tokens.remove(lastHydro + 1);
						}
						for (int i = 2; i <= lastHydro; i++) {
							// Always removes index 2, since each removal shifts the next hydro
							// there.
							Hydro hydro = (Hydro) tokens.remove(2);
							parent.addHydro(hydro);
						}
						return true;
					}
				} else {
					return false;
				}
			}
			return false;
		}
	}

	static class Ion extends PrettyRewriter {
		/**
		 * A structure followed by a bracket whose only content is an ION_NUMBERING locant list
		 * gets an ion suffix: the first locant's value gives the charge, its sign becomes "+" or
		 * "-" and its absolute value the multiplier, e.g. -2 gives "-" with multiplier 2. A
		 * following " ion" is removed too.
		 */
		boolean rewrite() {
			if (!(get(0) instanceof StructureToken)) {
				return false;
			}
			StructureToken parent = (StructureToken) get(0);
			if (!(get(1) instanceof BracketToken)) {
				return false;
			}
			BracketToken b = (BracketToken) get(1);
			if (b.inside.size() == 1 && b.inside.get(0) instanceof LocantList) {
				LocantList l = (LocantList) b.inside.get(0);
				if (l.getType() != LocantList.ION_NUMBERING) {
					return false;
				}

				int charge = l.getLocant(0).getValue();
				String value;
				if (charge < 0) {
					value = "-";
					charge = -charge;
				} else {
					value = "+";
				}

				Suffix ion = new Suffix(value, null,
						charge, Suffix.ION,
						1);
				ion.setName("ion");
				parent.addSuffix(ion);
				remove(1);
				if (sep(get(1), " ") && name(2, "ion")) {
					remove(2);
					remove(1);
				}
				return true;
			}
			return false;
		}
	}

	static class Lambda extends PrettyRewriter {
		/**
		 * A single non-standard-valence locant with its dash, before a structure that has that
		 * locant, is attached as the structure's locants-before; the loop then removes offsets 1
		 * and 0, the dash and the list.
		 */
		boolean rewrite() {
			LocantList locants = locants();
			if (locants == null || locants.size() != 1) {
				return false;
			}
			if (!(locants.getLocant(0) instanceof NonStdValenceLocant)) {
				return false;
			}
			StructureToken s = structure();
			if (s == null) {
				return false;
			}

			if (!s.hasLocants(locants)) {
				return false;
			}

			if (!s.addLocantsBefore(locants)) {
				return false;
			}

			for (int i = current - 1; --i >= 0;) {
				remove(i);
			}

			return true;
		}
	}

	static class Hydrogen extends PrettyRewriter {
		/**
		 * multiplier, "hydrogen", space, optional multiplier, structure: the structure gets mulH
		 * space-separated proton substituents without locant. Only the first three tokens are
		 * removed, so the optional multiplier stays in front of the structure for later rules.
		 */
		boolean rewrite() {
			int mulH = multiplier();
			if (mulH == -1 || !name("hydrogen") || !name(" ")) {
				return false;
			}
			int removeStart = current;
			optional(multiplier());
			StructureToken acid = structure();
			if (acid == null) {
				return false;
			}

			StructureToken h = new StructureToken("hydro", "[H+]").cloneMe();
			h.setSpaceSeparated(true);

			for (int i = mulH; --i >= 0;) {
				acid.addSubstituent(null, h.cloneMe());
			}

			for (int j = removeStart; --j >= 0;) {
				remove(j);
			}

			return true;
		}
	}

	static class MultipliedAcid extends PrettyRewriter {
		/**
		 * multiplier + acid, handled only for phosphate. The value repeats the phosphate unit mul
		 * times between charged O ends, then appends a label list and a SpaceAttach list built
		 * from a counter sp that runs from mul + 2 down to 2. Example mul 2: labels
		 * "99;1;;4;;;;3;2" and "{SpaceAttach:99 4 3 2}".
		 */
		boolean rewrite() {
			int mul = multiplier();
			StructureToken acid = structure();
			if (mul == -1 || acid == null || !acid.isAcid()) {
				return false;
			}

			if (acid.is("phosphate")) {
				String acidSmi = "P(=O)([O-])O";
				StringBuilder smiles = new StringBuilder("[O-]");
				for (int i = mul; --i >= 0;) {
					smiles.append(acidSmi);
				}
				// Drops the trailing O of the last unit so the closing [O-] takes its place.
				smiles.deleteCharAt(smiles.length() - 1);
				smiles.append("[O-]");

				String spaceAttach = "{SpaceAttach:99 ";
				smiles.append(" |$99;");
				int sp = mul + 2;
				for (int j = 0; j < 2 * mul; j += 2) {
					String s = ";;" + sp + ";";
					if (j == 0) {
						s = "1" + s;
					}
					smiles.append(s);
					if (j + 2 < 2 * mul) {
						smiles.append(";");
					}
					spaceAttach += sp-- + " ";
				}
				smiles.append(sp);
				spaceAttach += sp + "}";
				smiles.append("$|").append(spaceAttach);

				acid.setValue(smiles.toString());

				for (int k = current - 1; --k >= 0;) {
					remove(k);
				}
				return true;
			} else {
				return false;
			}
		}
	}

	static class NumberAsChain extends Rewriter {
		/**
		 * A multiplier Number of 5 or more that can follow a parent becomes a plain carbon chain
		 * of that many C, keeping the number's name; e.g. 7 gives "CCCCCCC". Smaller values are
		 * left to other rules.
		 */
		boolean rewrite(List<Token> tokens) {
			// heptyl heptylene etc
			Token t = tokens.get(0);
			int num = multiplier(t);
			if (num == -1 || num < 5) {
				return false;
			}
			if (!canFollowParent(num, tokens, 1)) {
				return false;
			}

			tokens.remove(0);
			String struc = "";
			while (num-- > 0) {
				struc += "C";
			}
			tokens.add(0, new StructureToken(t.getName(), struc));
			return true;
		}

		private boolean canFollowParent(int num, List<Token> tokens, int cur) {
			// True when the next token is "oic acid", "amide", "oate", another Number, or a dash
			// plus a locant list whose size differs from num; a list of equal size is read as
			// locants for a multiplier instead.
			Token next = get(tokens, cur);
			String name = next.getName();
			if (name.equals("oic acid") || name.equals("amide")
					|| name.equals("oate")) {
				return true;
			}

			if (next instanceof Number) {
				return true;
			}

			if (sep(next, "-")
					&& get(tokens, cur + 1) instanceof LocantList) {
				LocantList locants = (LocantList) get(tokens, cur + 1);
				if (locants.size() != num) {
					return true;
				}
			}

			return false;
		}
	}

	static class HeteroChainRewriter extends PrettyRewriter {
		/**
		 * multiplier + hetero chain atom [+ second hetero chain atom] becomes a HeteroChain of mul
		 * units; with two atoms the constructor takes the second atom first. The suffixes of the
		 * last atom used move to the chain.
		 */
		boolean rewrite() {
			int mul = multiplier();
			if (mul == -1) {
				return false;
			}

			StructureToken atom1 = structureNoBracket();
			if (!ParserUtil.isHeteroChainAtom(atom1)) {
				return false;
			}

			StructureToken atom2 = structureNoBracket();
			if (atom2 != null && !ParserUtil.isHeteroChainAtom(atom2)) {
				atom2 = null;
				// Undoes consuming a second structure that is not a chain atom, so it stays in the
				// list.
				current--;
			}

			String name1 = atom1.getName();
			// For a single atom ending in "ane" or "an", a two-entry locant list two tokens before
			// the multiplier refuses the match unless its first locant is non-standard valence.
			// Otherwise an atom for which isVIAAtom holds refuses it, and "ane" or "ene" must
			// follow (peeked, not consumed) unless the second atom ends in "ane" or the atom
			// carries such a suffix.
			if (atom2 == null && (name1.endsWith("ane") || name1.endsWith("an"))) {
				if (get(-2) instanceof LocantList) {
					LocantList locants = (LocantList) get(-2);
					if (locants.size() == 2
							&& !(locants.getLocant(0) instanceof NonStdValenceLocant)) {
						return false;
					}
				}
			} else {
				if (ParserUtil.isVIAAtom(atom1.getValue())) {
					return false;
				}
				if (atom2 == null || !atom2.getName().endsWith("ane")) {
					if (peek(name("ane")) || peek(name("ene"))
							|| atom1.hasSuffix("ane") || atom1.hasSuffix("ene")) {
						// Nothing
					} else {
						return false;
					}
				}
			}

			for (int i = current; --i >= 0;) {
				remove(i);
			}

			HeteroChain h;
			if (atom2 == null) {
				h = new HeteroChain(atom1.getValue(), mul);
			} else {
				h = new HeteroChain(atom2.getValue(), atom1.getValue(), mul);
			}
			h.addSuffix(atom2 != null ? atom2.suffixes : atom1.suffixes);
			add(0, new StructureToken(h));
			return true;
		}
	}

	static class Methylene extends PrettyRewriter {
		/**
		 * multiplier + "meth" + "ylene" becomes a chain of that many C named after the consumed
		 * tokens, e.g. num 3 gives "CCC". A following " glycol" is removed and becomes a glycol
		 * suffix with multiplier 2.
		 */
		boolean rewrite() {
			int num = multiplier();
			if (num == -1) {
				return false;
			}

			if (!name("meth")) {
				return false;
			}
			if (!name("ylene")) {
				return false;
			}
			String name = removeAllAndGetName();
			String struc = "";
			while (num-- > 0) {
				struc += "C";
			}

			StructureToken methylene = new StructureToken(name, struc);
			add(0, methylene);
			// The new token sits at offset 0, so the cursor is set just after it to look for "
			// glycol".
			current = 1;

			if (!name(" ")
					|| !name("glycol")) {
				return true;
			}

			remove(2);
			remove(1);
			methylene.addSuffix(SuffixFactory.createSuffix("O", "glycol", (LocantList) null,
					2, Suffix.NOT_SET));
			return true;
		}
	}

	static class MethyleneSuffix extends PrettyRewriter {
		boolean rewrite() {
			StructureToken methylene = structure();
			if (methylene == null
					|| !methylene.nameEndsWith("methylene")) {
				return false;
			}
			optional(name(" "));
			StructureToken suffix = structure();
			if (suffix == null) {
				return false;
			}
			String value = RevolutionParser.structure(suffix).getMolecule().toFormat("smiles");
			Suffix s = SuffixFactory.createSuffix(value, suffix.getName(),
					(LocantList) null, 1, Suffix.NOT_SET);
			methylene.addSuffix(s);
			for (int i = current; --i > 0;) {
				remove(i);
			}
			return true;
		}
	}

	static class EthyleneGlycol extends PrettyRewriter {
		/**
		 * [multiplier] "eth" "ylene" followed by " glycol" (atom O) or by a multiplier and "amine"
		 * (atom N) whose count must be one more than num, else a ParseException. The value is the
		 * atom followed by num copies of "CC" plus the atom: num 2 gives "OCCOCCO" for glycol and
		 * "NCCNCCN" with an amine multiplier of 3.
		 */
		boolean rewrite() {
			int num = multiplier();
			if (num == -1) {
				num = 1;
			}
			if (!name("eth")
					|| !name("ylene")) {
				return false;
			}
			int mulAmine;
			String atom;
			if (name(" ")) {
				if (!name("glycol")) {
					return false;
				}
				atom = "O";
			} else if ((mulAmine = multiplier()) != -1 && name("amine")) {
				if (mulAmine != num + 1) {
					throw new NameImportException.ParseException("Invalid ethylene");
				}
				atom = "N";
			} else {
				return false;
			}

			String name = removeAllAndGetName();
			String struc = atom;
			while (num-- > 0) {
				struc += "CC" + atom;
			}

			StructureToken s = new StructureToken(name, struc);
			add(0, s);
			return true;
		}
	}

	static class EndingAsStructure extends Rewriter {
		/**
		 * An acid ending left on its own becomes a structure token with the ending's name and
		 * value.
		 */
		boolean rewrite(List<Token> tokens) {
			if (!(get(tokens, 0) instanceof EndingToken)) {
				return false;
			}
			EndingToken ending = (EndingToken) get(tokens, 0);
			if (ending.getType() == EndingToken.ACID_ENDING) {
				tokens.remove(0);
				StructureToken s = new StructureToken(ending.getName(),
						ending.getValue());
				tokens.add(0, s);
				return true;
			}
			return false;
		}
	}

	static class DashRemover extends BackwardsRewriter {
		/**
		 * Scanned from the back: a structure, possibly bracketed, followed by "-" and a structure
		 * or ending loses the dash.
		 */
		boolean rewrite(List<Token> tokens) {
			if (tokens.size() < 3) {
				return false;
			}
			if (!sep(get(tokens, 1), "-")) {
				return false;
			}
			Token after = get(tokens, 2);
			if (after instanceof StructureToken || after instanceof EndingToken) {
			} else {
				return false;
			}
			if (structureMaybeInBrackets(get(tokens, 0)) != null) {
				tokens.remove(1);
				return true;
			}
			return false;
		}
	}

	static class MultiplierDashRemover extends Rewriter {
		/**
		 * multiplier "-" structure loses the dash.
		 */
		boolean rewrite(List<Token> tokens) {
			if (tokens.size() < 3) {
				return false;
			}
			if (!sep(get(tokens, 1), "-")
					|| !(get(tokens, 2) instanceof StructureToken)) {
				return false;
			}
			if (multiplier(get(tokens, 0)) != -1) {
				tokens.remove(1);
				return true;
			}
			return false;
		}
	}

	static class NbSpRemover extends Rewriter {
		/**
		 * Removes a zero-width space unless the token before it is a locant list for which
		 * isAllNumGreek holds.
		 */
		boolean rewrite(List<Token> tokens) {
			if (sep(get(tokens, 0), nbsp)) {
				if (before instanceof LocantList
						&& ((LocantList) before).isAllNumGreek()) {
					return false;
				}
				tokens.remove(0);
				return true;
			}
			return false;
		}
	}

	static class MonoRemover extends PrettyRewriter {
		/**
		 * Drops a "mono" token; "mono" followed by "anhydride" raises a ParseException.
		 */
		boolean rewrite() {
			if (!name("mono")) {
				return false;
			}
			if (name("anhydride")) {
				throw new NameImportException.ParseException("monoanhydride not supported yet");
			}
			remove(0);
			return true;
		}
	}

	static class BracketRemover extends PrettyRewriter {
		/**
		 * A bracket holding only an ending is replaced by that ending.
		 */
		boolean rewrite() {
			BracketToken b = bracket();
			if (b == null) {
				return false;
			}
			if (b.inside.size() != 1) {
				return false;
			}
			Token t = b.inside.get(0);
			if (!(t instanceof EndingToken)) {
				return false;
			}
			remove(0);
			add(0, t);
			return true;
		}
	}

	static class Poly extends PrettyRewriter {
		/**
		 * "poly" + a bracket with one token is replaced by that token, and the state records that
		 * the polymer is approximated.
		 */
		boolean rewrite() {
			if (!name("poly")) {
				return false;
			}
			BracketToken b = bracket();
			if (b == null || b.inside.size() != 1) {
				return false;
			}

			remove(1);
			remove(0);
			add(0, b.inside.get(0));
			N2S.getState().warnApproximation("Polymer not represented");
			return true;
		}
	}

	static class ThiolBreaker extends Rewriter {
		/**
		 * "thiole" is split into a "thi" structure with value S and an "ol" ending with value O.
		 */
		boolean rewrite(List<Token> tokens) {
			if (name(tokens, 0, "thiole")) {
				tokens.remove(0);
				tokens.add(0, new StructureToken("thi", "S"));
				tokens.add(1, new EndingToken("ol", "O"));
				return true;
			}
			return false;
		}
	}

	static class Benzo extends PrettyRewriter {
		/**
		 * A benz structure followed by "o" loses the "o" and gets a fixed value.
		 */
		boolean rewrite() {
			StructureToken s = structure();
			if (s == null || !s.is("benz")) {
				return false;
			}

			if (!name("o")) {
				return false;
			}

			remove(1);

			s.setValue("Cc1ccccc1 |$1;;2;3;4;5;6;$|");
			return true;
		}
	}

	static class MultipliedSystemRewriter extends Rewriter {
		/**
		 * Needs exactly four remaining tokens, so it matches only the last four: locants, "-",
		 * multiplier, unsubstituted structure, with locant count equal to the multiplier; all four
		 * become one MultipliedSystem token.
		 */
		boolean rewrite(List<Token> tokens) {
			if (tokens.size() != 4) {
				return false;
			}
			if (!(tokens.get(0) instanceof LocantList)) {
				return false;
			}
			LocantList locants = (LocantList) tokens.get(0);

			if (!sep(get(tokens, 1), "-")) {
				return false;
			}
			int multiplier = multiplier(get(tokens, 2));
			if (multiplier == -1) {
				return false;
			}
			if (locants.size() != multiplier) {
				return false;
			}
			StructureToken parent = structureMaybeInBrackets(get(tokens, 3));
			if (parent == null || parent.substituents != null) {
				return false;
			}
			MultipliedSystem s = new MultipliedSystem(multiplier,
					RevolutionParser.structure(parent), locants);
			for (int i = 3; i >= 0; i--) {
				tokens.remove(i);
			}
			tokens.add(0, new StructureToken(s));
			return true;
		}
	}

	static class MultipliedStructure extends PrettyRewriter {
		/**
		 * Outside brackets, a multiplier and an unsubstituted structure standing alone between
		 * spaces or list ends become an AggregateStructure of that structure with multiplicity
		 * mul, e.g. a multiplier of 2 before X gives X with multiplicity 2.
		 */
		boolean rewrite() {
			if (insideBrackets) {
				return false;
			}
			if (!atBeginningOrAfterSpace()) {
				return false;
			}

			int mul = multiplier();
			if (mul == -1) {
				return false;
			}

			StructureToken st = structure();
			if (st == null) {
				return false;
			}
			if (st.substituents != null) {
				return false;
			}

			if (!atEndOrBeforeSpace()) {
				return false;
			}

			remove(0);
			remove(0);
			Structure s = RevolutionParser.structure(st);
			s.multiplicity = mul;
			AggregateStructure a = new AggregateStructure(Arrays.asList(s));
			add(0, new StructureToken(a));
			return true;
		}
	}

	static class Oxide extends PrettyRewriter {
		boolean rewrite() {
			StructureToken s1 = structure();
			if (s1 != null && name(" ")
					&& name("peroxide") && name(" ")) {
				StructureToken s2 = structure();
				if (s2 == null) {
					return false;
				}
				StructureToken oxide = (StructureToken) get(2);
				oxide.addSubstituent(null, s1);
				oxide.addSubstituent(null, s2);
				s1.setSpaceSeparated(true);
				s2.setSpaceSeparated(true);

				for (int i = current; --i >= 0;) {
					if (i != 2) {
						remove(i);
					}
				}

				return true;
			}
			return false;
		}
	}

	static class ExplicitEster extends GlobalRewriter {
		/**
		 * From the list start, collects [multiplier] structure space groups until "ester", each
		 * cloned mul times with explicitSingle set for an explicit 1. The acid is the structure
		 * after "ester" and a space, or else the first group. The ester moves to index 0 and
		 * receives the other groups space-separated, then the acid last, which getStructure relies
		 * on when it takes the last substituent as the acid.
		 */
		boolean rewrite(List<Token> tokens) {
			if (tokens.size() < 5) {
				return false;
			}
			int start = 0;
			ArrayList<StructureToken> subs = new ArrayList();
			while (true) {
				if (name(tokens, start, "ester")) {
					break;
				}

				int multiplier = multiplier(get(tokens, start));
				boolean explicitSingle = multiplier == 1;
				if (multiplier == -1) {
					multiplier = 1;
				} else {
					start++;
				}

				if (structureMaybeInBrackets(get(tokens, start)) == null) {
					break;
				}

				if (!sep(get(tokens, start + 1), " ")) {
					break;
				}

				StructureToken sub = structureMaybeInBrackets(tokens.get(start));
				if (sub.isSalt()) {
					// Salts are left to the salt rules.
					return false;
				}

				for (int i = 0; i < multiplier; i++) {
					if (multiplier > 1) {
						sub = sub.cloneMe();
					}
					sub.explicitSingle = explicitSingle;
					subs.add(sub);
				}
				start += 2;
			}

			if (subs.isEmpty()) {
				return false;
			}

			if (!get(tokens, start)
					.getName().equals("ester")) {
				return false;
			}

			StructureToken ester = (StructureToken) tokens.get(start);

			StructureToken acid;
			if (sep(get(tokens, start + 1), " ")) {
				if (!(get(tokens, start + 2) instanceof StructureToken)) {
					return false;
				}
				acid = (StructureToken) get(tokens, start + 2);
				if (!acid.isEsterParent()) {
					return false;
				}
				tokens.remove(start + 2);
				tokens.remove(start + 1);
			} else {
				if (!subs.get(0).isEsterParent()) {
					return false;
				}
				acid = subs.remove(0);
			}

			// Removes indexes start down to 0, every group and the ester, and the ester is
			// reinserted at 0.
			for (int i = start + 1; --i >= 0;) {
				tokens.remove(i);
			}
			tokens.add(0, ester);

			for (StructureToken sub : subs) {
				sub.setSpaceSeparated(true);
				ester.addSubstituent(null, sub);
			}
			ester.addSubstituent(null, acid);
			return true;
		}
	}

	static class ImplicitEsterRewriter extends Rewriter {
		/**
		 * At list start or after a space: [simple locants -] [multiplier] structure space
		 * structure. The second structure is the ester parent and gets the first, cloned per
		 * multiplier and space-separated, at locants[i] or without locant. If only the first can
		 * be the parent and there is no multiplier, locants or space-class parent, the two swap.
		 * isOrthoMetaPara locants are refused; a locant count unequal to the multiplier raises
		 * ParseException.
		 */
		boolean rewrite(List<Token> tokens) {
			if (before != null && !sep(before, " ")) {
				return false;
			}
			LocantList locants = null;
			int start = 0;
			if (simpleLocants(tokens.get(0))
					&& sep(get(tokens, 1), "-")) {
				locants = (LocantList) tokens.get(0);
				if (locants.isOrthoMetaPara()) {
					return false;
				}
				start = 2;
			}
			int multiplier = multiplier(tokens.get(start));
			boolean explicitSingle = multiplier == 1;
			if (multiplier == -1) {
				multiplier = 1;
			} else {
				start++;
			}
			if (structureMaybeInBrackets(get(tokens, start)) == null) {
				return false;
			}
			if (!sep(get(tokens, start + 1), " ")) {
				return false;
			}
			if (!(get(tokens, start + 2) instanceof StructureToken)) {
				return false;
			}

			StructureToken sub = structureMaybeInBrackets(tokens.get(start));
			StructureToken parent = (StructureToken) get(tokens, start + 2);
			if (!parent.hasLocants(locants)) {
				return false;
			}

			if (!parent.isEsterParent()) {
				if (SpaceClass.isSpaceClass(parent, true)
						|| !sub.isEsterParent()
						|| multiplier != 1 || locants != null) {
					return false;
				}
				// Reversed order
				StructureToken tmp = parent;
				parent = sub;
				sub = tmp;
			}

			if (locants != null && multiplier != locants.size()) {
				throw new NameImportException.ParseException(
						"Number of locants (" + locants.size()
								+ ") does not match multiplier (" + multiplier
								+ ") in " + tokens);
			}

			// Removes the space and sub; the loop then removes indexes start down to 0, which now
			// include the parent that moved to start, and the parent is reinserted at 0. E.g.
			// [sub, space, parent] with start 0 becomes [parent], then [], then [parent] carrying
			// sub.
			tokens.remove(start + 1);
			tokens.remove(start);
			for (; start >= 0; start--) {
				tokens.remove(start);
			}
			tokens.add(0, parent);
			for (int i = 0; i < multiplier; i++) {
				if (multiplier > 1) {
					sub = sub.cloneMe();
				}
				sub.setSpaceSeparated(true);
				sub.explicitSingle = explicitSingle;
				Locant locant = locants == null ? null : locants.getLocant(i);
				parent.addSubstituent(locant, sub);
			}
			return true;
		}
	}

	/**
	 * Sub parent
	 */
	static class SpaceSubstituent extends GlobalRewriter {
		boolean rewrite(List<Token> tokens) {
			// Finds the rightmost space with a token on each side, starting two from the end,
			// requires a structure before it and a structure after it, and removes the space,
			// marking the first structure space-separated so SubstituentWithoutLocant can later
			// attach it. A hydrogen before the space always passes; space-class parents,
			// disulfide, ester, ester parents and acetal refuse.
			int start = tokens.size() - 3;
			while (start >= 0 && !sep(tokens.get(start + 1), " ")) {
				start--;
			}

			if (start < 0) {
				return false;
			}

			if (structureMaybeInBrackets(tokens.get(start)) == null) {
				return false;
			}

			StructureToken sub = structureMaybeInBrackets(tokens.get(start));
			if (!(get(tokens, start + 2) instanceof StructureToken)) {
				return false;
			}

			StructureToken parent = (StructureToken) get(tokens, start + 2);
			if (sub.is("hydrogen")) {
				// hydrogen chloride
			} else if (SpaceClass.isSpaceClass(parent, true)
					|| parent.is("disulfide")
					|| parent.is("ester") || parent.isEsterParent()
					|| parent.is("acetal")) {
				return false;
			}

			sub.setSpaceSeparated(true);
			tokens.remove(start + 1);
			return true;
		}
	}

	static class SpaceClass extends PrettyRewriter {
		static boolean isSpaceClass(Token t, boolean justTest) {
			// Names ending in "oxide", "one" or "ether", or equal to oxime, ketoxime, ketone oxime
			// or anhydride count, as does a structure whose only suffix is "salt", or sulf whose
			// only suffix is "ide". With justTest false that ide suffix is removed, so the test
			// then changes the token.
			if (!(t instanceof StructureToken)) {
				return false;
			}

			String name = t.getName();
			if (name.equals("oxime") || name.endsWith("oxide")
					|| name.endsWith("one") || name.equals("ketoxime")
					|| name.equals("ketone oxime")
					|| name.endsWith("ether") || name.equals("anhydride")) {
				return true;
			}

			StructureToken st = (StructureToken) t;
			if (st.suffixes != null && st.suffixes.size() == 1) {
				String suff = st.suffixes.get(0).getName();
				if (suff.equals("salt")) {
					return true;
				}
				if (name.equals("sulf") && suff.equals("ide")) {
					// S-oxide
					if (!justTest) {
						st.suffixes.remove(0);
					}
					return true;
				}
			}

			return false;
		}

		boolean rewrite() {
			// At list start or after a space: [locant, pass 2 on] [multiplier] structure, space,
			// [mon|mono|di] space-class parent. The parent moves to offset 0 and gets the
			// structure as space-separated substituent once per multiplier; "di" sets the parent's
			// multiplicity to 2. sodium also passes before a parent without di.
			if ((get(-1) != null) && !sep(get(-1), " ")) {
				return false;
			}

			Locant locant = null;
			if (pass >= 2) {
				LocantList locants = locants();
				if (locants != null) {
					if (locants.size() != 1) {
						return false;
					}
					locant = locants.getLocant(0);
				}
			}

			int subMul = multiplier();
			if (subMul == -1) {
				subMul = 1;
			}
			StructureToken sub = structure();
			if (sub == null || !name(" ")) {
				return false;
			}

			if (sub.is("hydrogen")) {
				return false;
			}

			int multiplicity = 1;
			if (name("mon") || name("mono")) {
				;
			} else if (name("di")) {
				multiplicity = 2;
			}

			StructureToken parent = structure();
			if (parent == null) {
				return false;
			}

			if (!(isSpaceClass(parent, false) || (sub.is("sodium") && multiplicity == 1))) {
				return false;
			}

			if (locant != null && !parent.hasLocant(locant)) {
				return false;
			}

			parent.multiplicity = multiplicity;
			String name = parent.getName();

			// n,n-dimethylaniline oxide
			if (subMul == 1) {
				// An unmultiplied group at the list start before an unsubstituted ether, ketone,
				// sulfone or oxide other than hydroxide stands for both sides, so it is attached
				// twice, e.g. "methyl ether" gets two methyl groups.
				if (get(-1) == null && (parent.is("ether")
						|| parent.is("ketone") || parent.is("sulfone")
						|| (name.endsWith("oxide") && !name.equals("hydroxide")))
						&& parent.substituents == null) {
					subMul = 2;
				}
			}

			for (int i = current; --i >= 0;) {
				remove(i);
			}

			add(0, parent);

			// For an ethylene glycol ether the glycol value replaces the ether's value, with an
			// RGroups block naming R1 at 1 and R2 at the value's length; no substituent is added.
			if (parent.is("ether")
					&& sub.getName().endsWith("ethylene glycol")) {
				String glycolSmiles = sub.getValue();
				parent.setValue(glycolSmiles
						+ "{RGroups: R2:"+glycolSmiles.length()+" R1:1}");
				return true;
			}

			for (int j = 0; j < subMul; j++) {
				if (subMul > 1) {
					sub = sub.cloneMe();
				}
				sub.setSpaceSeparated(true);
				parent.addSubstituent(locant, sub);
			}

			return true;
		}
	}

	static class AlcoholRewriter extends GlobalRewriter {
		/**
		 * From the list start: structure, space, "alcohol"; the space is removed and the structure
		 * becomes a space-separated substituent of the alcohol token.
		 */
		boolean rewrite(List<Token> tokens) {
			if (tokens.size() < 3) {
				return false;
			}
			if (!(tokens.get(0) instanceof StructureToken)
					|| !sep(get(tokens, 1), " ")
					|| !name(tokens, 2, "alcohol")) {
				return false;
			}
			StructureToken parent = (StructureToken) get(tokens, 2);
			tokens.remove(1);

			StructureToken sub = (StructureToken) tokens.remove(0);
			sub.setSpaceSeparated(true);
			parent.addSubstituent(null, sub);
			return true;
		}
	}

	static class BenzoFused extends PrettyRewriter {
		boolean rewrite() {
			// [locants] benz/benzo/benzoyl, hetero atoms, then ole, ine or epine (or a yl) become
			// a BenzoFusedSystem. Without locants they default by hetero count: one gives 1, two
			// give 1,4 for epine and 1,3 otherwise, three give 1,2,3, more fail. A benzimidazole
			// gets 1H as default hydro.
			LocantList locants = locants();
			boolean imidaz;

			if (name("benz") && optional(name("o"))
					|| name("benzo") || name("benzoyl")) {
				ArrayList<HeteroAtom> heteros = new ArrayList();

				// A "thiole" token is split in place: a thi (S) token is inserted before it and it
				// is renamed "ol", so parseHeteros reads the S atom.
				if (name("thiole")) {
					current--;
					add(current, new StructureToken("thi", "S"));
					get(current + 1).setName("ol");
				}

				current = parseHeteros(tokens(), current, heteros);
				if (current == -1 || heteros.isEmpty()) {
					return false;
				}

				// Set when the two tokens just read were "imid" and "az" or "azo".
				imidaz = name(current - 2, "imid") && (name(current - 1, "az") || name(current - 1, "azo"));

				int type;
				if (name("ole")) {
					type = BenzoFusedSystem.BENZOOLE;
					// An "ine" right after "ole" is consumed as well.
					name("ine");
				} else if (name("yl")) {
					type = BenzoFusedSystem.BENZOOLE;
					// yl is treated as an ole system but left in the list for the yl suffix rules.
					current--;
				} else if (name("ine")) {
					type = BenzoFusedSystem.BENZOINE;
				} else if (name("epine")) {
					type = BenzoFusedSystem.BENZOEPINE;
				} else {
					return false;
				}

				if (locants == null) {
					switch (heteros.size()) {
					case 1:
						locants = LocantList.simpleList(1);
						break;
					case 2:
						if (type == BenzoFusedSystem.BENZOEPINE) {
							locants = LocantList.simpleList(1, 4);
						} else {
							locants = LocantList.simpleList(1, 3);
						}
						break;
					case 3:
						locants = LocantList.simpleList(1, 2, 3);
						break;
					default:
						return false;
					}
				}

				if (!setLocants(heteros, locants, type)) {
					return false;
				}

				for (int i = current; --i >= 0;) {
					remove(i);
				}
				Structure s = new BenzoFusedSystem(type, heteros, locants);
				add(0, new StructureToken(s));

				if (imidaz) {
					// Special case to match names like:
					// 1H-benzimidazole
					// 3H-benzimidazole
					// 6H-benzimidazole
					s.defaultHydro = new ArrayList();
					s.defaultHydro.add(new Hydro("1H", "1H"));
				}

				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * @param tokens
	 *            rewriting list
	 * @param cur
	 *            start position in tokens
	 * @param heteros
	 *            output list
	 * @return new current in tokens, -1 if error
	 */
	static int parseHeteros(List<Token> tokens, int cur,
			ArrayList<HeteroAtom> heteros) {
		// Each step reads either "imid" (one N) or an optional multiplier and one atom token added
		// mul times; it returns the index of the first non-structure token, or -1 when a
		// multiplier above 1 precedes it. E.g. [multiplier 2, X, ending] from 0 adds two atoms
		// with X's value and returns 2. Multiplier names ending in "s" or equal to "bi",
		// non-mono-atomic atoms except azo, oxy, hydroxy, carbon, radical values and names ending
		// in "o" other than thio and azo give -1.
		while (true) {
			if (name(tokens, cur, "imid")) {
				heteros.add(new HeteroAtom("N"));
			} else {
				int mul;
				if ((mul = multiplier(get(tokens, cur))) != -1) {
					String name = tokens.get(cur).getName();
					// oxa ok, oxygen not ok
					if (name.endsWith("s") || name.equals("bi")) {
						return -1;
					}
					cur++;
				} else {
					mul = 1;
				}
				if (!(get(tokens, cur) instanceof StructureToken)) {
					if (mul > 1) {
						return -1;
					}
					return cur;
				}
				StructureToken atom = (StructureToken) tokens.get(cur);

				if (!atom.isMonoAtomic() && !atom.is("azo")) {
					return -1;
				}
				if (atom.is("oxy") || atom.is("hydroxy")
						|| atom.getValue().equals("C")) {
					return -1;
				}
				if (atom.getValue().indexOf("Radical:") != -1) {
					return -1;
				}
				String name = atom.getName();
				if (!atom.is("thio") && !atom.is("azo") && name.endsWith("o")) {
					// checks SeO2, NO2
					return -1;
				}

				for (int i = 0; i < mul; i++) {
					HeteroAtom a = new HeteroAtom(atom.is("azo") ? "N" : atom
							.getValue());
					heteros.add(a);
				}
			}
			cur++;
		}
	}

	static boolean setLocants(ArrayList<HeteroAtom> heteros,
			LocantList locants, int ringSize) {
		// Given locants go through expandOMP to the hetero count and must match it. Without
		// locants, two heteros with ringSize above 3 get 1,3, three heteros with ringSize 6 get
		// 1,3,5, and anything else is numbered 1, 2, 3 in order. Returns false only on a count
		// mismatch.
		if (locants != null) {
			locants = locants.expandOMP(heteros.size());
			if (heteros.size() != locants.size()) {
				return false;
			}
		} else if (heteros.size() == 2 && ringSize > 3) {
			locants = LocantList.simpleList(1, 3);
		} else if (heteros.size() == 3 && ringSize == 6) {
			locants = LocantList.simpleList(1, 3, 5);
		}

		// Parse locant
		int locant = 0;
		for (HeteroAtom a : heteros) {
			Locant l = locants != null ? locants.getLocant(locant++)
					: new SimpleLocant(++locant);
			a.addLocant(l);
		}
		return true;
	}

	static class HantzschWidman extends PrettyRewriter {
		boolean rewrite() {
			// "ox" + "ine" is a fixed oxine structure. Otherwise [locants] hetero atoms and a ring
			// ending become a HantzschWidmanSystem whose size and aromaticity come from the
			// ending; stereo or primed locants refuse the match.
			if (name(0, "ox") && name(1, "ine")) {
				remove(1);
				remove(0);
				add(0, new StructureToken("oxine", "OC1=CC=CC2=C1N=CC=C2 |$;;7;;5;;;;;;$|"));
				return true;
			}
			LocantList locants = locants();
			if (locants != null
					&& (locants.isStereo() || hasPrime(locants))) {
				return false;
			}
			ArrayList<HeteroAtom> heteros = new ArrayList();
			current = parseHeteros(tokens(), current, heteros);
			if (current == -1 || heteros.isEmpty()) {
				return false;
			}
			int ringSize;
			Boolean aromatic;

			// Two heteros read as "imid" + "azo" directly before fusion locants form a
			// five-membered aromatic ring; the fusion list is peeked so the Fused rule can use it.
			if (heteros.size() == 2 && name(current - 2, "imid") && name(current - 1, "azo") && peek(fusion())) {
				ringSize = 5;
				aromatic = true;
			} else {

				EndingToken ending = ending();
				if (ending == null) {
					return false;
				}

				// An "ane" ending is allowed only when isVIAAtom holds for every hetero atom.
				if (ending.equalsName("ane")) {
					for (HeteroAtom h : heteros) {
						if (!ParserUtil.isVIAAtom(h.getValue())) {
							return false;
						}
					}
				}

				ringSize = HantzschWidmanSystem.getRingSize(ending);
				if (ringSize == -1) {
					return false;
				}
				aromatic = HantzschWidmanSystem.isAromatic(ending);
				if (aromatic == null) {
					return false;
				}
				// "ol" followed by "id", and not "ine", gives a non-aromatic ring.
				if (ending.equalsName("ol") && !name("ine") && name("id")) {
					aromatic = false;
				}
			}

			if (!setLocants(heteros, locants, ringSize)) {
				return false;
			}

			for (int i = current; --i >= 0;) {
				remove(i);
			}

			add(0, new StructureToken(new HantzschWidmanSystem(ringSize,
					new ArrayList(heteros), aromatic)));
			return true;
		}
	}

	static class AnnuleneRewriter extends PrettyRewriter {
		boolean rewrite() {
			// [8]annulene OR [14]annuleno[2,3,4,5,6]benzene
			boolean benzo = name("benzo");
			if (!benzo && name("benz")) {
				if (!name("o")) {
					return false;
				}
				benzo = true;
			}

			LocantList locants = bracketedLocants();
			if (locants == null) {
				return false;
			}
			SimpleLocant l = locants.getSimpleLocant();
			if (l == null) {
				return false;
			}

			if (!name("annulene")) {
				return false;
			}

			Structure annulene = new Annulene(l.getValue(), benzo);
			for (int i = current; --i >= 0;) {
				remove(i);
			}
			add(0, new StructureToken(annulene));
			return true;
		}
	}

	static class PhenoIne extends Rewriter {
		boolean rewrite(List<Token> tokens) {
			int second;
			HeteroAtom hetero1, hetero2;
			// "pheno" + hetero atom, or "phenox"/"phenoxa" for O, followed by phosphine (P),
			// arsine ([As]), or a hetero atom and "ine", becomes a PhenoIneSystem of the two
			// heteros.
			if (name(tokens, 0, "pheno")) {
				if (!hetero(tokens, 1)) {
					return false;
				}
				hetero1 = new HeteroAtom(tokens.get(1).getValue());
				second = 2;
			} else if (name(tokens, 0, "phenox") || name(tokens, 0, "phenoxa")) {
				hetero1 = new HeteroAtom("O");
				second = 1;
			} else {
				return false;
			}
			if (name(tokens, second, "phosphine")) {
				hetero2 = new HeteroAtom("P");
				// second is lowered so the removal loop's upper bound second + 1 is the phosphine
				// or arsine token; e.g. [pheno, X, phosphine] removes indexes 2 to 0.
				second--;
			} else if (name(tokens, second, "arsine")) {
				hetero2 = new HeteroAtom("[As]");
				second--;
			} else {
				if (!hetero(tokens, second)) {
					return false;
				}
				if (!name(tokens, second + 1, "ine")) {
					return false;
				}
				hetero2 = new HeteroAtom(tokens.get(second).getValue());
			}

			for (int i = second + 1; i >= 0; i--) {
				tokens.remove(i);
			}
			tokens.add(0, new StructureToken(new PhenoIneSystem(hetero1, hetero2)));
			return true;
		}
	}

	static class HeterAnthrene extends Rewriter {
		boolean rewrite(List<Token> tokens) {
			// A hetero atom + "anthrene" becomes a PhenoIneSystem with that single hetero.
			if (hetero(tokens, 0) && name(tokens, 1, "anthrene")) {
				tokens.remove(1);
				HeteroAtom hetero = new HeteroAtom(tokens.remove(0).getValue());
				tokens.add(0, new StructureToken(new PhenoIneSystem(hetero)));
				return true;
			}
			return false;
		}
	}

	static class SpecialPolyFused extends Rewriter {
		boolean rewrite(List<Token> tokens) {
			// A multiplier before cene, cane, phene (compared strictly), phane, lene, naphthylene
			// or helicene becomes the matching polycyclic structure of that many units; cene and
			// phene pass true to their constructors, cane and phane false.
			int multiplier = multiplier(tokens.get(0));
			if (multiplier == -1) {
				return false;
			}

			Structure s;
			if (name(tokens, 1, "cene")) {
				s = new PolyCane(multiplier, true);
			} else if (name(tokens, 1, "cane")) {
				s = new PolyCane(multiplier, false);
			} else if (name(tokens, 1, "phene", true)) {
				s = new PolyaPhene(multiplier, true);
			} else if (name(tokens, 1, "phane")) {
				s = new PolyaPhene(multiplier, false);
			} else if (name(tokens, 1, "lene")) {
				s = new PolyaLene(multiplier);
			} else if (name(tokens, 1, "naphthylene")) {
				s = new PolyNaphthylene(multiplier);
			} else if (name(tokens, 1, "helicene")) {
				s = new PolyHelicene(multiplier);
			} else {
				return false;
			}

			tokens.remove(1);
			tokens.remove(0);
			tokens.add(0, new StructureToken(s));
			return true;
		}
	}

	static class Ano extends Rewriter {
		boolean rewrite(List<Token> tokens) {
			// A multiplier (a chain of that many C) or a structure, followed by "ano", becomes a
			// Bridge token whose name is both names joined plus "!", a marker
			// SubstituentWithoutLocant tests to keep it from being used as a substituent.
			if (!name(tokens, 1, "ano")) {
				return false;
			}

			int mul = multiplier(tokens.get(0));
			Structure s;
			if (mul != -1) {
				String structure = "";
				for (int i = 0; i < mul; i++) {
					structure += "C";
				}
				s = new SimpleStructure(structure, mul + "ano");
			} else if (tokens.get(0) instanceof StructureToken) {
				s = structure(tokens.get(0));
			} else {
				return false;
			}

			// Removes indexes 1 and 0 and returns their names in order, e.g. "eth" and "ano" give
			// "ethano", so the name becomes "ethano!".
			String name = removeAndGetName(tokens, 0, 1) + "!";
			Bridge b = new Bridge(s, new LocantList());
			StructureToken st = new StructureToken(b);
			st.setName(name);
			tokens.add(0, st);
			return true;
		}
	}


	static class Epi extends Rewriter {
		Epi() {
			removeDashBefore = true;
		}

		/**
		 * [locants -] "epi" + structure: the structure, renamed with an "epi" prefix, becomes the
		 * only substituent of the unsubstituted epi token and the locants are stored on it;
		 * getStructure later turns this into a Bridge at those locants.
		 */
		boolean rewrite(List<Token> tokens) {
			int start = 0;
			if (get(tokens, 0) instanceof LocantList && sep(get(tokens, 1), "-")) {
				start = 2;
			}
			if (!name(tokens, start, "epi")) {
				return false;
			}
			if (structureMaybeInBrackets(get(tokens, start + 1)) == null) {
				return false;
			}
			StructureToken epi = (StructureToken) tokens.get(start);
			if (epi.substituents != null) {
				return false;
			}
			StructureToken bridge = structureMaybeInBrackets(tokens.remove(start + 1));

			if (start == 2) {
				tokens.remove(1);
				LocantList locants = (LocantList) tokens.remove(0);
				epi.locantsBefore = locants;
			}

			bridge.setName("epi" + bridge.getName());
			epi.addSubstituent(null, bridge);
			return true;
		}
	}

	static class SecTert extends PrettyRewriter {
		/**
		 * "sec" or "tert", "-", chain structure, with sec also needing a following "yl", becomes a
		 * SecChain or TertChain built from the chain's value and name.
		 */
		boolean rewrite() {
			boolean sec;
			if (name("sec")) {
				sec = true;
			} else if (name("tert")) {
				sec = false;
			} else {
				return false;
			}
			if (!name("-")) {
				return false;
			}
			StructureToken chain = structure();
			if (chain == null) {
				return false;
			}
			if (sec && !name("yl")) {
				return false;
			}
			for (int i = current; --i >= 0;) {
				remove(i);
			}
			Structure s = sec ? new SecChain(chain.getValue(), chain.getName())
					: new TertChain(chain.getValue(), chain.getName());
			add(0, new StructureToken(s));
			return true;
		}
	}

	static class DoubleLocantBeforeRewriter extends BackwardsRewriter {
		boolean rewrite(List<Token> tokens) {
			// locant "-" locant "-" structure, then an ending or separator: the second list is
			// removed. If an ending follows and the structure has no default locants, the list
			// goes back after the structure so it belongs to the ending: [L1, -, L2, -, S, E]
			// becomes [L1, -, S, -, L2, -, E]. Otherwise it is attached before the structure. A
			// sixth token is needed even though five pass the size check.
			if (tokens.size() < 5) {
				return false;
			}
			if (simpleLocant(tokens.get(0)) == null
					|| !sep(get(tokens, 1), "-")
					|| simpleLocant(tokens.get(2)) == null
					|| !sep(get(tokens, 3), "-")
					|| !(get(tokens, 4) instanceof StructureToken)
					|| !(get(tokens, 5) instanceof EndingToken || get(tokens, 5) instanceof Separator)) {
				return false;
			}

			StructureToken s = (StructureToken) get(tokens, 4);
			Token sep = tokens.remove(3);
			LocantList ll = (LocantList) tokens.remove(2);

			if (get(tokens, 3) instanceof EndingToken
					&& !s.hasDefaultLocants()) {
				// The same separator object is inserted twice.
				tokens.add(3, sep);
				tokens.add(4, ll);
				tokens.add(5, sep);
			} else {
				s.addLocantsBefore(ll);
			}
			return true;
		}
	}

	static class StructureSuffixRewriter extends GlobalRewriter {
		boolean rewrite(List<Token> tokens) {
			// Exactly five tokens, cyclic structure "-" single locant "-" structure: a "yl" ending
			// is inserted before the last structure, giving [S1, -, L, -, yl, S2], so
			// EndingWithLocant can make S1 a yl group at L.
			if (tokens.size() != 5) {
				return false;
			}

			if (get(tokens, 0) instanceof StructureToken
					&& sep(get(tokens, 1), "-")
					&& simpleLocant(get(tokens, 2)) != null
					&& sep(get(tokens, 3), "-")
					&& get(tokens, 4) instanceof StructureToken) {
				StructureToken first = (StructureToken) get(tokens, 0);
				StructureToken second = (StructureToken) get(tokens, 4);
				if (!first.isCyclic()) {
					return false;
				}
				tokens.add(4, new EndingToken("yl", "|"));
				return true;
			}
			return false;
		}
	}

	static class BracketedLocants extends PrettyRewriter {
		boolean rewrite() {
			// A bracketed locant list followed by a structure that is the last token is attached
			// before that structure, and the bracket is removed.
			LocantList locants = bracketedLocants();
			StructureToken s = structure();
			if (locants == null || s == null || !eol()) {
				return false;
			}

			if (!s.addLocantsBefore(locants)) {
				return false;
			}

			remove(0);
			return true;
		}
	}

	static class LocantsBeforeRewriter extends BackwardsRewriter {
		boolean rewrite(List<Token> tokens) {
			// locants with "-" or zero-width space before a structure, but not a mono-atomic one
			// other than oxy; fused lists are refused. Passes 0 and 1 use only
			// tryAddLocantsBefore, and in pass 0 another locant list must come just before; pass 2
			// falls back to addLocantsBefore.
			if (pass == 0 && !(before instanceof LocantList)) {
				// Avoid false positives
				return false;
			}
			if (!(tokens.get(0) instanceof LocantList)) {
				return false;
			}

			if (!sep(get(tokens, 1), "-")
					&& !sep(get(tokens, 1), nbsp)) {
				return false;
			}

			if (get(tokens, 2) instanceof StructureToken) {
				StructureToken s = (StructureToken) get(tokens, 2);
				if (s.isMonoAtomic() && !s.is("oxy")) {
					// NS, PO2H
					return false;
				}
				LocantList ll = (LocantList) tokens.get(0);
				if (ll.getType() == LocantList.FUSED_LOCANTS) {
					return false;
				}

				if (!s.tryAddLocantsBefore(ll, true)) {
					if (pass < 2) {
						return false;
					}
					if (!s.addLocantsBefore(ll)) {
						return false;
					}
				}
				tokens.remove(1);
				tokens.remove(0);
				return true;
			}
			return false;
		}
	}

	static class Disulfide extends GlobalRewriter {
		boolean rewrite(List<Token> tokens) {
			// From the list start: optional 1,1' locants, [multiplier] structure, space, then
			// disulfide or "di" + selen/tellur + "ide". The structure, space-separated and cloned
			// per multiplier, is attached to the disulfide token, which ends up at index 0.
			int cur = 0;
			if (get(tokens, 0) instanceof LocantList
					&& sep(get(tokens, 1), "-")) {
				LocantList locants = (LocantList) get(tokens, 0);
				if (locants.size() != 2) {
					return false;
				}
				if (!locants.getLocant(0).equals(Locant.One)
						|| !locants.getLocant(1).equals(Locant.OnePrime)) {
					return false;
				}
				cur = 2;
			}

			int mul = multiplier(get(tokens, cur));
			if (mul == -1) {
				mul = 1;
			} else {
				cur++;
			}

			if (structureMaybeInBrackets(get(tokens, cur)) == null
					|| !sep(get(tokens, cur + 1), " ")) {
				return false;
			}
			StructureToken sub = structureMaybeInBrackets(tokens.get(cur));
			StructureToken disulfide;
			if (name(tokens, cur + 2, "disulfide")) {
				disulfide = (StructureToken) get(tokens, cur + 2);
			} else if (name(tokens, cur + 2, "di")
					&& (name(tokens, cur + 3, "selen") || name(tokens, cur + 3, "tellur"))
					&& name(tokens, cur + 4, "ide")) {
				disulfide = (StructureToken) tokens.get(cur + 3);
				// The atom value is doubled between two [*] atoms with a fixed label tail; di and
				// ide are removed so only the atom token remains at cur + 2.
				disulfide.setValue("[*]" + disulfide.getValue()
						+ disulfide.getValue() + "[*] |$_R0;;;_R0$|");
				disulfide.setName("di" + disulfide.getName() + "ide");

				tokens.remove(cur + 4);
				tokens.remove(cur + 2);
			} else {
				return false;
			}

			for (int i = cur + 1; i >= 0; i--) {
				tokens.remove(i);
			}

			for (int i = 0; i < mul; i++) {
				if (mul > 1) {
					sub = sub.cloneMe();
				}
				sub.setSpaceSeparated(true);
				disulfide.addSubstituent(null, sub);
			}
			return true;
		}
	}

	static class ExplicitSalt extends PrettyRewriter {
		ExplicitSalt() {
			removeSpaceBefore = true;
		}

		boolean rewrite() {
			// At list start or after a space, comma or zero-width space: [multiplier] structure,
			// space, "salt". The structure gets a salt suffix and leaves the token list as
			// outsideComponent with the multiplier as multiplicity; all consumed tokens are
			// removed, and removeSpaceBefore also drops the space before them.
			if (get(-1) != null
					&& !name(-1, " ")
					&& !name(-1, ",")
					&& !name(-1, nbsp)) {
				return false;
			}

			int multiplier = multiplier();
			if (multiplier == -1) {
				multiplier = 1;
			}

			StructureToken s = structure();
			if (s == null) {
				return false;
			}
			if (!name(" ")) {
				return false;
			}

			if (!name("salt")) {
				return false;
			}
			// Steps back so ending() reads the salt token as an EndingToken.
			current--;
			EndingToken salt = ending();

			s.addSuffix(suffix(salt, null, 1));

			outsideComponent = RevolutionParser.structure(s);
			outsideComponent.multiplicity = multiplier;

			for (int i = current; --i >= 0;) {
				remove(i);
			}

			return true;
		}
	}

	static class SaltRewriter extends Rewriter {
		boolean rewrite(List<Token> tokens) {
			// sodium salt
			if (multiplier(before) != -1) {
				return false;
			}
			if (tokens.size() < 3) {
				return false;
			}
			if (!(tokens.get(0) instanceof StructureToken)) {
				return false;
			}
			StructureToken s = (StructureToken) tokens.get(0);
			if (s.is("hydrogen")) {
				return false;
			}

			int atomPos = 1;
			if (sep(get(tokens, 1), " ")) {
				atomPos++;
			}

			if (name(tokens, atomPos, "hydrate")) {
				s.addSuffix(suffix((EndingToken) tokens.get(atomPos), null, 1));
				for (int i = atomPos; i > 0; i--) {
					tokens.remove(i);
				}
				return true;
			}

			boolean hydro = false;

			int mul = multiplier(get(tokens, atomPos));
			if (mul == -1) {
				mul = 1;
			} else {
				atomPos++;
			}

			if (get(tokens, atomPos) instanceof Hydro) {
				hydro = true;
				atomPos++;
			}
			if (!(get(tokens, atomPos) instanceof StructureToken)) {
				return false;
			}

			StructureToken atom = (StructureToken) get(tokens, atomPos);
			if (!atom.isMonoAtomic()) {
				return false;
			}

			Suffix suffix;
			if (atom.suffixes != null && atom.suffixes.size() == 1
					&& atom.substituents == null) {
				suffix = atom.suffixes.get(0);
				if (suffix.getType() != Suffix.SALT) {
					return false;
				}
				// Anywhere but the list start, sulf + ide is taken as a sulfide, not a salt.
				if (atom.is("sulf") && suffix.is("ide")) {
					if (before != null) {
						// dimethyl sulfide
						return false;
					}
				}
			} else {
				return false;
			}

			// Removes everything between index 2 and the atom; e.g. [S, space, multiplier, X]
			// gives atomPos 3, and the removals leave [S, space, X], then [S, space], then [S].
			for (int i = 2; i < atomPos; i++) {
				tokens.remove(2);
			}

			// Removes the atom, then the space or multiplier at 1; without either the token at 1 is
			// the atom.
			if (atomPos > 1) {
				tokens.remove(2);
			}
			tokens.remove(1);

			SaltEnding salt = new SaltEnding(suffix.getValue(), mul,
					atom.getValue(), 1, hydro);
			salt.setName(suffix.getName());
			s.addSuffix(salt);
			return true;
		}
	}

	class BracketRewriter extends PrettyRewriter {
		boolean rewrite() {
			// A bracket with several tokens gets one round of rules on its contents with
			// insideBrackets true, which recurses into nested brackets through this same rule. A
			// bracket with one token is unwrapped only if that token is another bracket, or a
			// structure when pass is 2 or more or when it wraps a MultipliedSystem.
			if (get(0) instanceof BracketToken) {
				List<Token> inside = ((BracketToken) get(0)).inside;
				if (inside.size() > 1) {
					return rewriteOnce(inside, true);
				}
				Token t = inside.get(0);
				if (canRemoveSingle(t)) {
					remove(0);
					add(0, t);
					lastRewriter = this;
					return true;
				}
			}
			return false;
		}

		private boolean canRemoveSingle(Token t) {
			if (t instanceof BracketToken) {
				return true;
			}
			if (t instanceof StructureToken
					&& (pass >= 2
							|| ((StructureToken) t).structure instanceof MultipliedSystem)) {
				return true;
			}
			return false;
		}
	}

	static class StereoRewriter extends PrettyRewriter {
		boolean rewrite() {
			// A stereo locant list, optional "-", structure: the list is attached to the
			// structure. Pass 1 defers when any later token has all these locants, leaving the
			// choice to pass 2.
			if (!stereo(get(0))) {
				return false;
			}

			current++;
			optional(name("-"));
			StructureToken parent = structure();
			if (parent == null) {
				return false;
			}
			LocantList stereos = (LocantList) get(0);
			if (pass == 1 && anyStructureHas(stereos, remainingTokens())) {
				// Do later
				return false;
			}
			parent.addStereo(stereos);
			// Removes the list and dash, keeping the structure at offset current - 1.
			for (int i = current - 1; --i >= 0;) {
				remove(i);
			}
			return true;
		}
	}

	static boolean stereo(Token t) {
		// A simple locant list made only of StereoNumber entries; an empty simple list also
		// passes.
		if (!(t instanceof LocantList)) {
			return false;
		}
		LocantList locants = (LocantList) t;
		if (locants.getType() != LocantList.SIMPLE_LOCANTS) {
			return false;
		}
		for (Locant l : locants.getLocantsList()) {
			if (!(l instanceof StereoNumber)) {
				return false;
			}
		}
		return true;
	}

	static class Cyclo extends Rewriter {
		boolean rewrite(List<Token> tokens) {
			// [multiplier] "cyclo" [ring numbering] ring token [hetero atom] becomes a
			// VonBaeyerSystem; a multiplier requires explicit numbering. Without numbering the
			// size comes from a HeteroChain's multiplicity, the length of a structure's value
			// (e.g. "CCCCCC" gives 6) or a LENGTH Number, stored as one RingNumber.
			int cur = 0;
			int multiplier;
			if ((multiplier = multiplier(tokens.get(cur))) != -1) {
				cur = 1;
			}

			if (!name(tokens, cur++, "cyclo")) {
				return false;
			}

			LocantList ringNumbering = null;
			if (get(tokens, cur) instanceof LocantList) {
				ringNumbering = (LocantList) get(tokens, cur++);
				if (ringNumbering.getType() != LocantList.RING_NUMBERING) {
					return false;
				}
			}
			if (multiplier != -1) {
				// multiplied cyclohexane
				if (ringNumbering == null) {
					return false;
				}
			}

			HeteroChain heteroChain = null;
			if (get(tokens, cur) instanceof StructureToken
					&& ((StructureToken) get(tokens, cur)).structure instanceof HeteroChain) {
				heteroChain = (HeteroChain) ((StructureToken) get(tokens, cur)).structure;
			}

			if (ringNumbering == null) {
				int length;
				if (heteroChain != null) {
					length = heteroChain.getMultiplicity();
				} else if (get(tokens, cur) instanceof StructureToken) {
					StructureToken s = (StructureToken) tokens.get(cur);
					// For an ylene structure only the cyclo token is dropped, leaving the
					// structure in place.
					if (multiplier == -1 && s.getName().endsWith("ylene")) {
						// Cyclohexylene is implicit cyclohexane
						tokens.remove(0);
						return true;
					}
					length = s.getValue().length();
				} else {
					length = chainLength(get(tokens, cur));
					if (length == -1) {
						return false;
					}
				}
				ringNumbering = new LocantList();
				ringNumbering.tryAddLocant(new RingNumber(length));
			}

			String atom = "C";
			String atom2 = null;
			// If the token after the ring token is a hetero atom and the ring token's name does
			// not end in "an", that atom replaces C as the ring atom; otherwise a HeteroChain
			// supplies one or two atoms.
			if (hetero(tokens, cur + 1)
					&& !get(tokens, cur).endsWith("an")) {
				// oxacyclohexane, but not oxacirane
				cur++;
				atom = tokens.get(cur).getValue();
			} else if (heteroChain != null) {
				atom = heteroChain.getAtom();
				atom2 = heteroChain.getAtom2();
			}

			VonBaeyerSystem cycle = new VonBaeyerSystem(ringNumbering, atom, atom2);

			for (int i = cur + 1; --i >= 0;) {
				tokens.remove(i);
			}
			tokens.add(0, new StructureToken(cycle));
			return true;
		}
	}

	static class SpiroLocantsBeforeLocants extends Rewriter {
		boolean rewrite(List<Token> tokens) {
			// Primed locants, "-", bracket with only a locant list: the bracket is replaced by its
			// list plus a new "-" separator, so locant rules see two dash-separated lists.
			if (!(get(tokens, 0) instanceof LocantList)) {
				return false;
			}
			LocantList spiroLocants = (LocantList) get(tokens, 0);
			if (!hasPrime(spiroLocants)) {
				return false;
			}
			if (!sep(get(tokens, 1), "-")) {
				return false;
			}
			if (!(get(tokens, 2) instanceof BracketToken)) {
				return false;
			}
			BracketToken bracket = (BracketToken) get(tokens, 2);
			if (bracket.inside.size() != 1) {
				return false;
			}
			Token inside = bracket.inside.get(0);
			if (!(inside instanceof LocantList)) {
				return false;
			}
			LocantList locants = (LocantList) bracket.inside.get(0);
			tokens.remove(2);
			tokens.add(2, locants);
			tokens.add(3, new Separator('-'));
			return true;
		}
	}

	static class FusedLocantsBeforeLocants extends Rewriter {
		boolean rewrite(List<Token> tokens) {
			// The same unwrapping after a fused locant list, here with no dash between the list
			// and the bracket.
			if (!(get(tokens, 0) instanceof LocantList)) {
				return false;
			}
			LocantList fusion = (LocantList) get(tokens, 0);
			if (fusion.getType() != LocantList.FUSED_LOCANTS) {
				return false;
			}
			if (!(get(tokens, 1) instanceof BracketToken)) {
				return false;
			}
			BracketToken bracket = (BracketToken) get(tokens, 1);
			if (bracket.inside.size() != 1) {
				return false;
			}
			Token inside = bracket.inside.get(0);
			if (!(inside instanceof LocantList)) {
				return false;
			}
			LocantList locants = (LocantList) bracket.inside.get(0);
			tokens.remove(1);
			tokens.add(1, locants);
			tokens.add(2, new Separator('-'));
			return true;
		}
	}

	static class Fused extends PrettyRewriter {
		boolean rewrite() {
			// Phenanthro-1,10-phenanthroline
			StructureToken first = structure();
			if (first == null) {
				return false;
			}
			optional(name("o"));
			optional(name(" ") || name("-"));
			LocantList fusion = fusion();
			if (fusion == null) {
				return false;
			}
			optional(name(" ") || name("-"));
			StructureToken second = structure();
			if (second == null) {
				return false;
			}

			// Removes offset 0 until the second structure sits there, then removes it too.
			while (get(0) != second) {
				remove(0);
			}
			remove(0);
			FusedSystem s = new FusedSystem(RevolutionParser.structure(first), RevolutionParser.structure(second),
					fusion);
			add(0, new StructureToken(s));
			return true;
		}
	}

	static class SimpleSpiro extends Rewriter {
		boolean rewrite(List<Token> tokens) {
			// [multiplier] "spiro" ring numbering structure becomes a monocyclic spiro system
			// whose ring atoms come from a HeteroChain (one or two atoms) or default to C. cur
			// starts at -1, so without multiplier spiro is at 0, numbering at 1 and the structure
			// at 2.
			int cur = -1, mul;
			if ((mul = multiplier(tokens.get(0))) == -1) {
				mul = 1;
			} else {
				cur++;
			}
			cur++;
			if (!name(tokens, cur, "spiro")) {
				return false;
			}
			cur++;
			if (!(get(tokens, cur) instanceof LocantList)) {
				// spiro[4.5] only
				return false;
			}
			LocantList numbering = (LocantList) get(tokens, cur);
			if (numbering.getType() != LocantList.RING_NUMBERING) {
				return false;
			}
			cur++;

			StructureToken second = structureMaybeInBrackets(get(tokens, cur));
			if (second == null) {
				return false;
			}
			for (int i = cur; i >= 0; i--) {
				tokens.remove(i);
			}

			MonoCyclicSpiroSytem s;
			if (second.structure instanceof HeteroChain) {
				HeteroChain h = (HeteroChain) second.structure;
				if (h.getAtom2() != null) {
					s = new MonoCyclicSpiroSytem(numbering, h.getAtom(), h.getAtom2());
				} else {
					s = new MonoCyclicSpiroSytem(numbering, h.getAtom());
				}
			} else {
				s = new MonoCyclicSpiroSytem(numbering, "C");
			}

			tokens.add(0, new StructureToken(s));
			return true;
		}
	}

	static class SpiroMulStruct extends PrettyRewriter {
		boolean rewrite() {
			// locants with dash, "spiro", multiplier, structure become a MultipliedSpiroSystem of
			// the structure with those locants.
			LocantList locants = locants();
			if (!name("spiro")) {
				return false;
			}
			int mul = multiplier();
			StructureToken component = structure();
			if (locants == null || mul == -1 || component == null) {
				return false;
			}
			Structure s = new MultipliedSpiroSystem(
					RevolutionParser.structure(component), locants);
			for (int i = current; --i >= 0;) {
				remove(i);
			}
			add(0, new StructureToken(s));
			return true;
		}
	}

	static class ComplexSpiro extends Rewriter {
		boolean rewrite(List<Token> tokens) {
			// "spiro" + a bracket of exactly five tokens, structure "-" primed locants "-"
			// structure, becomes a PolyCyclicSpiroSystem of the two structures.
			if (!name(tokens, 0, "spiro")) {
				return false;
			}
			if (!(get(tokens, 1) instanceof BracketToken)) {
				return false;
			}
			List<Token> inside = ((BracketToken) get(tokens, 1)).inside;
			if (inside.size() != 5) {
				return false;
			}

			if (get(inside, 0) instanceof StructureToken
					&& sep(get(inside, 1), "-")
					&& get(inside, 2) instanceof LocantList
					&& sep(get(inside, 3), "-")
					&& get(inside, 4) instanceof StructureToken) {
				StructureToken first = (StructureToken) get(inside, 0);
				StructureToken second = (StructureToken) get(inside, 4);
				LocantList locants = (LocantList) get(inside, 2);
				if (!hasPrime(locants)) {
					return false;
				}

				ArrayList<Structure> structures = new ArrayList();
				structures.add(structure(first));
				structures.add(structure(second));
				Structure spiro = new PolyCyclicSpiroSystem(structures, locants);
				tokens.remove(1);
				tokens.remove(0);
				tokens.add(0, new StructureToken(spiro));
				return true;
			}
			return false;
		}
	}

	static class HydroRewriter extends Rewriter {
		HydroRewriter() {
			removeDashBefore = true;
		}

		static boolean hydro(List<Token> tokens) {
			// Two forms, both with the structure right after an optional dash: [multiplier] Hydro
			// before a cyclic structure adds that hydro multiplier times; locants "-" multiplier
			// Hydro adds the hydro at each locant, with the locant count required to equal the
			// multiplier.
			int start = 0;
			if (multiplier(get(tokens, 0)) != -1) {
				start = 1;
			}
			Token sep = sep(get(tokens, start + 1), "-") ? tokens.get(start + 1) : null;
			int struc = sep == null ? start + 1 : start + 2;

			if (get(tokens, start) instanceof Hydro
					&& tokens.get(struc) instanceof StructureToken) {
				StructureToken parent = (StructureToken) tokens.get(struc);
				if (!parent.isCyclic()) {
					return false;
				}
				if (sep != null) {
					tokens.remove(start + 1);
				}
				Hydro hydro = (Hydro) tokens.remove(start);
				// A leading multiplier is read and removed last; the dash and hydro after it are
				// already gone, so it sits at 0.
				int multiplier = start == 0 ? 1 : multiplier(tokens.remove(0));
				for (int i = 0; i < multiplier; i++) {
					parent.addHydro(hydro);
				}
				return true;
			}

			if (get(tokens, 0) instanceof LocantList
					&& sep(get(tokens, 1), "-")
					&& multiplier(get(tokens, 2)) != -1
					&& get(tokens, 3) instanceof Hydro) {
				Hydro hydro = (Hydro) get(tokens, 3);
				struc = 4;
				if (sep(get(tokens, 4), "-")) {
					struc = 5;
				}
				if (!(get(tokens, struc) instanceof StructureToken)) {
					return false;
				}
				StructureToken parent = (StructureToken) tokens.get(struc);
				int multiplier = multiplier(tokens.get(2));
				LocantList locants = (LocantList) tokens.get(0);
				if (multiplier != locants.size()) {
					return false;
				}
				for (int i = struc; --i >= 0;) {
					tokens.remove(i);
				}
				parent.addHydros(locants, hydro);
				return true;
			}

			return false;
		}

		boolean rewrite(List<Token> tokens) {
			if (hydro(tokens)) {
				return true;
			}
			// Also matches after a leading structure, bracket or ending and a dash, then removes
			// that dash: [A, -, Hydro, S] ends as [A, S].
			if (beforeDash(tokens.get(0)) && sep(get(tokens, 1), "-") && hydro(tokens.subList(2, tokens.size()))) {
				tokens.remove(1);
				return true;
			}
			return false;
		}
	}

	static class EndingWithoutLocant extends Rewriter {
		boolean rewrite(List<Token> tokens) {
			// structure [multiplier] ending: the ending becomes a multiplied suffix without
			// locant. isEnding also admits unsuffixed amine and some amide names, which asEnding
			// converts. A multiplied yl followed by another multiplier is left for
			// MultipliedStructureAfter, and structures that cannot take a suffix, substituted
			// ending structures and ane where acceptsAne fails are refused.
			int endingPos = 1;
			int multiplier = multiplier(get(tokens, 1));
			if (multiplier != -1) {
				endingPos = 2;
			} else {
				multiplier = 1;
			}

			if (tokens.get(0) instanceof StructureToken
					&& isEnding(get(tokens, endingPos))) {
				if (multiplier > 1 && name(tokens, endingPos, "yl")
						&& multiplier(get(tokens, endingPos + 1)) != -1) {
					return false;
				}
				StructureToken parent = (StructureToken) tokens.get(0);
				if (cannotHaveSuffix(parent)) {
					return false;
				}
				if (parent.hasSuffix("yl")
						&& !(get(tokens, endingPos) instanceof EndingToken)
						&& !name(tokens, endingPos, "amine")) {
					return false;
				}

				if (get(tokens, endingPos) instanceof StructureToken) {
					// trimethylsilyl
					StructureToken ending = (StructureToken) get(tokens, endingPos);
					if (ending.substituents != null) {
						return false;
					}
				}

				// An unmultiplied amine after a multiplier, a methyl parent or a cyclic parent is
				// refused, so the amine stays separate.
				if (name(tokens, endingPos, "amine") && multiplier == 1
						&& (multiplier(before) != -1 || (parent.is("meth")
								&& parent.hasSuffix("yl"))
								|| parent.isCyclic())) {
					// propylamine+amine isn't tripropylamine
					// allyl+amine isn't diallylamine
					return false;
				}

				if (name(tokens, endingPos, "ane")) {
					if (multiplier > 1) {
						return false;
					}
					if (!parent.acceptsAne()) {
						return false;
					}
				}

				if (name(tokens, endingPos, "amine")
						&& parent.hasSuffix("yl")
						&& multiplier == 1) {
					// N-propyl, fine
				}

				// The ending is removed first at endingPos, then the multiplier at index 1.
				EndingToken ending = asEnding(tokens.remove(endingPos));
				if (endingPos != 1) {
					tokens.remove(1);
				}

				// A yl ending replaces the first "an" or "ane" suffix the structure carries.
				if (parent.suffixes != null && ending.getName().startsWith("yl")) {
					for (Suffix s : parent.suffixes) {
						if (s.getName().equals("an") || s.getName().equals("ane")) {
							parent.suffixes.remove(s);
							break;
						}
					}
				}
				parent.addSuffix(suffix(ending, null, multiplier));
				return true;
			} else {
				return false;
			}
		}
	}

	static class SubstituentWithLocant extends PrettyRewriter {
		SubstituentWithLocant() {
			removeDashBefore = true;
		}

		boolean rewrite() {
			// simple locants [stereo -] [multiplier] substituent [- zero-width space, or
			// zero-width space] parent: the substituent, cloned, goes onto the parent at each
			// locant after expandOMP. When a locant is missing on the parent but present on the
			// substituent, the locant goes before the substituent instead, and only the locant
			// list and its dash are removed.
			LocantList locants = simpleLocants();
			if (locants == null || locants.isStereo()) {
				return false;
			}

			LocantList stereo = null;
			if (stereo(get(current)) && sep(get(current + 1), "-")) {
				stereo = (LocantList) get(current);
				current += 2;
			}

			int multiplier = multiplier();
			if (multiplier == -1) {
				multiplier = 1;
			}

			StructureToken sub = structure();
			boolean subInBrackets = get(current - 1) instanceof BracketToken;

			if (sep(get(current), "-") && sep(get(current + 1), nbsp)) {
				// amino
				current += 2;
			} else {
				// tertbutyl
				name(nbsp);
			}

			StructureToken parent = structureNoBracket();
			if (parent == null || parent.is("oxy") || parent.is("oxo")) {
				return false;
			}

			if (cannotBeParent(parent)) {
				return false;
			}

			int removeBottom = 0;

			// A count mismatch is handled only when the parent is the last token: a preceding
			// single locant with dash supplies a missing first locant, a single locant the parent
			// has is repeated (1 with multiplier 2 becomes 1,1), or the locants move onto the
			// substituent and it is attached without locant; otherwise ParseException.
			locants = locants.expandOMP(multiplier);
			if (multiplier != locants.size()) {
				if (!eol()) {
					return false;
				}

				// 1-methyl ethoxyethane
				if (multiplier == 2 && locants.size() == 1
						&& name(-1, "-")
						&& get(-2) instanceof LocantList
						&& ((LocantList) get(-2)).size() == 1) {
					// removeBottom -2 widens the removal below to that extra locant list and its
					// dash.
					removeBottom = -2;
					locants.addFirstLocant(((LocantList) get(-2)).getLocant(0));
				} else if (locants.size() == 1 && parent.hasLocant(locants.getLocant(0))) {
					for (int i = 1; i < multiplier; i++) {
						locants.addLocant(locants.getLocant(0));
					}
				} else if (sub.tryAddLocantsBefore(locants, true)) {
					locants = null;
				} else {
					throw new NameImportException.ParseException("Number of locants (" + locants.size()
							+ ") does not match multiplier (" + multiplier
							+ ") in " + tokens());
				}

			}

			if (locants != null) {
				for (Locant locant : locants.getLocantsList()) {
					if (!parent.hasLocant(locant)) {
						if (subInBrackets || !sub.hasLocant(locant)) {
							return false;
						}
						// subParent determined by current position

						// methylene, phenyl, benzyl groups collide with their
						// SMILES
						// methylphenylmethane
						if (sub.is("acet") || sub.is("benzyl")
								|| sub.is("benzoyl") || sub.is("phen")
								|| sub.is("meth")) {
							return false;
						}

						if (!sub.tryAddLocantsBefore(LocantList.simpleList(locant), true)) {
							// Another structure before the next space that has this locant takes
							// precedence, so the match is refused.
							if (anyStructureHas(locant, remainingTokens())) {
								// import is wrong
								return false;
							}
							if (!sub.tryAddLocantsBefore(LocantList.simpleList(locant), false)) {
								sub.setLocantBefore(locant);
							}
						}
						remove(1);
						remove(0);
						return true;
					}
				}
			}

			if (stereo != null) {
				parent.addStereo(stereo);
			}

			// Removes offsets current - 2 down to removeBottom, keeping the parent at current - 1;
			// e.g. [L, -, multiplier, meth, P] removes offsets 3 to 0, leaving P.
			for (int i = current - 1; --i >= removeBottom;) {
				remove(i);
			}

			if (locants == null) {
				for (int j = 0; j < multiplier; j++) {
					parent.addSubstituent(null, sub.cloneMe());
				}
			} else {
				for (Locant l : locants.getLocantsList()) {
					parent.addSubstituent(l, sub.cloneMe());
				}
			}

			return true;
		}
	}

	static class SubstituentWithoutLocant extends PrettyRewriter {
		boolean rewrite() {
			// [multiplier] substituent parent without locant: the substituent, cloned per
			// multiplier, goes onto the parent. Without an outer multiplier a bracket holding a
			// multiplier and a structure supplies both. Many checks leave the pair to other rules,
			// e.g. cannotBeParent parents with tokens after them, two chains or a parent that
			// needs a locant in pass 0, N-substituted amines, sulfone and bridge names.
			int start = 0;
			int multiplier = multiplier();
			if (multiplier == -1) {
				multiplier = 1;
			} else {
				if (sep(get(-1), "-") && get(-2) instanceof LocantList) {
					// cyanomethyl
					LocantList locantsBefore = (LocantList) get(-2);
					// A locant list of matching size before the multiplier means
					// SubstituentWithLocant should take these tokens.
					if (locantsBefore.size() == multiplier
							&& !locantsBefore.isStereo()) {
						return false;
					}
				}
				start = 1;
			}

			StructureToken sub = structureMaybeInBrackets(get(start));
			if (sub == null && multiplier == 1 && get(start) instanceof BracketToken) {
				// diethyl
				BracketToken bracket = (BracketToken) get(start);
				if (bracket.inside.size() != 2) {
					return false;
				}
				multiplier = RevolutionParser.multiplier(bracket.inside.get(0));
				if (multiplier == -1) {
					return false;
				}
				sub = structureMaybeInBrackets(bracket.inside.get(1));
			}

			if (sub == null || !(get(start + 1) instanceof StructureToken)) {
				return false;
			}
			StructureToken parent = (StructureToken) get(start + 1);
			// True when the parent is not the last token of the list.
			boolean hasMoreTokens = start + 1 < length() - 1;

			if (cannotBeParent(parent) && hasMoreTokens) {
				return false;
			}

			if (pass == 0) {
				if (sub.isChain() && parent.isChain() && hasMoreTokens) {
					return false;
				}
			}

			/*
			 * 1: 1-benzyl-3-[(3,4-dimethylphenyl)methyl]benzene 2: ethyl
			 * acetate
			 */
			if (get(start) instanceof BracketToken
					&& get(start - 1) instanceof StructureToken
					&& structureMaybeInBrackets(get(start + 2)) != null) {
				return false;
			}

			if (pass == 0
					&& parent.needsLocant()) {
				return false;
			}

			if (multiplier > 1 && (parent.is("oxy") || parent.is("oxo"))
					&& parent.substituents == null) {
				return false;
			}

			if (sub.is("amino") && parent.is("imino") && hasMoreTokens) {
				// aminoimino
				return false;
			}

			// Before an amine, an N locant list with dash in front of the substituent, or in front
			// of a single multiplier, marks the N-substituted form, which is left to the locant
			// rules.
			if (name(start + 2, "amine")) {
				int offset = 0;
				if (multiplier == 1 && RevolutionParser.multiplier(get(-1)) != -1) {
					offset = -1;
				}
				if (offset == 0 && multiplier == 1) {
					// N-aminos
					if (name(-2, "N") && name(-1, "-")) {
						return false;
					}
				} else {
					if (isNLocantList(get(offset - 2))
							&& name(offset - 1, "-")) {
						return false;
					}
				}
			}

			if (sub.is("sulfone") || sub.getName().endsWith("ano!")) {
				return false;
			}

			// A hydrazone is attached the other way round: the parent becomes its space-separated
			// substituent and is removed; start is lowered so the hydrazone at offset 0 stays.
			if (sub.is("hydrazone") && multiplier == 1) {
				parent.setSpaceSeparated(true);
				// hydrazone reversed
				sub.addSubstituent(null, parent);
				remove(start + 1);
				start--;
			} else {
				for (int i = 0; i < multiplier; i++) {
					if (multiplier > 1) {
						sub = sub.cloneMe();
					}
					parent.addSubstituent(null, sub);
				}
			}

			// Removes offsets start down to 0, the multiplier and substituent, leaving the parent.
			for (int i = start; i >= 0; i--) {
				remove(i);
			}

			return true;
		}
	}

	static class EndingWithLocant extends Rewriter {
		boolean rewrite(List<Token> tokens) {
			// structure "-" locants "-" ending, or structure "-" locants "-" multiplier ending:
			// the ending becomes a suffix at those locants. Stereo locants are refused in the
			// first form; the second form runs expandOMP to the multiplier, raises ParseException
			// on a count mismatch and leaves a multiplied yl followed by another multiplier for
			// MultipliedStructureAfter.
			Token tok1 = get(tokens, 1);
			if (!(tokens.get(0) instanceof StructureToken) || !sep(tok1, "-")) {
				return false;
			}

			StructureToken base = (StructureToken) tokens.get(0);
			if (cannotHaveSuffix(base)) {
				return false;
			}
			Token tok2 = get(tokens, 2);
			if (tok2 instanceof LocantList && sep(tokens.get(3), "-")
					&& isEnding(tokens.get(4))) {
				if (((LocantList) get(tokens, 2)).isStereo()) {
					// acid+amide
					return false;
				}
				EndingToken ending = asEnding(tokens.remove(4));
				tokens.remove(3);
				LocantList locants = (LocantList) tokens.remove(2);
				tokens.remove(1);

				base.addSuffix(suffix(ending, locants, 1));
				return true;
			} else if (tok2 instanceof LocantList && sep(tokens.get(3), "-")
					&& multiplier(tokens.get(4)) != -1
					&& isEnding(tokens.get(5))) {
				if (name(tokens, 5, "yl")
						&& multiplier(get(tokens, 6)) != -1) {
					return false;
				}
				EndingToken ending = asEnding(tokens.remove(5));
				int multiplier = multiplier(tokens.remove(4));
				tokens.remove(3);
				LocantList locants = (LocantList) tokens.remove(2);
				locants = locants.expandOMP(multiplier);
				tokens.remove(1);
				if (multiplier != locants.size()) {
					throw new NameImportException.ParseException("Number of locants (" + locants.size()
							+ ") does not match multiplier (" + multiplier
							+ ") in " + tokens);
				}

				base.addSuffix(suffix(ending, locants, multiplier));
				return true;
			}

			return false;
		}
	}

	public void printStats() {
		// One line per array entry with its success count.
		for (Rewriter w : rewriters) {
			System.out.println(w.getName() + "\t" + w.applications
					+ " apps");
		}
	}

	static boolean cannotBeParent(Token t) {
		// Exact name equality, not the loose isName test, against a fixed list of substituent
		// prefixes.
		String name = t.getName();
		return name.equals("epi") || name.equals("hydroxy") || name.equals("oxo")
				|| name.equals("oxa")
				|| name.equals("chloro") || name.equals("iodo")
				|| name.equals("bromo") || name.equals("fluoro")
				|| name.equals("imido") || name.equals("nitro")
				|| name.equals("nitroso") || name.equals("cyano");
	}

	static boolean cannotHaveSuffix(Token t) {
		// Adds oxo and oxy, tested with is().
		if (cannotBeParent(t)) {
			return true;
		}
		return (t.is("oxo") || t.is("oxy"));
	}

	static Token get(List<Token> tokens, int i) {
		// Null past the end lets pattern checks run off the list; a negative index still throws.
		if (i < tokens.size()) {
			return tokens.get(i);
		}
		return null;
	}

	static Structure getStructure(StructureToken st) {
		// wrap tokens return their stored Structure. An ester with substituents takes its last one
		// as the acid and the rest as bases, then clears the list so structure() does not attach
		// them again. epi becomes a Bridge of its first substituent at its locants-before. A value
		// whose first '|' is its last character becomes a HeteroAtom of the part before, e.g. "O|"
		// gives "O". The plain case needs multiplicity 1 and a substituted oxy.
		if (st.wrap) {
			return st.structure;
		}
		String value = st.getValue();
		String name = st.getName();
		if (name.equals("ester") && st.substituents != null) {
			Structure acid = structure(st.substituents.remove(st.substituents.size() - 1));
			ArrayList<Structure> bases = new ArrayList(st.substituents.size());
			for (StructureToken s : st.substituents) {
				bases.add(structure(s));
			}
			st.substituents.clear();
			return new Ester(acid, bases);
		}
		if (name.endsWith("ether")) {
			return new Ether(st.getValue(), st.getName());
		}

		if (name.equals("epi")) {
			Bridge b = new Bridge(structure(st.substituents.remove(0)), new LocantList());
			b.setLocantInParent(st.locantsBefore);
			return b;
		}

		if (value.indexOf('|') == value.length() - 1) {
			return new HeteroAtom(value.substring(0, value.length() - 1));
		}


		SimpleStructure res;

		if (name.endsWith("ate") || st.hasSuffix("ionat")) {
			res = AcetateGroup.create(value, name);
		} else if (value.indexOf("AminoAcid") > 0) {
			res = new AminoAcid(value, name);
		} else if (value.contains("NucleoBase")) {
			res = new NucleoBase(value, name, st.locantsBefore);
		} else if ((name.indexOf("oxim") > -1) && !name.endsWith("yl")) {
			res = new Oxime(value, st.multiplicity, name);
		} else if (st.is("hydrazone")) {
			res = new Hydrazone(value, name, null);
		} else if (name.indexOf("anhydrid") > -1) {
			res = new Anhydride(value, name);
		} else {
			if (st.multiplicity != 1) {
				throw new NameImportException.ParseException("Unexpected multiplicity");
			}

			if (st.is("oxy") && st.substituents == null) {
				throw new NameImportException.ParseException("Unsubstituted oxy");
			}

			if (st.locantsBefore.hasLocant()) {
				res = new SimpleStructure(value, name, st.locantsBefore);
			} else {
				res = new SimpleStructure(value, name);
			}
		}
		return res;
	}

	/*
	 * Make the Structure object corresponding to token t
	 */
	static Structure structure(Token t) {
		if (!(t instanceof StructureToken)) {
			return null;
		}
		StructureToken st = (StructureToken) t;
		// cloneOf is taken from the original token's structure field, which only the original's
		// own conversion fills.
		Structure res = getStructure(st);
		if (st.cloneOf != null && st.cloneOf != st) {
			if (st.cloneOf.structure == null) {
			}
			res.cloneOf = st.cloneOf.structure;
		} else {
			st.structure = res;
		}

		res.setSpaceSeparated(st.getSpaceSeparated());
		res.setExplicitSingle(st.explicitSingle);
		res.setRoot(st.isRoot);

		if (st.locantInParent != null) {
			res.setLocantInParent(st.locantInParent);
		}

		// For each explicit suffix with a locant, one default suffix is removed first: one with
		// the same name, or any one when both names start with "yl".
		if (st.suffixes != null) {
			// Replace default suffix by explicitly given suffix
			for (Suffix s : st.suffixes) {
				if (s.hasLocant()) {
					for (Suffix defaultS : res.getSuffixList()) {
						if (shouldReplaceSuffix(s.getName(), defaultS.getName())) {
							res.removeSuffix(defaultS);
							break;
						}
					}
				}
			}

			res.addSuffix(st.suffixes);
			// The first suffix that is the connection point or named "rad" is moved to the end of
			// the suffix list.
			for (Suffix s : res.getSuffixList()) {
				if (s == res.getConnectionPoint() || s.getName().equals("rad")) {
					res.getSuffixList().remove(s);
					res.getSuffixList().add(s);
					break;
				}
			}
		}

		// Substituents are converted recursively, so one call turns a whole token tree into a
		// Structure tree.
		if (st.substituents != null) {
			for (StructureToken sub : st.substituents) {
				Structure s = structure(sub);
				res.addSubstituent(s);
			}
		}

		if (st.stereos != null) {
			res.addStereoLocant(st.stereos);
		}

		if (st.hydros != null) {
			for (Hydro h : st.hydros) {
				res.addHydro(h);
			}
		}

		return res;
	}

	static boolean shouldReplaceSuffix(String suffix, String defaultSuffix) {
		// E.g. "yl" and "ylidene" count as the same, so an explicit ylidene replaces a default yl.
		if (suffix.equals(defaultSuffix)) {
			return true;
		}
		if (suffix.startsWith("yl") && defaultSuffix.startsWith("yl")) {
			return true;
		}
		return false;
	}

	static Suffix suffix(EndingToken ending, LocantList locants, int multiplier) {
		// A radical flag other than 1 is stripped from the value and passed separately; salt
		// endings get an empty value. Names ending in "ate", and "one", lose their last letter,
		// e.g. "oate" becomes "oat" and "one" becomes "on".
		String value = ending.getValue();
		int radical = SuffixFactory.getRadical(value);
		if (radical != 1) {
			value = SuffixFactory.remRadicalFlag(value);
		}
		if (ending.getName().equals("salt")) {
			// diallylamine monochlorate
			value = "";
		}
		int type = SuffixFactory.getSuffixType(ending, null, 1);
		Suffix res = new Suffix(value, locants, multiplier, type, 1, radical);
		String name = ending.getName();

		if (name.endsWith("ate") || name.equals("one")) {
			name = name.substring(0, name.length() - 1);
		}
		res.setName(name);
		return res;
	}

	static boolean sep(Token t, String separator) {
		// Only Separator tokens match; asking for " " also accepts a zero-width space, so space
		// checks cover both.
		if (!(t instanceof Separator)) {
			return false;
		}
		String name = t.getName();
		if (name.equals(nbsp) && separator.equals(" ")) {
			return true;
		}
		return name.equals(separator);
	}

	static boolean name(List<Token> l, int rank, String name) {
		return name(l, rank, name, false);
	}

	static boolean name(List<Token> l, int rank, String name, boolean strict) {
		return name(get(l, rank), name, strict);
	}

	static boolean name(Token t, String name, boolean strict) {
		// Null tokens never match; strict uses equals, otherwise Util.isName decides, so the
		// rules' name tests are loose by default.
		if (t == null) {
			return false;
		}
		if (strict) {
			return t.getName().equals(name);
		} else {
			return Util.isName(t.getName(), name);
		}
	}

	static boolean hetero(List<Token> l, int rank) {
		return hetero(get(l, rank));
	}

	static boolean hetero(Token t) {
		// A mono-atomic structure whose value is not exactly "C".
		if (!(t instanceof StructureToken)) {
			return false;
		}
		if ("C".equals(t.getValue())) {
			// C is not hetero
			return false;
		}
		return ((StructureToken) t).isMonoAtomic();
	}

	static Locant simpleLocant(Token t) {
		// One SimpleLocant or AtomLocant in a list of size 1, else null.
		if (!(t instanceof LocantList)) {
			return null;
		}
		LocantList ll = (LocantList) t;
		if (ll.size() != 1) {
			return null;
		}
		Locant l = ll.getLocant(0);
		if (!(l instanceof SimpleLocant) && !(l instanceof AtomLocant)) {
			return null;
		}
		return l;
	}

	static boolean simpleLocants(Token t) {
		if (!(t instanceof LocantList)) {
			return false;
		}
		LocantList l = (LocantList) t;
		if (l.getType() != LocantList.SIMPLE_LOCANTS
				&& l.getType() != LocantList.ATOM_LOCANT) {
			return false;
		}
		return true;

	}

	static boolean isNLocantList(Token t) {
		// True when every locant is an AzaLocant; an empty list passes.
		if (!(t instanceof LocantList)) {
			return false;
		}
		LocantList locants = (LocantList) t;
		for (Locant l : locants.getLocantsList()) {
			if (!(l instanceof AzaLocant)) {
				return false;
			}
		}
		return true;
	}

	static boolean hasPrime(LocantList locants) {
		// A locant is primed when its parent index is nonzero; one such locant is enough.
		for (Locant l : locants.getLocantsList()) {
			if (l.getParent() != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Only Number tokens of type MULTIPLIER_OR_LENGTH or MULTIPLIER count; anything else gives -1.
	 */
	static int multiplier(Token t) {
		if (!(t instanceof Number)) {
			return -1;
		}
		Number n = (Number) t;
		int type = n.getType();
		if (type != Number.MULTIPLIER && type != Number.MULTIPLIER_OR_LENGTH) {
			return -1;
		}
		return n.getData();
	}

	/**
	 * Like multiplier, but accepts types MULTIPLIER_OR_LENGTH and LENGTH.
	 */
	static int chainLength(Token t) {
		if (!(t instanceof Number)) {
			return -1;
		}
		Number n = (Number) t;
		int type = n.getType();
		if (type != Number.LENGTH && type != Number.MULTIPLIER_OR_LENGTH) {
			return -1;
		}
		return n.getData();
	}

	static StructureToken structureMaybeInBrackets(Token t) {
		// Ester names are refused. A bracket holding exactly one structure yields that structure
		// and marks it root, even when the caller only tests the result for null.
		if (t == null) {
			return null;
		}
		if (t.getName().equals("ester")) {
			// diethyl propandioate
			return null;
		}
		if (t instanceof StructureToken) {
			return (StructureToken) t;
		}
		if (t instanceof BracketToken) {
			BracketToken b = (BracketToken) t;
			if (b.inside.size() == 1 && b.inside.get(0) instanceof StructureToken) {
				StructureToken res = (StructureToken) b.inside.get(0);
				res.isRoot = true;
				return res;
			}
		}

		return null;
	}

	static boolean beforeDash(Token t) {
		// Tokens after which removeDashBefore may drop a dash.
		return t instanceof StructureToken || t instanceof BracketToken
				|| t instanceof EndingToken;
	}

	/** Test for EndingToken and un-suffixed "amine" */
	static boolean isEnding(Token t) {
		if (t instanceof EndingToken) {
			return true;
		}
		if (t == null) {
			return false;
		}
		if (t instanceof StructureToken) {
			StructureToken st = (StructureToken) t;
			if (st.suffixes != null || st.substituents != null) {
				return false;
			}
		}
		if (t.is("amine")) {
			return true;
		}
		// sulphon-amide with dash
		String name = t.getName();
		if (name.equals("sulfinamide") || name.equals("sulfonamide") || name.equals("carboxamide") || name.equals("carbohydrazide")) {
			return true;
		}
		return false;
	}

	static EndingToken asEnding(Token t) {
		// A structure becomes an EndingToken with the same name and value; other token types give
		// null.
		if (t instanceof EndingToken) {
			return (EndingToken) t;
		} else if (t instanceof StructureToken) {
			StructureToken st = (StructureToken) t;
			// corner case uranyl
			return new EndingToken(st.getName(), st.getValue());
		}
		return null;
	}

	static String removeAndGetName(List<Token> tokens, int from, int to) {
		// Removes indexes to down to 0, prepending each name, so the result reads in list order:
		// [eth, ano] with to 1 gives "ethano".
		String name = "";
		for (int i = to; i >= 0; i--) {
			name = tokens.remove(i).getName() + name;
		}
		return name;
	}

	static boolean anyStructureHas(LocantList locants, List<Token> tokens) {
		// True if some token has every one of the locants; an empty locant list lets any token
		// qualify.
		nextToken: for (Token t : tokens) {
			for (Locant l : locants.getLocantsList()) {
				if (!t.hasLocant(l)) {
					continue nextToken;
				}
			}
			return true;
		}
		return false;
	}

	static boolean anyStructureHas(Locant locant, List<Token> tokens) {
		// Looks only up to the first strict space, and only at structure tokens.
		for (Token t : tokens) {
			if (name(t, " ", true)) {
				break;
			}
			if (t instanceof StructureToken && t.hasLocant(locant)) {
				return true;
			}
		}
		return false;
	}

	static void refactor(Structure s) {
		// Runs the checkers in fixed order on the tree; checkTree reports whether one changed it,
		// which only affects debug output.
		if (IUPACParserCore.debug) {
			System.out.println();
		}

		Refactoring[] refactorings = {
			new HantzschWidmanChecker(),
			new SaltChecker(),
			new CarbanilideChecker(),
			new HydrazideChecker(),
			new NumberingChecker(),
			new CarbonicAcidChecker(),
			new NLocantChecker(),
			new DisulfideChecker(),
			new DLConfigChecker(),
		};

		for (Refactoring<Structure> r : refactorings) {
			if (r.checkTree(s) && IUPACParserCore.debug) {
				System.out.println("Change by " + r.getClass().getSimpleName() + ":");
				s.print();
			}
		}
	}
}
