package beldetia.marvin.io.formats.name.nameimport.lex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Implements a translation between a mapping and a list of keys from that map,
 * choosing the longest possible segments.
 * <p></p>
 * As soon as a string has a key in the map, it can be translated. While some strings,
 * such as "'" have keys, other strings made by combining them with other keys do not.
 * Using a greedy algorithm would solve the problem if this would not matter. However,
 * a single letter token might not have a solution after being lexed while a solution exists at all.
 * <p></p>
 * This is a very typical problem of lexing chemical names.
 * Failed positions are memoized to speed up the recursion.
 */
public class StringLexer<T> {
	
	private Map<String, T> dictionary;
	
	/** @param dictionary the keys that the text is split into
	 * 
	 */
	public StringLexer(Map<String, T> dictionary) {
		this(dictionary, Integer.MAX_VALUE);
	}
	
	/**
	 * @param dictionary
	 * @param longestKey The maximum number of characters that has to be tried.
	 */
	public StringLexer(Map<String, T> dictionary, int longestKey) {
		this.dictionary = dictionary;
		this.longestKey = longestKey;
	}
	
	/**
	 * longestKey limits the candidate length tried at each position; shortestKey keeps empty keys
	 * out.
	 */
	private final int shortestKey = 1;
	private final int longestKey;
	
	/** Signals lexing failure, such as when for a chemical name it encounters an unknown token.
	 * The best guess is the substring that precedes it. 
	 */
	public static class LexingFailure extends Exception {
		/** The substring that precedes an unknown token. 
		 * The longest one if multiple tokens are presented
		 */
		final String prefix;
		/** Consists of the rest of the string that could not be lexed.
		 * The shortest of the failing tokens if there are multiple.
		 */
		final String unknownToken;
		
		LexingFailure(String prefix, String unknownToken) {
			this.prefix = prefix;
			this.unknownToken = unknownToken;
		}
		
		/** {@inheritDoc} */
		@Override
		public String toString() {
			return "LexingFailure" 
				+ "(prefix='" + prefix + "', unknown token='"
				+ unknownToken + "')";  
		}
	}
	
	public List<String> lex(String text) 
		throws LexingFailure 
	{
		final ArrayList<String> values = new ArrayList<String>();
		try {
			// The fail array has text.length()+1 slots, so every consumed length from 0 to
			// text.length() has an entry.
			lexLongestBackwards(text, values, "", new boolean[text.length() + 1]);
			return values;
		}
		catch(LexingFailure e) {
			/* If there is no backwards solution, there is no forward either;
			 * the forward pass gives a failure with the prefix filled in. */
			final ArrayList<String> startingValues = new ArrayList<String>();
			// Only run to build a failure that carries a prefix; its LexingFailure takes the place
			// of the backward one.
			lexLongestForwards(e.unknownToken, startingValues, "", new boolean[text.length() + 1]);
			
			/* If this fails, it has already thrown an exception with more information
			 * that we can pass forward, not this one, which we would want to catch. 
			 * However, this is never in normal execution, so it will throw a RuntimeException below. */
			throw new RuntimeException("If there is no backwards solution, there is also no forwards solution");
		}
			
	}
	
	void lexLongestForwards(String text, ArrayList<String> to, String prefix, boolean[] fail)
			throws LexingFailure 
	{
		String bestUnknown = text;
		String bestPrefix = prefix;
		final int end = Math.min(text.length(), longestKey);
		for(int i = end; i >= shortestKey; --i) {
			// Longest candidate first; a position already known to fail is skipped without a
			// dictionary lookup.
			if(fail[prefix.length() + i]) {
				continue;
			}
			final String start = text.substring(0, i);
			final T value = dictionary.get(start);
			// "[PREFIX]" values never count as a forward match, so they are never reported as part
			// of the prefix.
			if(value == null || value.equals("[PREFIX]")) {
				continue;
			}
			final int pos = to.size();
			if(i < text.length()) {
				final String newPrefix = prefix + start;
				try {
					lexLongestForwards(text.substring(i), to, newPrefix, fail); // recursion
				}
				catch(LexingFailure e) {
					// Recording a failure at this consumed length stops any other split from
					// trying it again, which keeps the search polynomial.
					fail[newPrefix.length()] = true;
					if(e.prefix.length() > bestPrefix.length()) {
						bestUnknown = e.unknownToken;
						bestPrefix = e.prefix;
					}
					continue;
				}
			}
			// Tokens are inserted after the recursion finishes, so with pos captured earlier they
			// end up in text order.
			to.add(pos, start); // add to the beginning for a forward check
			return;
		}
		throw new LexingFailure(bestPrefix, bestUnknown);
	}
	
	void lexLongestBackwards(String text, ArrayList<String> to, String suffix, boolean[] fail)
			throws LexingFailure 
	{
		final int end = text.length();
		final int start = Math.max(0, end - longestKey);
		String shortestUnknown = text;
		// Scans from the longest suffix down, so the first complete split that is accepted uses
		// the longest last token.
		for(int i = start; i <= end - shortestKey; ++i) {
			if(fail[suffix.length() + (end - i)]) {
				continue;
			}
			final String candidate = text.substring(i, end);
			final T value = dictionary.get(candidate);
			if(value == null) {
				continue;
			}
			if(i > 0) {
				final String newSuffix = candidate + suffix;
				try {
					lexLongestBackwards(text.substring(0, i), to, newSuffix, fail); // recursion
				}
				catch(LexingFailure e) {
					fail[newSuffix.length()] = true;
					if(e.unknownToken.length() < shortestUnknown.length()) {
						shortestUnknown = e.unknownToken;
					}
					continue;
				}
			}
			// The deeper recursion has already added the earlier tokens, so appending keeps them
			// in text order.
			to.add(candidate);
			return;
		}
		throw new LexingFailure(null, shortestUnknown); 
	}
}
