/*
 * Turns a text fragment into tokens: a StringLexer splits it into dictionary keys, and each key's
 * dictionary value chooses the token type. The dictionary and the lexer are static caches built on
 * first use from bundled dictionaries, the functional group templates and a user file.
 * reloadDictionary clears both caches so that the next call rebuilds them. addStructures also
 * adjusts tokens by their neighbours and rejects a fragment that still holds a prefix-only key.
 */
package beldetia.marvin.io.formats.name.nameimport.lex;

import beldetia.marvin.io.formats.name.nameimport.DictionaryTable;
import beldetia.marvin.io.formats.name.nameimport.UnknownTokenException;
import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.EndingToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Hydro;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Separator;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SpecialGroup;
import beldetia.marvin.io.formats.name.nameimport.lex.data.StructureToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.naming.NameFormatException;
import beldetia.naming.NamePrefixException;
import beldetia.util.DotfileUtil;

import java.util.ArrayList;
import java.util.List;

public class StructureLexer {
	
	static StringLexer<String> _lexer;

	static void addStructures(String text, ArrayList<Token> to) 
		throws NameFormatException  
	{
		// Tokens collect here and reach the caller's list only after the prefix check, so on any
		// exception that list is unchanged.
		ArrayList<Token> tokens = new ArrayList<Token>();
		
		try {
			final List<String> names = getLexer().lex(text);
			for(String name: names) {
				String value = getDict().get(name);
				// A key ending in a space is renamed to its acid form when its value equals that
				// of the key plus "acid" and contains C.
				if(name.endsWith(" ") && value.equals(getDict().get(name + "acid")) && value.indexOf("C")>-1)
					name += "acid";
				Token t = dictFormatToToken(value, name);
				
				if (!tokens.isEmpty()) 
				{
					String struct2 = value;
					// When the new value is an ending that is not a chain ending, the token before
					// it is rebuilt from its "a" form.
					if (isNonChainEnding(struct2)) 
					{
						int last = tokens.size() - 1;
						tokens.set(last, fixNotAsChain(tokens.get(last)));
					}
				}
				tokens.add(t);
			}
		}
		catch(StringLexer.LexingFailure e) {
			// The prefix comes from the forward pass in StringLexer and is the longest lexable
			// start found before the unknown part.
			throw new UnknownTokenException(e.unknownToken,e.prefix);
		}

		int i = tokens.size();
		while (--i >= 0) 
		{
			final Token t  = tokens.get(i);
			final String name = t.getName();
			
			// The scan runs from the end, so the last prefix-only token decides the error. In the
			// final position it gives NamePrefixException with the whole text; anywhere else it
			// gives NameFormatException.
			if (t.getValue().equals(PREFIX)) 
			{
				if (i == tokens.size()-1)
				{
					throw new NamePrefixException(text,name);
				}
				else  
					throw new NameFormatException(name);
			}
		}
		
		to.addAll(tokens);
	}
	
	static Token dictFormatToToken(String value, String name)
	{
		// The checks run in order, so a value ending in "." is an ending whatever else it matches.
		// A lone "*" is not a Number and falls through to the later checks.
		if (value.endsWith("."))
			return new EndingToken(name, value);
			
		else if (value.endsWith("*") && value.length() > 1)
		{
			
			int type; 
			// A name ending in "a" may be either a multiplier or a length; any other name is a
			// plain multiplier.
			if (name.endsWith("a"))
				type = beldetia.marvin.io.formats.name.nameimport.lex.data.Number.MULTIPLIER_OR_LENGTH;
			else
				type = beldetia.marvin.io.formats.name.nameimport.lex.data.Number.MULTIPLIER;
			
			return new beldetia.marvin.io.formats.name.nameimport.lex.data.Number(name, value, type);
		}
			
		else if (value.equalsIgnoreCase("H") || value.equalsIgnoreCase("-H"))
		  {
		   // The name "hydrogen" stays a structure even though its value is H.
		   if (!name.equals("hydrogen"))
		    return new Hydro(name, value);
		   else 
		    return new StructureToken(name, value);
		  }
					    
		else if (value.equals(" "))
			return new Separator(' ');
							    											
		else if(name.equalsIgnoreCase("spiro") || name.equalsIgnoreCase("cyclo") || value.startsWith("!"))
			return new SpecialGroup(name);

		else
			return new StructureToken(name, value);			    
	}
	
	private static boolean isNonChainEnding(String struct2) {
				return struct2.endsWith(".") && !Util.isChainEnding(struct2);
	}
	
	private static Token fixNotAsChain(Token t) 
	{
		String name = t.getName() + "a";
		String struct1 = t.getValue();
		// Only carbon-chain tokens change, and only when name plus "a" is a key. The new token
		// keeps the original name and takes the value of the "a" entry.
		if (Util.isCharbonChain(struct1) && getDict().containsKey(name))
			return dictFormatToToken(getDict().get(name), t.getName());
		else
			return t;
	}
	
	private static String PREFIX = "[PREFIX]";
	
	private static DictionaryTable _dict;

	private static void loadDictionary() {
		// The table is built locally and published at the end. A SecurityException while reaching
		// the user file only skips that file, and the bundled entries still load.
		DictionaryTable tmpDict = new DictionaryTable();

		tmpDict.addDictionary(path + "fused_dict", false, false);
		tmpDict.addDictionary(path + "dictionary", false, false);
		tmpDict.addDictionary(path + "nonSmilesDict", false, false);

		// adding substituable functional groups to accept names like
		// "2-trifluoromethylaniline"
		tmpDict.addDictionary(functionalgroupPath, true, true);
		// adding user defined functional groups

		try {
			tmpDict.addUserDictionaryFile(DotfileUtil
					.getDotFile("/name_dictionary_substitutable.smi"));
		} catch (SecurityException sex) {
			System.err.println("Cannot access user dir");
		}

		_dict = tmpDict;
	}

	public static void reloadDictionary() {
		_dict = null;
		_lexer = null;
	}

	private static final String path = "/beldetia/marvin/io/formats/name/nameimport/";
	public static final String functionalgroupPath = "/beldetia/marvin/templates/functionalgroups";

	private static StringLexer<String> getLexer() {
		if (_lexer == null) {
			// The dictionary's longest key bounds how many characters each lexing step tries.
			_lexer = new StringLexer<String>(getDict(), getDict().getLongestKey());
		}
		return _lexer;
	}

	public static DictionaryTable getDict() {
		if (_dict == null) {
			loadDictionary();
		}
		return _dict;
	}
}
