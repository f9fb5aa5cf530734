/*
 * Builds SMILES strings for acids from lexer tokens by walking backwards from the acid token and
 * consuming optional prefix tokens. In order these are a dash-separated atom with its preceding
 * token, up to two replacement atoms, a multiplier and a sulf/selen/tellur/phosph acid token. The
 * replacement atoms then swap oxygens in the SMILES, and a carbox/carbo prefix raises a zero
 * radical count to one. Every consumed token is inserted at the front of the caller's list, so
 * that list ends up in name order. structureLength reuses createAcid to count consumed tokens, and
 * createPolyCarbonicAcid builds repeated carbonic acid chains.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Atom;
import beldetia.marvin.io.formats.name.nameimport.lex.data.EndingToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Separator;
import beldetia.marvin.io.formats.name.nameimport.lex.data.StructureToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Helper class to create acids.
 *
 */
public class AcidGenerator {

	/**
	 * @param pTokens All tokens
	 * @param pAcidIndex Index of the acid in pTokens
	 * @param pUsedTokens List to store the tokens used to create acid
	 * @return Smiles of the acid
	 */
	public static String createAcid(ArrayList<Token> pTokens, int pAcidIndex, ArrayList<Token> pUsedTokens) {
		// These two-atom values are accepted as replacements, while isAtomToReplace admits other
		// structure tokens only when they hold a single atom.
		Set<String> replacements = new HashSet<String>();
		replacements.add("NN");
		replacements.add("OO");

		Token token = pAcidIndex > -1 ? pTokens.get(pAcidIndex) : null;
		// The "[ACID]" placeholder becomes a carboxyl group whose carbon has map number 1; any
		// other acid token supplies its own value as the SMILES.
		String smiles = "[ACID]".equals(token.getValue()) ? "[C:1](O)=O" : token.getValue();
		pUsedTokens.add(0, token);
		--pAcidIndex;

		String chalcogenAtomType = null;
        String replaceAtomSecond = null;
        String replaceAtomFirst = null;

        token = pAcidIndex > -1 ? pTokens.get(pAcidIndex) : null;
        // This branch needs an atom-like token, then a dash, then the acid. It consumes the dash,
        // the atom (or an "S" locant list), an optional further Atom, and then whatever token
        // precedes them, whose value becomes the new base SMILES.
        if (token != null && token instanceof Separator && token.getType() == Separator.DASH 
        		&& pAcidIndex>0 && canBeAtom(pTokens.get(pAcidIndex-1))){
			pUsedTokens.add(0, token);
			token = --pAcidIndex > -1 ? pTokens.get(pAcidIndex) : null;
			chalcogenAtomType = getAtomValue(token);
			pUsedTokens.add(0, token);
			token = --pAcidIndex > -1 ? pTokens.get(pAcidIndex) : null;
			if (token instanceof Atom) {
				pUsedTokens.add(0, token);
				--pAcidIndex;
			}
			token = pAcidIndex > -1 ? pTokens.get(pAcidIndex) : null;
			if (token != null) {
				smiles = token.getValue();
				pUsedTokens.add(0, token);
				--pAcidIndex;
			}
		}

        token = pAcidIndex > -1 ? pTokens.get(pAcidIndex) : null;
		if (isAtomToReplace(token, replacements)){
			replaceAtomFirst = token.getValue();
			pUsedTokens.add(0, token);
			--pAcidIndex;
		}
		token = pAcidIndex > -1 ? pTokens.get(pAcidIndex) : null;
		if (isAtomToReplace(token, replacements)){
			replaceAtomSecond = token.getValue();
			pUsedTokens.add(0, token);
			--pAcidIndex;
		}

		token = pAcidIndex > -1 ? pTokens.get(pAcidIndex) : null;
		// The Number must not be of type 2. A number before a single replacement atom makes that
		// atom replace twice.
		if (replaceAtomSecond == null && replaceAtomFirst != null
				 && token instanceof beldetia.marvin.io.formats.name.nameimport.lex.data.Number 
				 && token.getType() != 2) {
			replaceAtomSecond = replaceAtomFirst;
			pUsedTokens.add(0, token);
			--pAcidIndex;
		}
 
		token = pAcidIndex > -1 ? pTokens.get(pAcidIndex) : null;
        // Matching acid tokens, such as names starting with sulf and ending with on, ono or ino,
        // replace the base SMILES.
        if (token != null && AcidGenerator.getSulfAcidType(token.getName()) > -1) {
        	smiles = token.getValue();
        	pUsedTokens.add(0, token);
        	--pAcidIndex;
        }

        token = pAcidIndex > -1 ? pTokens.get(pAcidIndex) : null;

		if (replaceAtomSecond != null) {
			// The first atom takes a double-bonded O only if there are several "=O". For
			// "[C:1](O)=O" with N twice, the first call gives "[C:1](N)=O" and the second gives
			// "[C:1](N)=N".
			smiles = replaceAtom(smiles, replaceAtomFirst, Util.matchCount(smiles, "=O") > 1);
			smiles = replaceAtom(smiles, replaceAtomSecond, true);
		}
		else if ( replaceAtomFirst != null) {
		    if (chalcogenAtomType == null) {
                // With the default O, a single replacement goes to the "=O" position, whereas a
                // dash-given atom other than O sends it to a single-bonded oxygen.
                chalcogenAtomType = "O";
            }
			smiles = replaceAtom(smiles, replaceAtomFirst, chalcogenAtomType.equals("O"));
		}

		token = pAcidIndex > -1 ? pTokens.get(pAcidIndex) : null;
		if (token != null && (token.getName().equalsIgnoreCase("carbox") || token.getName().equalsIgnoreCase("carbo") )) {
			if (smiles.indexOf("Radical:") > 0) {
				// The check at 106 needs the marker after position 0; any spaces before the 0 are
				// absorbed.
				smiles = smiles.replaceAll("Radical:[ ]*0", "Radical:1");
			}
			pUsedTokens.add(0, token);
			--pAcidIndex;
		}

		return smiles;
	}
	
	/**
	 * Returns the acid token's value unless a Number of a type other than 2 precedes it; in that
	 * case the count is expanded into a chain.
	 */
	public static String createPolyCarbonicAcid(ArrayList<Token> pTokens, int pAcidIndex, ArrayList<Token> pUsedTokens) {
		Token token = pAcidIndex > -1 ? pTokens.get(pAcidIndex) : null;
		String smiles = token.getValue();
		pUsedTokens.add(0, token);

		token = --pAcidIndex > -1 ? pTokens.get(pAcidIndex) : null;
        if (token != null && token instanceof beldetia.marvin.io.formats.name.nameimport.lex.data.Number
				&& token.getType() != 2) {
            int value = ((beldetia.marvin.io.formats.name.nameimport.lex.data.Number) token).getData();
            smiles = createPolyCarbonicAcid(value);
            pUsedTokens.add(0, token);
        }
        
        return smiles;
	}
	
	/**
	 * "carbonic acid" counts one token, or two with a qualifying preceding Number; other names
	 * ending in "acid" take createAcid's consumed-token count; everything else gives 0.
	 */
	public static int structureLength(ArrayList<Token> pTokens, int pAcidIndex) {
	    Token token = pTokens.get(pAcidIndex);
	    int len = 0;
	    if (token.getName().equalsIgnoreCase("carbonic acid")) {
	    	len++;
	    	if (pAcidIndex > 0 && pTokens.get(pAcidIndex - 1) instanceof beldetia.marvin.io.formats.name.nameimport.lex.data.Number
	    			&& pTokens.get(pAcidIndex - 1).getType() != 2) {
	    		len++;
	    	}
	    }
	    else if (token.getName().endsWith("acid")) {
	    	len++;
    	    ArrayList<Token> t = new ArrayList<Token>();
	    	createAcid(pTokens, pAcidIndex, t);
	    	len = t.size(); 
	    }
	    return len;
	}

    private static boolean isAtomToReplace(Token token, Set<String> replacements) {
		if (token == null) {
			return false;
		}
		// An "imid" token is always accepted, and its data is set to N first, so its value becomes
		// the atom inserted.
		if (token.getName().equals("imid")) {
			((EndingToken)token).setData("N");
			return true;
		}
		return token != null && token instanceof StructureToken 
				&& (Util.atomCount(token.getValue()) == 1 && !token.getValue().equals("C") && !token.getName().equals("oxy") && !token.getName().equals("hydroxy")
				&& !token.getName().endsWith("ane") ||
				replacements.contains(token.getValue()));
	}

	private static String replaceAtom(String pSmiles, String pAtomValue, boolean pFirst) {
		// A peroxide OO always replaces a single-bonded oxygen.
		if (pAtomValue.equals("OO")) {
			pFirst = false;
		}
		// Strips a trailing "{...}" property block; a brace at position 0 is left in place.
		if (pAtomValue.indexOf("{") > 0) {
			pAtomValue = pAtomValue.substring(0, pAtomValue.indexOf("{"));
		}
		if (!pFirst) {
			int idx = pSmiles.indexOf("=O");
			int firstoidx = pSmiles.indexOf("O");
			// If the first O belongs to "=O", the search resumes after it. For "C(=O)O", "=O" is
			// at 2, the first O is at 3, and the search from 4 finds 5.
			if (idx == firstoidx - 1) {
				firstoidx = pSmiles.indexOf('O', idx + 2);
			}
			pSmiles = pSmiles.substring(0, firstoidx) + pAtomValue+ pSmiles.substring(firstoidx + 1);
		}
		else {
			pSmiles = pSmiles.replaceFirst("=O", "=" + pAtomValue);
		}
		return pSmiles;
	}

	private static boolean canBeAtom(Token pToken) {
		if (pToken instanceof Atom) {
			return true;
		}
		if (pToken instanceof LocantList) {
			// A locant list whose first locant prints as "S" stands for a sulfur atom.
			String s = ((LocantList)pToken).getLocant(0).toString();
			if (s.equals("S")) {
				return true;
			}
		}
		return false;
	}
	
	private static String getAtomValue(Token pToken) {
		if (pToken instanceof Atom) {
			return pToken.getValue();
		}
		if (pToken instanceof LocantList) {
			return "S";
		}
		return null;
	}
	
	/**
	 * 
	 * @return 1 if ends with "on|ono", 0 if "ino" and -1 otherwise
	 */
	private static int getSulfAcidType(String pName) {
		if (pName.startsWith("sulf") || pName.startsWith("tellur") || pName.startsWith("selen") || pName.startsWith("phosph")) {
			if (pName.endsWith("on") || pName.endsWith("ono")) {
			    return 1;
			} else if (pName.endsWith("ino")) {
			    return 0;
			}
		}
		return -1;
	}

	private static String createPolyCarbonicAcid(int poly) {
		// For poly=2 the loop yields "[O:1][C:2](=[O:])[O:3][C:4](=[O:])[O:5]" with the counter at
		// 6. The while loop then numbers each "=[O:]" as 6 and 7 and lists them in "{NoAttach: 6
		// 7}".
		String carbonicAcid = "[O:1][C:2](=[O:])[O:3]";
		String noAttach = "{NoAttach:";
		int atomCounter = 4;	
		for (int i=0;i<poly -1; i++) {
			carbonicAcid += "[C:" + (atomCounter++) +"](=[O:])" + "[O:"+(atomCounter++)+"]";
		}
		boolean loop = true;
		while (loop) {
			carbonicAcid = carbonicAcid.replaceFirst("=\\[O:\\]", "=\\[O:"+atomCounter+"\\]");
			noAttach += " " + atomCounter++;
			if (carbonicAcid.indexOf("=[O:]") < 0) {
				loop = false;
			}
		}
		noAttach += "}";		
		return carbonicAcid + noAttach;
	}
	
}
