package beldetia.marvin.io.formats.name.nameimport.lex;

import beldetia.marvin.io.formats.name.nameimport.NameImportException;
import beldetia.marvin.io.formats.name.util.StringRewriter;

public class PreLexer 
{
	/**
	 * Step order matters: whitespace is normalised before the word and misspelling replacements,
	 * and CAS fragment splitting relies on the ", " left after that normalisation.
	 */
	static String preParseName(String IUPACName, boolean dataMining)
	{
		IUPACName = addCommasToCASName(IUPACName);
		IUPACName = removeWhiteSpaces(IUPACName);
		// Every "epoxy" becomes "epioxy" before any other rewrite.
		IUPACName = IUPACName.replace("epoxy", "epioxy");
		IUPACName = changeNormalFlagToOne(IUPACName);
		IUPACName = replaceCommonMisspellings(IUPACName);
		IUPACName = replaceTraditionalForms(IUPACName);
		boolean CAS = false;
		
		
		// A trailing parenthesised group ending in "CI)" is dropped, and the name is then treated
		// as CAS.
		if (IUPACName.endsWith("CI)"))
		{
			int index = IUPACName.lastIndexOf('(');
			IUPACName = IUPACName.substring(0,index).trim();
			CAS = true;
		}
		
		IUPACName = separateNameFragmentsInCAS(IUPACName);
		
		
		// ", " at index 0 does not count; only a later occurrence switches to CAS reordering.
		if (IUPACName.indexOf(", ") > 0)
		{
			CAS = true;
			IUPACName = CASToIUPAC(IUPACName, dataMining);
		}
		
		// CAS names get at most one closing bracket per kind, and only when the last opening
		// bracket comes after the last closing one.
		if (CAS)
		{
			IUPACName = checkBrackets(IUPACName, '(', ')');
			IUPACName = checkBrackets(IUPACName, '[', ']');
			IUPACName = checkBrackets(IUPACName, '{', '}');
		}
		
		return IUPACName;
	}

	private static String replaceCommonMisspellings(String name) {
		name = name.replaceAll("tertbut", "tert-but");
		// "t-but" at the start or after a non-letter becomes "tert-but"; group 2 keeps the
		// preceding character.
		name = name.replaceAll("(([^a-z])t\\-but)|(^t\\-but)", "$2tert-but");
		name = name.replaceAll("iso-", "iso");
		name = name.replaceAll("O-acetyl", "acetyl");
		name = sulphaneToSulfane(name);
		return name;
	}
	
	private static String addCommasToCASName(String name) {
		// Only names with a "- ...ide" word at the end get a comma after the last "- " that
		// precedes an "ide"; when no such dash is found, the loop ends with -2 and nothing
		// changes.
		boolean endsWithSalt = name.matches(".*- [a-z]*ide");
		if (!endsWithSalt || !name.matches(".*- [a-z]*ide[^a-z]*.*"))
			return name;
		int dashIndex = -1;
		for (int ideIndex = 0; dashIndex == -1; dashIndex = name.substring(0, ideIndex).lastIndexOf("- ")) {
			ideIndex = name.indexOf("ide", ideIndex + 1);
			if (ideIndex < 0)
				dashIndex = -2;
		}

		if (dashIndex > 0) {
			name = name.substring(0, dashIndex + 1) + ","
					+ name.substring(dashIndex + 1);
		}

		return name;
	}
	
	private static final char ZERO_WITH_SPACE = '\u200b';

	/**
	 * CAS fragments are joined in reverse order, so "benzene, 1-methyl-" becomes
	 * "1-methylbenzene"; a fragment that scores -1 throws, and in data-mining mode a 0 score
	 * throws as well.
	 */
	private static String CASToIUPAC(String CASName, boolean dataMining)  
	{
		String fragments[] = CASName.split(", ");
		String name = "";
		int valid = 1;

		for (int i = 0; i < fragments.length; i++) {

			String fragment = fragments[i];

			if (fragment.length() == 0)
				continue;

			if (i > 0) {
				valid = Math.min(isFragmentValidCASLigand(fragment), valid);
				if (valid < 0)
					throw new NameImportException("Invalid CAS name.");
			}
			
			// A trailing dash after a closing parenthesis is dropped, unless the character before
			// that parenthesis is a capital letter.
			if (fragment.matches(".*[^A-Z]\\)\\-"))
				fragment = fragment.substring(0, fragment.length() - 1);
			
			// If the name so far ends in a letter, a separator is put in front of it: a space
			// before an ester, otherwise a zero-width space that keeps the words apart without
			// adding a visible gap.
			if (name != ""
					&& Character.isLetter(name.charAt(name.length() - 1))) {
				if (fragment.endsWith(" ester"))
					name = " " + name;
				else
					name = ZERO_WITH_SPACE + name;
			}

			// Salt parts must be written in their salt format, the simplest is
			// to prepend their names with a space.
			// The issue here is that while acetate ions are preceded by a
			// separator, plain anions don't
			// While the former also have the suffix "ate" (which is easy to
			// capture with a regex), the later
			// end with "ide".
			// But the last case could also be a substituent, and so it'd also
			// be incorrect to just blindly
			// wrap any string that ends with "ide" into an extra space. For
			// substituents there should
			// be no extra space.
			// The difference that can reliably indicate an anionic salt
			// component seems to be that they
			// never have any form of separator within their names.
			if (i == fragments.length - 1 && isSaltFragment(fragment)) {
				name += " " + fragment;// needs space!
			} else if (name.length() > 0
					&& (fragment.endsWith("ide") || fragment.endsWith("ate"))) {
				name = fragment + " " + name;
			} else
				name = fragment + name;

		}

		if (dataMining && valid < 1)
			throw new NameImportException("Invalid CAS name.");

		return name;
	}


	/** Returns true if the nameFragment is likely to be an anionic salt part:
	 * it ends with "ide", has no letter or closing bracket followed by "-",
	 * and contains neither "yl" nor a space.
	 */
	private static boolean isSaltFragment(String nameFragment) {
		return nameFragment.endsWith("ide") 
			&& !nameFragment.matches(".*[a-z\\)\\]\\}]-.*") 
			&& nameFragment.indexOf("yl") < 0 
			&& nameFragment.indexOf(" ") < 0;
	}

	private static String changeNormalFlagToOne(String IUPACName) 
	{
		IUPACName = replaceWord(IUPACName, "n-meth", "meth");
		IUPACName = replaceWord(IUPACName, "n-eth", "eth");
		IUPACName = replaceWord(IUPACName, "n-prop", "prop");
		IUPACName = replaceWord(IUPACName, "n-but", "but");
		IUPACName = replaceWord(IUPACName, "n-pent", "pent");
		IUPACName = replaceWord(IUPACName, "n-hex", "hex");
		IUPACName = replaceWord(IUPACName, "n-hept", "hept");
		IUPACName = replaceWord(IUPACName, "n-oct", "oct");
		IUPACName = replaceWord(IUPACName, "n-non", "non");
		IUPACName = replaceWord(IUPACName, "n-dec", "dec");
		IUPACName = replaceWord(IUPACName, "n-undec", "undec");
		IUPACName = replaceWord(IUPACName, "n-dodec", "dodec");
		IUPACName = replaceWord(IUPACName, "n-tridec", "tridec");
		IUPACName = replaceWord(IUPACName, "n-tetradec", "tetradec");
		IUPACName = replaceWord(IUPACName, "n-amyl", "amyl");
		
		return IUPACName;
	}
	
	/**
	 * Replaces only where the pattern starts a word, meaning no letter comes before it; scanning
	 * resumes at e+1, so a shorter replacement cannot be matched again at the same spot.
	 */
	private static String replaceWord(String str, String pattern, String replace) 
	{
	    int s = 0;
	    int e = 0;
	    while ((e = str.indexOf(pattern, s)) > -1) 
	    {
	    	if(e == 0 || !Character.isLetter(str.charAt(e-1)))
	    	{
		        str = str.substring(0, e) + replace + str.substring(e + pattern.length());
	    	}
	    	s = e+1;
	    }
	    
	    return str;
	}
	
	private static StringRewriter rewriter = getRewriter();
	
    private static StringRewriter getRewriter(){
		StringRewriter res = new StringRewriter();
		// white spaces
		res.replaceAll("[ \\t\\n\\x0B\\f\\r]+", " "); // duplicate spaces
		res.replaceAll("[ ]*-[ ]*", "-"); // spaces around dashes
		// bracketing
		res.replaceAll("\\( ", "(");
		res.replaceAll("\\[ ", "[");
		res.replaceAll("\\{ ", "{");
		res.replaceAll(" \\)", ")");
		res.replaceAll(" \\]", "]");
		res.replaceAll(" \\}", "}");
		// no space after commas following capitals or digits
		res.replaceAll("([A-Z]|[0-9]), ", "$1,");
		return res;
	}
	
	private static String removeWhiteSpaces(String IUPACName)
	{	
		IUPACName = IUPACName.trim();
		IUPACName = rewriter.rewrite(IUPACName);
		return IUPACName;
	}
	
	/**
	 * Scores a CAS fragment after the first: -1 for parent-hydride endings, 1 for known
	 * inverted-name endings, 0 otherwise.
	 */
	private static int isFragmentValidCASLigand(String str) 
	{
		if (str.endsWith("ane") || str.endsWith("ene") || str.endsWith("yne")) 
		{
			return -1;
		}

		else if (str.endsWith("-") || str.endsWith("ester")
				|| str.endsWith("acid") || str.endsWith("alcohol")
				|| str.endsWith("acetate") || str.endsWith("ether")
				|| str.endsWith("o"))
		{
			return 1;
		}
		return 0;
	}
	
	private static String checkBrackets(String name, char ob, char cb)
	{
		int open = name.lastIndexOf(ob);
		int close = name.lastIndexOf(cb);
		if (open > close)
			return name + cb;
		else 
			return name;
	}
	
	private static String separateNameFragmentsInCAS(String IUPACName)
	{
		IUPACName = IUPACName.replace(",[", ", [");
		IUPACName = IUPACName.replace(",(", ", (");
		IUPACName = IUPACName.replace(",{", ", {");
		return IUPACName;
	}
	
	private static String sulphaneToSulfane(String IUPACName)
	{
		IUPACName = IUPACName.replace("sulph", "sulf");
		return IUPACName;
	}
	
	private static String replaceTraditionalForms(String name) {
		//asymetric triazin
		name = name.replace("as-triazin", "1,2,4-triazin");
		name = name.replace("s-triazin", "1,3,5-triazin");
		//symetric triazol
		name = name.replace("s-triazol", "1,2,4-triazol");
		return name;
	}

	public static void main(String[] args) 
	{
		String input = args[0];
		System.out.println();
		System.out.println("Original name : " + input);
		System.out.println();
		System.out.println("Preparsed name: " + preParseName(input,false));
		System.out.println();
	}
}
