package beldetia.marvin.io.formats.name.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites a String using regular-expressions or literal string replacements
 */
public class StringRewriter {

	abstract static private class Rewriter {
		abstract String rewrite(String text);
	}

	static private class LiteralRewriter extends Rewriter {
		private Pattern pattern;
		private String replacement;

		LiteralRewriter(String literal, String replacement) {
			// Both the search text and the replacement are taken literally.
			pattern = Pattern.compile(literal, Pattern.LITERAL);
			this.replacement = Matcher.quoteReplacement(replacement);
		}

		@Override
		String rewrite(String text) {
			return pattern.matcher(text).replaceAll(replacement);
		}
	}

	static private class RegexRewriter extends Rewriter {
		private Pattern pattern;
		private String replacement;

		RegexRewriter(String regex, String replacement) {
			pattern = Pattern.compile(regex);
			this.replacement = replacement;
		}

		@Override
		String rewrite(String text) {
			return pattern.matcher(text).replaceAll(replacement);
		}
	}

	private ArrayList<Rewriter> rewriters = new ArrayList<Rewriter>();

	/**
	 * Rewrites input
	 * 
	 * @param input
	 *            Text to rewrite
	 * @return input, with all regular expressions replaced (by Pattern.matcher([regex]).replaceAll([replacement]))
	 */
	public String rewrite(String input) {
		String res = input;
		// Rewriters run in the order they were added, and each one works on the output of the one
		// before.
		for (Rewriter w : rewriters) {
			res = w.rewrite(res);
		}
		return res;
	}

	/**
	 * Adds regular-expression replacements
	 * 
	 * @param regex
	 * @param replacement
	 */
	public void replaceAll(String regex, String replacement) {
		rewriters.add(new RegexRewriter(regex, replacement));
	}

	/**
	 * Replaces all literal occurrences of literal with replacement
	 * 
	 * @param literal
	 * @param replacement
	 */
	public void replaceLiteral(String literal, String replacement) {
		rewriters.add(new LiteralRewriter(literal, replacement));
	}
}
