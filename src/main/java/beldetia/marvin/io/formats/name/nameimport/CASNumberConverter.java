/*
 * Recognizes names shaped like CAS registry numbers and turns them into molecules by fetching a
 * SMILES string from an online structure resolver, with results kept in a file-backed cache that
 * is set up once when the class loads. convert checks the data-mining option, the number pattern
 * and whether the cache exists before asking the cache; on a miss, the cache's compute callback
 * calls getSmiles, and the returned text is parsed into a Molecule.
 */
package beldetia.marvin.io.formats.name.nameimport;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.formats.name.util.CachedMap;
import beldetia.naming.NameConverter;
import beldetia.naming.n2s.N2S;
import beldetia.struc.Molecule;
import beldetia.util.DotfileUtil;

import java.io.File;
import java.io.IOException;

/**
 * Converts CAS numbers to SMILES using an online structure resolver.
 * Caches results.
 */
public class CASNumberConverter implements NameConverter {
	/**
	 * Stays null when no cache file can be obtained, and then convert returns null for every name.
	 */
	private static CachedMap.CachedStringMap CAScache;
	static {
		File cacheFile = null;
		try {
			cacheFile = DotfileUtil.getDotFileWithEnsuredPath("naming/cas.cache");
		} catch (IOException e) {
			e.printStackTrace(System.err);
		}
		if (cacheFile == null) {
			CAScache = null;
		} else {
			CAScache = new CachedMap.CachedStringMap(cacheFile) {
				@Override
				public String compute(String casNumber) throws IOException {
					return getSmiles(casNumber);
				}
			};
		}
	}

	@Override
	public Molecule convert(String name) {
		if (N2S.getOptions().dataMining) {
			return null;
		}
		if (!isCASNumber(name)) {
			return null;
		}

		if (CAScache == null) {
			return null;
		}
		return getStructure(CAScache.get(name));
	}

	public static boolean isCASNumber(String name) {
		int len = name.length();
		if (len < 6) {
			return false;
		}
		// Scans from the end: the characters at len-5 and len-2 must be hyphens and every other
		// one a digit, so "50-00-0" passes and the shortest accepted form is like "1-23-4".
		for (int i = len; --i >= 0;) {
			char c = name.charAt(i);
			if (i == len - 2 || i == len - 5) {
				if (c != '-') {
					return false;
				}
			} else {
				if (c < '0' || c > '9') {
					return false;
				}
			}
		}
		return true;
	}

	static String getSmiles(String casNumber) throws IOException {
		String res = Util.readURL("http://cactus.nci.nih.gov/chemical/structure/" + casNumber + "/smiles");
		// A null response is passed on unchanged.
		if (res != null) {
			res = res.trim();
		}
		return res;
	}

	private static Molecule getStructure(String smiles) {
		try {
			return MolImporter.importMol(smiles, "smiles");
		} catch (MolFormatException e) {}
		return null;
	}

	@Override
	public boolean setPrefixMode(boolean prefixMode) {
		return true;
	}
}
