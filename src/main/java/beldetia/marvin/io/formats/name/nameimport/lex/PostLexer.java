/*
 * Post-processes a lexed token list in place and recurses into bracket contents first. It drops
 * ignored tokens, merges or separates neighbouring locant lists, inserts dash separators, rewrites
 * a "benz" before an annulene, folds a numbered atom locant, and appends an ion ending after
 * trailing ion numbering. fix walks the list with an index that each insertion or removal adjusts,
 * and it keeps the two previously visited tokens to match three-token patterns. canBeValidName
 * shares the dictionary that StructureLexer.getDict serves.
 */
package beldetia.marvin.io.formats.name.nameimport.lex;

import beldetia.marvin.io.formats.name.nameimport.lex.data.AtomLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.BracketToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.EndingToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Separator;
import beldetia.marvin.io.formats.name.nameimport.lex.data.StereoNumber;
import beldetia.marvin.io.formats.name.nameimport.lex.data.StructureToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.naming.NamePrefixException;

import java.util.ArrayList;

public class PostLexer {
	
	static ArrayList<Token> fix(ArrayList<Token> tokenList)
	{
		// These are updated only at the loop's end, so any branch that continues leaves them
		// pointing at earlier tokens.
		Token prev = null,prevprev = null;	
		
		
		for (int i = 0; i < tokenList.size(); i++)
		{
			Token t = tokenList.get(i);
			
			// A bracket's inner list is fixed before the bracket itself is examined.
			if (t instanceof BracketToken)
				fix( ((BracketToken)t).inside );
			// Removing at i and stepping i back keeps the scan on the element that slid into this
			// slot; the removed token t runs no further checks.
			if (t.getValue().equals("[IGNORE]")) {
				tokenList.remove(i--);
				continue;
			}

			if ((t instanceof LocantList)
					&& (t.getType() == LocantList.SIMPLE_LOCANTS)	&&
					(i+2) < (tokenList.size()))
			{
				// Only reached when two tokens follow, so a simple locant list near the end of the
				// list is left as is.
				Token next1 = tokenList.get(i+1);
				Token next2 = tokenList.get(i+2);
				
				// "-", "," is valid between locants ("10,10-diethyl decane")
				
				if (  !(next1.is("-")) && !(next1.is(",")) )
				{
					if (next1.is(" "))
					{
						// Two lists of the same type and stereo flag separated by a space are
						// combined: l2's locants are offered to l1 and both following tokens go.
						// i-- with continue revisits the combined list, so a third list can join
						// as well.
						if ((next2 instanceof LocantList)
								&& ((t.getType() == next2.getType()) 
									&& ( ((LocantList)t).isStereo() == ((LocantList)next2).isStereo()) ))
						{
							LocantList l1 = (LocantList) t;
							LocantList l2 = (LocantList) next2;
							l1.tryAddLocant(l2);
							tokenList.remove(i+2);
							tokenList.remove(i+1);
							i--;
							continue;
						}
						else
						{
							// Any other token after the space turns the space into a dash, and
							// continue moves on to that dash.
							tokenList.set(i + 1, new Separator('-'));
							continue;
						}
					}
					else 
					if (next1  instanceof StructureToken)
					{
						// A locant directly before a structure gets a dash inserted; continue
						// lands on the new dash, and the structure is examined next.
						tokenList.add(i + 1, new Separator('-'));
						continue;
					}
				}
			}
			
			if (t instanceof BracketToken)
				if ((prev instanceof LocantList) && (prev.getType() != LocantList.FUSED_LOCANTS))
		   			tokenList.add(i++, new Separator('-'));

			// i >= 4 keeps the lookup four tokens back within range.
			if (t.getValue().equals("[ANNULENE]") && (i >= 4))
				if (tokenList.get(i-4).getName().equals("benz"))
					tokenList.set(i-4, new StructureToken("benzo", StructureLexer.getDict().get("benzo")));
		
			if (isNumberedAtomLocant(prevprev, prev, t))
			{
				// Example: [2][-][atom locant] gives the atom locant index 2 and drops the first
				// two tokens; t then sits two places earlier, so i-=2 keeps i on it.
				int index = ((LocantList)prevprev).getLocant(0).getValue();
				((AtomLocant)(((LocantList)t).getLocant(0))).setLocantIndex(index);
				tokenList.remove(prevprev);
				tokenList.remove(prev);
				i-=2;
			}
			
			if ((t instanceof LocantList) && (prev instanceof LocantList))
			{
				LocantList l2 = (LocantList)t;
				// A list that starts with a stereo number is moved in front of the previous list.
				// Either way a dash goes between the pair, and i++ steps past it.
				if (l2.hasLocant() && (l2.getLocant(0) instanceof StereoNumber))
				{
					tokenList.remove(i);
					tokenList.add(i-1, l2);
				}
	   			tokenList.add(i, new Separator('-'));
	   			i++;
	   		}
				
			prevprev = prev;
			prev = t;
		}
		
		Token last = tokenList.isEmpty() ? null : tokenList.get(tokenList.size()-1);
		// The size check means a lone numbering token gets no ion ending.
		if (tokenList.size() > 1 && isIonNumbering(last))
		{
			tokenList.add(new Separator(' '));
			tokenList.add(new EndingToken("ion", "[ION]"));
		}
		return tokenList;
	}
	
	private static boolean isNumberedAtomLocant(Token first, Token second, Token third) 
	{
		// True only for a single simple locant with parent 0 that is not a stereo number, then a
		// dash separator, then a single atom locant.
		boolean typeCheck = (first instanceof LocantList) &&
		  			  (second instanceof Separator) && 
		  			  (third instanceof LocantList);
		
		if (!typeCheck) return false;
		else if(((LocantList)first).size() == 1 
		        && first.getType() == LocantList.SIMPLE_LOCANTS)
		{
			Locant numberLocant = ((LocantList)first).getLocant(0);
			if(numberLocant.getParent() != 0)
			{
				return false;
			}
			if (((LocantList)first).getLocant(0) instanceof StereoNumber)
				return false;
		}
		else return false;
		
		if (second.getType() != Separator.DASH)
			return false;
		if (((LocantList)third).size() == 1 
		    && third.getType() == LocantList.ATOM_LOCANT)
		{
			return true;
		}	
		else return false;
		
	}
	
	static boolean canBeValidName(ArrayList<Token> tokenList, boolean dataMining) throws NamePrefixException
	{
		
		if (tokenList.isEmpty())
			return false;
		
		Token lastToken = tokenList.get(tokenList.size() - 1);
		// Rejects only when the last name plus "a" has a dictionary value ending in "*", the form
		// dictFormatToToken turns into a Number; a missing entry counts as valid.
		String name = lastToken.getName() + "a";
		
		String value = StructureLexer.getDict().get(name);
		
		if (value == null) 
			return true;
		
		if (value.endsWith("*"))
		{
			return false;
		}
		
		return true;
		
	}
	
	private static boolean isIonNumbering(Token token) {
		LocantList numbering = null;
		if(token instanceof LocantList) {
			numbering = (LocantList)token;
		}
		// A bracket counts when its toNumbering result is an ion-numbering list.
		if(token instanceof BracketToken) {
			numbering = ((BracketToken)token).toNumbering();
		}
		return numbering != null && numbering.getType() == LocantList.ION_NUMBERING; 
	}
}
