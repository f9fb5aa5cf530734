/*
 * Maps chemical names to structures read from line-based, tab-separated dictionaries, either a
 * bundled resource (TRADITIONAL) or a user file (USER), each kept as a lazily created static
 * instance. The name map and a separate prefix map are each built on first use by loadDictionary,
 * which reads lines through createReader, decodes them with NamingDataLoader.read when the path
 * ends in ".dat", and hands each line to loadDictionaryEntry. convert looks the name up, and when
 * nothing is found in prefix mode it checks the name's leading part against the prefix map,
 * signalling a match by throwing NamePrefixException. Stored values are SMILES or MRV text, parsed
 * only when looked up.
 */
package beldetia.marvin.io.formats.name.nameimport;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.formats.name.util.NamingDataLoader;
import beldetia.marvin.io.formats.name.util.TextUtils;
import beldetia.naming.NameConverter;
import beldetia.naming.NamePrefixException;
import beldetia.naming.n2s.Standardize;
import beldetia.struc.Molecule;
import beldetia.util.DotfileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Dictionary implements NameConverter {

	static final String TRADITIONAL_PATH = "/beldetia/marvin/io/formats/name/nameimport/table1.dat";
	/**
	 * Set by the static block below from the user dot-file location; null when the user directory
	 * cannot be accessed.
	 */
	static String USER_PATH;
	
	/**
	 * Null until getDict first loads it; reloadDict clears only this map, and prefixDict keeps its
	 * contents.
	 */
	private HashMap<String, String> _dict = null;
	private HashMap<String, String> prefixDict = null;
	private boolean prefixMode = false;

	private static Dictionary userDict = null;
	private static Dictionary traditionalDict = null;
	private Type type;
	private final String path;

	enum Type {
		TRADITIONAL, USER
	}

	@Override
	public String toString() {
		return "Dictionary(" + path + ")";
	}

	Dictionary(String path, Type type) {
		this.path = path;
		this.type = type;
	}

	
	public static Dictionary getTraditionalDict() {
		if (traditionalDict == null) {
			traditionalDict =  new Dictionary(TRADITIONAL_PATH, Type.TRADITIONAL);
		}
		return traditionalDict;
	}

	public static Dictionary getUserDict() {
		return getUserDict(USER_PATH);
	}
	
	public static Dictionary getUserDict(String path) {
		// A fresh instance with empty maps replaces the cached one when the given path is not the
		// same String object as the cached instance's path.
		if (userDict == null || path != userDict.path) {
			userDict =  new Dictionary(path, Type.USER);
		}
		return userDict;
	}

	public void reloadDict() {
		_dict = null;
	}

	HashMap<String, String> getDict() {
		if (_dict == null) {
			loadDictionary(false);
		}
		return _dict;
	}

	@Override
	public boolean setPrefixMode(boolean prefixMode) {
		this.prefixMode = prefixMode;
		return true;
	}

	@Override
	public Molecule convert(String name) throws NamePrefixException {
		Molecule res = find(name);
		if (res != null) {
			return res;
		}
		// Prefix lookup happens only after the full name has missed.
		if (prefixMode) {
			String prefix = findPrefix(name);
			if (prefix != null) {
				throw new NamePrefixException(prefix);
			}
		}
		return null;
	}

	public static Molecule parseSmilesOrMrv(String structure) throws MolFormatException {
		// Text starting with '<' is read as MRV with format detection; anything else as CXSMILES.
		// An empty string makes charAt throw.
		if (structure.charAt(0) == '<') {
			return MolImporter.importMol(structure);
		}
		return MolImporter.importMol(structure, "cxsmiles");
	}

	public Molecule find(String name) {
		String smiles = getDict().get(name);
		if (smiles == null) {
			return null;
		}
		try {
			return parseSmilesOrMrv(smiles);
		} catch (MolFormatException e) {
			// A stored entry that cannot be parsed is reported as an unchecked Failure, while an
			// unknown name just returns null.
			throw new NameImportException.Failure(e);
		}
	}
	
	public static boolean isTraditionalName(String name) {
		// The name is standardized before lookup, but traditional entries are stored as read,
		// without standardization.
		return getTraditionalDict().find(Standardize.get(name)) != null;
	}
	
	private String findPrefix(String name) {
		String namePrefix = getPrefix(name);
		// A name without a space is itself used as the prefix: "acetic acid" checks "acetic",
		// "ethanol" checks "ethanol".
		if (namePrefix == null) {
			namePrefix = name;
		}
		if (prefixDict == null) {
			loadDictionary(true);
		}
		if (prefixDict.get(namePrefix) != null) {
			return namePrefix;
		}
		return null;
	}

	private void loadDictionary(boolean prefix) {
		// On IOException the field stays null, so a later access tries to load again.
		HashMap<String, String> newDict = new HashMap<String, String>(40000);
		try {
			loadDictionary(newDict, prefix);
			if (prefix) {
				prefixDict = newDict;
			} else {
				_dict = newDict;
			}
		} catch (IOException e) {
			System.err.println("Error while loading import dictionary:");
			e.printStackTrace(System.err);
		}
	}

	void loadDictionary(HashMap<String, String> targetDict, boolean prefix) throws IOException {
		BufferedReader reader = createReader();
		// A missing resource or user file leaves the target map empty, without an error.
		if (reader == null) {
			return;
		}
		String line;
		boolean decrypt = this.path.endsWith(".dat");
		try {
			while ((line = reader.readLine()) != null) {
				if (decrypt) {
					line = NamingDataLoader.read(line);
				}
				loadDictionaryEntry(targetDict, line, prefix);
			}
		} finally {
			reader.close();
		}
	}

	private BufferedReader createReader() {
		InputStream dictData;
		BufferedReader reader = null;
		switch (type) {
		case TRADITIONAL:
			dictData = Dictionary.class.getResourceAsStream(path);
			if (dictData == null) {
				System.err.println("Warning: import dictionary file not found");
			} else {
				try {
					// Bundled data is read as UTF-8; user files are read with the platform default
					// charset.
					reader = new BufferedReader(new InputStreamReader(dictData, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					return null;
				}
			}
			break;
		case USER:
			try {
				dictData = new FileInputStream(path);
			} catch (FileNotFoundException e) {
				return null;
			} catch (SecurityException e) {
				return null;
			}
			if (dictData != null) {
				reader = new BufferedReader(new InputStreamReader(dictData));
			}
			break;
		}
		return reader;
	}

	static String getPrefix(String name) {
		// Everything before the last space, e.g. "sodium chloride" gives "sodium"; null when there
		// is no space.
		int space = name.lastIndexOf(' ');
		if (space == -1) {
			return null;
		}
		return name.substring(0, space);
	}

	
	/**
	 * Column holding the names, set from the "#SMILES" header; it persists on the instance across
	 * later loads.
	 */
	private int namePropertyIndex = 1;

	static {
		// The user dictionary path is the "custom_names.smi" dot file.
		File df = null;
		try {
			df = DotfileUtil.getDotFile("/custom_names.smi");
		} catch (SecurityException sex) {
			System.err.println("Cannot access user dir");
		}
		if (df != null) {
			USER_PATH = df.getAbsolutePath();
		} else {
			USER_PATH = null;
		}
	}
	
	void loadDictionaryEntry(HashMap<String, String> targetDict, String line, boolean prefix) throws IOException {
		if (line.startsWith("#SMILES")) {
			// The header line names the columns; it is no entry.
			namePropertyIndex = getNamePropertyIndex(line);
			return;
		}
		String[] fields = TextUtils.split(line, '\t');
		// Lines without a name column are skipped.
		if (fields.length <= namePropertyIndex) {
			return;
		}
		String smiles = fields[0];
		// Several names separated by ';' all map to the same structure.
		String[] names = TextUtils.split(fields[namePropertyIndex], ';');
		for (int i = names.length; --i >= 0;) {
			loadEntry(names[i], smiles, prefix, targetDict);
		}
	}

	void loadEntry(String name, String smiles, boolean prefix, HashMap<String, String> targetDict) {
		if (this.type == Type.USER) {
			// User names are standardized so that they match input that has been standardized the
			// same way.
			name = Standardize.get(name);
		}
		if (prefix) {
			name = getPrefix(name);
			// Names without a space add nothing to the prefix map.
			if (name == null) {
				return;
			}
		}
		// For duplicate names the shorter text wins and equal lengths keep the newer one; e.g. old
		// "CCO" against new "C(C)O" restores "CCO".
		String old = targetDict.put(name, smiles);
		if (old != null) {
			if (old.length() < smiles.length()) {
				targetDict.put(name, old);
			}
		}
	}

	/**
	 * Returns the index of the field exactly equal to "NAME"; for "#SMILES\tID\tNAME" that is 2,
	 * otherwise the default 1.
	 */
	private static int getNamePropertyIndex(String line) {
		if (line.startsWith("#SMILES")) {
			String[] fields = TextUtils.split(line, '\t');
			for (int i = 0; i < fields.length; i++ ) {
				if (fields[i].equals("NAME")) {
					return i;
				}
			}
		}
		return 1;
	}

	public Set<Map.Entry<String, String>> getEntries() {
		return getDict().entrySet();
	}
}
