/*
 * Command-line check that lexes one chemical name and parses it twice, printing the results. The
 * name comes from the single argument, or a built-in example otherwise. It prints the standardized
 * name's token tree, then parses with IUPACParserCore.revolution off and again with it on,
 * printing each molecule as CXSMILES. It flags when the two results differ. The static
 * IUPACParserCore flags are shared state, so each is set just before the pass that needs it, and
 * debug stays on for both passes.
 */
package beldetia.marvin.io.formats.name.nameimport;

import beldetia.formats.MolFormatException;
import beldetia.marvin.io.formats.name.nameimport.lex.NameLexer;
import beldetia.marvin.io.formats.name.nameimport.lex.data.BracketToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.marvin.io.formats.name.nameimport.parse.IUPACParserCore;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;
import beldetia.naming.NameFormatException;
import beldetia.naming.n2s.Standardize;
import beldetia.struc.Molecule;

import java.util.ArrayList;

public class NameImportDebugger {
	
	/**
	 * Builds four printable columns: token name, class name after the last dot of Class.toString
	 * (for example "class a.b.BracketToken" gives "BracketToken"), value and type text.
	 */
	private static String[] getTokenInfo(Token token) {
		String[] information = new String[4];
		information[0] = token.getName();
		information[1] = token.getClass().toString();
		int index = information[1].lastIndexOf('.');
		information[1] = information[1].substring(index+1);
		information[2] = token.getValue();
		information[3] = token.getTypeInString();
		return information;
	}

	public static void main(String[] args) throws MolFormatException {
		String testIUPAC;
		if(args.length == 1) {
			testIUPAC = args[0];
		} else{
			testIUPAC = "3-Phenyl-5-ureido-1,2,4-oxadiazole";
		}
		System.out.println("Name: " + testIUPAC);
		System.out.println();

		ArrayList<Token> tokens0 = null;
		boolean dataMining = true;
		IUPACParserCore.revolution = false;
		try {
			// The name is standardized once, and that standardized text is reused by the second
			// lexing pass.
			testIUPAC = Standardize.get(testIUPAC);
			tokens0= NameLexer.parse(testIUPAC, dataMining);
			printTokens(tokens0);
		} catch(NameFormatException nfe) {
			nfe.printStackTrace(System.out);
		}
		
		// If lexing threw a NameFormatException, tokens0 stays null and both parsing passes are
		// skipped.
		if(tokens0 !=  null) {
			String smiles0 = null;
			try {
				IUPACParserCore.debug = true;
				IUPACParserCore.revolution = false;
				
				Structure structure = IUPACParserCore.parseTokens(tokens0);
				smiles0 = displayMolecule(structure.getMolecule());
				System.out.println(smiles0);
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		
			try {
				IUPACParserCore.revolution = true;
				// The name is lexed again after revolution is switched on, so this pass's lexing
				// and parsing both run with the flag set.
				ArrayList<Token> tokens1 = NameLexer.parse(testIUPAC, dataMining);
				System.out.println("\nREVOLUTION");
				Structure structure1 = IUPACParserCore.parseTokens(tokens1);
				System.out.println();
				Molecule mol1 = structure1.getMolecule();
				String smiles1 = displayMolecule(mol1);
				
				System.out.println(smiles1);
				// If the first parse failed, smiles0 is still null, so any successful second
				// result prints the mismatch line as "null !=".
				if(!smiles1.equals(smiles0)) {
					System.out.println(smiles0 + " !=");
				}
			} catch (Exception e) {
				e.printStackTrace(System.out);
			}
		}
	}

	private static String displayMolecule(Molecule mol) {
		String smi = mol.toFormat("cxsmiles");
		// A valence error is reported by tagging the SMILES text rather than by throwing, so both
		// passes still print a result.
		if(mol.hasValenceError()) {
			smi += " [valence error]";
		}
		return smi;
	}

	private static void printTokens(ArrayList<Token> tokens) {
		printTokens(tokens, 0);
		System.out.println();
	}
	
	private static void printTokens(ArrayList<Token> tokens, int depth) {
		for (int i = 0; i < tokens.size(); i++) {
			for (int j = 0; j < depth; j++) {
				System.out.print('\t');
			}
			Token token = tokens.get(i);
			String[] information = getTokenInfo(token);
			for (int j = 0; j < information.length; j++) {
				System.out.print(information[j]+"\t");
				// Fields shorter than 8 characters get an extra tab, so short and long values end
				// near the same column.
				if(information[j].length()<8) {
					System.out.print("\t");
				}
			}
			System.out.println();
			// Bracket tokens recurse on their inner tokens one level deeper, printing nested
			// groups as an indented tree.
			if(token instanceof BracketToken) {
				printTokens(((BracketToken)token).getInside(), depth+1);
			}
		}
		
	}

}
