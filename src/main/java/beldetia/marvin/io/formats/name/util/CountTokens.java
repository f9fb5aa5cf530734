/*
 * Counts how often each text token appears across the names of the molecules in a file. main reads
 * every record from the file given as the first argument and splits each name on semicolons. Each
 * trimmed part is standardized, lexed and flattened, and each token name is recorded in one shared
 * IntMap. The counts are printed as count, tab, name in the order getSortedEntriesDescending
 * returns, and getTokens gives other callers the same ordering.
 */
package beldetia.marvin.io.formats.name.util;

import beldetia.formats.MolImporter;
import beldetia.naming.NameFormatException;
import beldetia.naming.n2s.NameImportException;
import beldetia.naming.n2s.Standardize;
import beldetia.marvin.io.formats.name.nameimport.UnknownTokenException;
import beldetia.marvin.io.formats.name.nameimport.lex.NameLexer;
import beldetia.marvin.io.formats.name.nameimport.lex.data.BracketToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Separator;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SpecialGroup;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.struc.Molecule;
import beldetia.util.IntMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CountTokens {

	CountTokens() {

	}

	public static void main(String[] args) throws IOException {

		String in = args[0];

		CountTokens counter = new CountTokens();

		counter.loadFile(in);

		counter.writeTokens();
	}

	void loadFile(String file) throws IOException {
		MolImporter imp = new MolImporter(file);
		Molecule m;
		// Reads one molecule name per record until the importer returns null.
		while ((m = imp.read()) != null) {
			processName(m.getName());
		}
	}

	/**
	 * Supplying Name containing ; --> splitting + List tokens
	 *
	 * @param name
	 */
	public void processName(String name) {
		// Molecules without a name add nothing.
		if (name == null || name.length() == 0) {
			return;
		}
		// String.split drops trailing empty parts, so a name ending in ; yields no extra part.
		String[] names = name.split(";");
		for (String n : names) {
			processNamePart(n.trim());
		}
	}

	void processNamePart(String name) {
		for (Token t : listTextTokens(name)) {
			processToken(t);
		}

	}

	private void processToken(Token t) {
		// Keys are token names, so different tokens with the same name share one count.
		tokens.inc(t.getName());
	}

	private IntMap<String> tokens = new IntMap<String>();

	public List<Map.Entry<String, Integer>> getTokens() {
		return tokens.getSortedEntriesDescending();
	}

	private void writeTokens() {
		for (Map.Entry<String, Integer> token : tokens.getSortedEntriesDescending()) {
			System.out.println(token.getValue() + "\t" + token.getKey());
		}
	}

	/**
	 * Lists the names of the text tokens of a name: brackets are flattened,
	 * separators, numbers and locant lists are left out
	 *
	 * @param name
	 * @return
	 */
	public static List<String> listTextTokensNames(String name) {
		List<Token> tokens = listTextTokens(name);
		List<String> res = new ArrayList<String>(tokens.size());
		for (Token t : tokens) {
			res.add(t.getName());
		}
		return res;
	}

	public static List<Token> listTextTokens(String name) {
		List<Token> res = new ArrayList<Token>();
		// Names are standardized before the lexer sees them.
		name = Standardize.get(name);
		try {
			List<Token> tokens = NameLexer.parse(name, false);
			for (Token t : tokens) {
				addTokens(t, res);
			}
		} catch (UnknownTokenException e) {
			// An unrecognized token is kept as a SpecialGroup holding its text.
			res.add(new SpecialGroup(e.getUnknownToken()));
		} catch (NameFormatException e) {

		} catch (NameImportException e) {
		} catch (RuntimeException e) {
		}
		// For names the lexer rejects in any of the other caught ways, the method returns whatever
		// was collected before the failure, so one bad name never stops a run.
		return res;
	}

	static void addTokens(Token t, List<Token> res) {

		// Bracket contents are flattened recursively, so nested brackets at any depth contribute
		// their inner tokens in order.
		if (t instanceof BracketToken) {
			for (Token subtoken : ((BracketToken) t).inside) {
				addTokens(subtoken, res);
			}
			return;
		}
		// Separators, numbers and locant lists are left out of the result.
		if (t instanceof Separator) {
			return;
		}
		if (t instanceof beldetia.marvin.io.formats.name.nameimport.lex.data.Number) {
			return;
		}
		if (t instanceof LocantList) {
			return;
		}
		res.add(t);
	}

}
