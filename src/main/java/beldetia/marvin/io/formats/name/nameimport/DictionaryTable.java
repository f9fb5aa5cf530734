/*
 * Builds a name-to-value HashMap from bundled dictionary resources or user files whose
 * tab-separated lines hold a value, a name, optional flags and an optional enable column. Every
 * line goes through processLine, which filters and normalizes it, appends the flags and any
 * trailing-dot marker to the value, and passes it to putIntoDictionary. That method expands
 * '@'-separated key variants and stores each through put, which also tracks the longest key
 * length. onlyWhenNew keeps the first value stored for a key; otherwise later values replace
 * earlier ones, with a warning unless the line came from user data.
 */
package beldetia.marvin.io.formats.name.nameimport;

import beldetia.common.util.BasicEnvironment;
import beldetia.naming.n2s.Standardize;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

public class DictionaryTable extends HashMap<String, String> {

	private static final long serialVersionUID = 5594114316379419795L;

	/**
	 * Add a dictionary to this's contents.
	 * @param dict Name of the dictionary file without extension.
	 * @param onlyWhenNew If true, ignore dictionary items for names already present in the dictionary.
	 * If false, new items will override old ones with the same key. 
	 * @param allowExtraData If true, allow a third column which is not a flag set.
	 * This argument is ignored for user dictionaries; only for internal ones.
	 */
	public void addDictionary(String dict, boolean onlyWhenNew, boolean allowExtraData) {
		try {
			processDictionary(dict, onlyWhenNew, allowExtraData);
		} catch (IOException e) {
			// Any read error, including a dictionary that is not found, is rethrown as an
			// unchecked Failure.
			throw new NameImportException.Failure(e);
		}
	}


	public void addUserDictionaryFile(File f) {
		// A missing file is ignored; on a read error the message is printed and entries read
		// before it stay in the map.
		if (!f.exists()) {
			return;
		}

		try {
			// User entries replace existing ones, and because userData also serves as the override
			// flag, no duplicate warning is printed.
			this.processStream(new FileInputStream(f), true, false, false, true);
		} catch (IOException e) {
			System.err.println("Error reading dictionary file " + f + ": " + e);
		}
	}

	private void putIntoDictionary(String key, String val, boolean onlyWhenNew, boolean override) {
		// "a@b" stores "a" and "ab"; "benz@ene@yl" stores only "benzene" and "benzyl". A trailing
		// '@' produces no variant, since split drops trailing empty strings.
		String[] keyArray = key.split("@");

		if (keyArray.length == 1) {
			put(keyArray[0], val, onlyWhenNew, override);
		} else {
			if (keyArray.length == 2) {
				put(keyArray[0], val, onlyWhenNew, override);
			}

			for (int i = 1; i < keyArray.length; i++) {
				put(keyArray[0] + keyArray[i], val, onlyWhenNew, override);
			}
		}
	}

	private int longestKey = 0;

	public int getLongestKey() {
		return longestKey;
	}

	private void put(String key, String val, boolean onlyWhenNew, boolean override) {
		// The length counts even when onlyWhenNew then rejects the value.
		longestKey = Math.max(longestKey, key.length());
		// The inherited two-argument HashMap put replaces first; the old value is restored
		// afterwards when onlyWhenNew is set.
		String old = put(key, val);
		if (old != null) {
			if (onlyWhenNew) {
				put(key, old);
			} else {
				if (!override) System.err.println("\nDuplicate dictionary entries for '" + key + "':" + ("\n" + old) + ("\n" + val));
			}
		}
	}

	private void processDictionary(String dictionary, boolean onlyWhenNew, boolean allowExtraData) throws IOException {
		InputStream stream;

		// Tries .smi, .txt and .cxsmi in that order, then a .zip whose entries are all read.
		stream = this.getClass().getResourceAsStream(dictionary + ".smi");
		if (stream == null) {
			stream = this.getClass().getResourceAsStream(dictionary + ".txt");
		}
		if (stream == null) {
			stream = BasicEnvironment.getResourceAsStream(this.getClass(), dictionary + ".cxsmi");
		}

		if (stream != null) {
			processStream(stream, false, onlyWhenNew, allowExtraData, true);
		} else {
			stream = this.getClass().getResourceAsStream(dictionary + ".zip");
			if (stream != null) {
				ZipInputStream zipstream = new ZipInputStream(stream);
				try {
					while (zipstream.getNextEntry() != null) {
						// Entries are read with close=false so that the shared zip stream stays
						// open; it is closed once in the finally block.
						processStream(zipstream, false, onlyWhenNew, allowExtraData, false);
					}
				} finally {
					zipstream.close();
				}
			} else {
				throw new IOException("Dictionary file not found: " + dictionary);
			}
		}
	}

	private void processStream(InputStream stream, boolean userData, boolean onlyWhenNew, boolean allowExtraData, boolean close) throws IOException {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

			String input;

			while ((input = reader.readLine()) != null) {
				processLine(input, userData, onlyWhenNew, allowExtraData);
			}
		} finally {
			if (close) {
				stream.close();
			}
		}
	}

	/**
	 * Processes a line of the dictionary.
	 */
	private void processLine(String line, boolean userData, boolean onlyWhenNew, boolean allowExtraData) {
		// Blank lines and lines starting with "##" are skipped.
		if (line.equals("") || line.startsWith("##")) {

			return;
		}

		String[] data = line.split("\t");

		if (data[0].equals("")) {
			return;
		}

		if (data.length < 2) {
			System.err.println("Dictionary format error, line ignored: " + line);
			return;
		}
		
		// used for internally defined dictionaries
		if (!userData && data.length > 3 && data[3].equalsIgnoreCase("false")) {
			return;
		}

		String name = data[1];
		if (userData) {
			name = Standardize.get(name);
			// After standardization a trailing "ane" is cut off, so "methane" is stored as "meth".
			if (name.endsWith("ane")) {
				name = name.substring(0, name.length() - 3);
			}
		}
		
		String flags;
		if (data.length == 2) {
			flags = "";
		} else {
			flags = data[2];
			// Flags must start with '{'. Invalid flags are warned about and dropped for user
			// files; for internal files they fail unless allowExtraData is set, in which case they
			// are kept as given.
			if (!flags.startsWith("{")) {
				if (userData) {
					System.err.println("Invalid flags '" + flags + "' ignored on line: " + line);
					flags = "";
				} else {
					if (!allowExtraData) {
						throw new NameImportException.Failure("Invalid flags '" + flags + "' on line: " + line);
					}
				}
			}
		}

		// A trailing dot moves from the value to the end of the flags: value "CC." with flags
		// "{x}" becomes "CC{x}.".
		if (data[0].endsWith(".")) {
			data[0] = data[0].substring(0, data[0].length() - 1);
			flags = flags + ".";
		}

		putIntoDictionary(name, data[0] + flags, onlyWhenNew, userData);
	}
}
