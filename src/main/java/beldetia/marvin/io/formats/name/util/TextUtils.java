package beldetia.marvin.io.formats.name.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class TextUtils {

	/**
	 * Splits line on every occurrence of separator
	 *
	 * @param line
	 * @param separator
	 * @return strings between the separators. Empty parts, also trailing ones, are kept
	 *         (contrary to String.split())
	 */
	public static String[] split(String line, char separator) {
		if (line == null) {
			return null;
		}

		ArrayList<String> res = new ArrayList<String>();
		int cur = 0;
		int end = line.length();
		// A separator at the very end yields a trailing empty part. For example, "a,,b," split on
		// ',' gives ["a","","b",""], and an empty line gives [""].
		while (true) {
			int start = cur;
			while (cur < end && line.charAt(cur) != separator) {
				cur++;
			}
			String part = line.substring(start, cur);
			res.add(part);

			if (cur == end) {
				break;
			} else {
				cur++;
			}
		}

		return res.toArray(new String[res.size()]);
	}

	/**
	 * Splits line on the first occurrence of separator
	 *
	 * @param line
	 * @param separator
	 * @return the parts of line before and after the first separator. Other occurrences of the separator
	 *         are ignored contrary to String.split()
	 */
	public static String[] splitFirst(String line, char separator) {
		if (line == null) {
			return null;
		}

		int sep = line.indexOf(separator);
		if (sep == -1) {
			// With no separator the result has one element, so callers must check the length
			// before reading index 1.
			return new String[] { line };
		} else {
			String[] res = new String[2];
			res[0] = line.substring(0, sep);
			res[1] = line.substring(sep + 1);
			return res;
		}
	}

	/**
	 * Splits a String on blanks ( ), tabs and newlines.
	 *
	 * @param line
	 * @return The array of word-fragments in the line
	 */
	public static String[] splitWhitespaceSeparated(String line) {
		List<String> res = new ArrayList<String>();
		// The default StringTokenizer delimiters also include carriage return and form feed. A
		// null line throws, unlike the split methods, which return null.
		StringTokenizer st = new StringTokenizer(line);
		while (st.hasMoreElements()) {
			res.add(st.nextToken());
		}
		return res.toArray(new String[res.size()]);
	}

	/**
	 * Removes suffix from text if text ends with suffix or else return text as is
	 *
	 * @param text
	 * @param suffix
	 * @return
	 */
	public static String removeSuffix(String text, String suffix) {
		if (text.endsWith(suffix)) {
			return text.substring(0, text.length() - suffix.length());
		} else {
			return text;
		}
	}

	/**
	 * Returns the substring of string until from occurs
	 *
	 * @param string
	 * @param from
	 * @return
	 */
	public static String removeStartingFrom(String string, String from) {
		int start = string.indexOf(from);
		if (start == -1) {
			return string;
		} else {
			return string.substring(0, start);
		}
	}

}
