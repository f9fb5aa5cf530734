/*
 * Looks up structures by name in tab-separated SMILES/name tables. One table is the traditional
 * dictionary, bundled as a class resource. The other is a user file, taken from the userDictPath
 * option or the dot-file default. Each instance loads its name map lazily on its first lookup, and
 * loads a separate prefix map (keys cut at the last space) only when prefix mode needs it. convert
 * looks up the exact name and then its LanguageRewriter form, parses the SMILES, applies the
 * element-conversion policy, and marks N2S state as custom or common. Static fields hold the
 * traditional dictionary, the latest user dictionary and a reverse SMILES-to-names index.
 */
package beldetia.naming.n2s;

import beldetia.formats.MolFormatException;
import beldetia.marvin.io.formats.name.util.NamingDataLoader;
import beldetia.marvin.io.formats.name.util.TextUtils;
import beldetia.naming.NameConverter;
import beldetia.naming.NameFormatException;
import beldetia.naming.NamePrefixException;
import beldetia.struc.Molecule;
import beldetia.util.DotfileUtil;
import beldetia.util.IO;
import beldetia.util.LoggingUtil;
import beldetia.util.MultiMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Name to structure dictionary files. 
 * Various common name and structure pairs are read in on first use.
 * 
 *
 */
public class Dictionary implements NameConverter
{
    static final String TRADITIONAL_PATH = "/beldetia/naming/n2s/table1.dat";
    /**
     * Set by the static block further down. It is null when the user directory cannot be accessed.
     */
    static String USER_PATH;
    
    enum Type { TRADITIONAL, USER }
    
    /**
     * Null until the first getDict call. reloadDict clears only this map, not prefixDict.
     */
    private HashMap<String,String> _dict = null;
    /**
     * The keys are the part of each name before its last space. This map is loaded separately, on
     * the first prefix lookup.
     */
    private HashMap<String,String> prefixDict = null;

    private boolean prefixMode = false;
    private static Dictionary userDictCache = null;
    private static Dictionary traditionalDict = null;
    private Type type;
    private final String path;
    
    @Override
    public String toString() 
    {
    	return "Dictionary(" + path + ")";
    }
    
    Dictionary(String path, Type type)
    {
        this.path = path;
        this.type = type;
    }

    public static Dictionary getTraditionalDict()
    {
        if (traditionalDict == null)
        {
        	traditionalDict = new Dictionary(TRADITIONAL_PATH, Type.TRADITIONAL);
        }
        return traditionalDict;
    }
    
    public static Dictionary getUserDict()
    {
        return getUserDict(N2S.getOptions().userDictPath);
    }
    
    static synchronized Dictionary getUserDict(String path)
    {
        if (path == null) path = USER_PATH;
        // A new Dictionary is built whenever the given path is not the same String object as the
        // cached one's path. A repeated equal path normally reuses the cached instance.
        if (userDictCache == null || path != userDictCache.path) 
        	userDictCache = new Dictionary(path, Type.USER);
        return userDictCache;
    }
    
    public void reloadDict()
    {
        // The next getDict call reads the file again.
        _dict = null;
    }
    
    /**
     * Use dictionary contents only for information query - do not change it.
     */
    public static HashMap<String,String> getTraditionalDictionary()
    {
        N2S.checkLicense(null);
        return getTraditionalDict().getDict();
    }
    
    /**
     * Use dictionary contents only for information query - do not change it.
     */
    public static Set<String> getTraditionalNames()
    {
        N2S.checkLicense(null);
        return getTraditionalDict().getDict().keySet();
    }

    HashMap<String,String> getDict()
    {
        // A missing file yields an empty map. An IOException while reading leaves _dict null, so
        // this can return null, and the next call tries again.
        if (_dict == null) loadDictionary(false);
        return _dict;
    }

    @Override
    public boolean setPrefixMode(boolean b) 
    {
        prefixMode = b;
        return true;
    }

    @Override
    public Molecule convert(String name) throws NameFormatException 
    {
        Options options = N2S.getOptions();
    	if (!options.common) return null;
        Molecule res = find(name);
        if (res != null)
        {
        	// A single atom with zero valence is a bare element. When this dictionary must not
        	// convert elements, reportNonConversion throws FilteredCase instead of returning it.
        	if (!shouldConvertElements(options) && res.getAtomCount() == 1 && res.getAtom(0).getValence() == 0)
        	{
        	    ElementConverter.reportNonConversion(name);
        	}
        	// Records in the N2S state whether the match came from the user table or the
        	// traditional one.
        	if (type == Type.USER)
        	    N2S.getState().custom = true;
        	else
        	    N2S.getState().common = true;
        	return res;
        }
        // Prefix matching is tried only after a full-name miss.
        if (prefixMode) 
        {
            String prefix = findPrefix(name);
            if (prefix != null) 
            {
                throw new NamePrefixException(prefix);
            }
        }
        return null;
    }

    private boolean shouldConvertElements(Options options) 
    {
		// Off and On apply to every dictionary. Under the default setting, only user dictionaries
		// convert element names.
		switch (options.convertElements)
		{
		case Off : return false;
		case On : return true;
		default : return type == Type.USER;
			
		}
	}

	private String getStructure(String name)
    {
        return getDict().get(name);
    }
    
    private Molecule find(String name)
    {
        String smiles = getStructure(name);
        if (smiles == null)
        {
            // The second try uses the LanguageRewriter form of the name, trimmed.
            smiles = getStructure(LanguageRewriter.rewrite(name).trim());
        }
        if (smiles == null) return null;
        try 
        {
            return Util.parseSmilesOrAny(smiles);
        }
        catch (MolFormatException e)
        {
            // Failure must be unchecked, because find declares no exceptions. A bad stored SMILES
            // therefore escapes convert without being declared.
            throw new NameImportException.Failure(e);
        }
    }

    public static boolean isTraditionalName(String name)
    {
        // The name is standardized before lookup, but traditional keys are stored as read. A match
        // needs the stored key to already be in standardized form.
        return getTraditionalDict().containsStandardizedName(Standardize.get(name));        
    }
    
    public boolean containsStandardizedName(String name)
    {
        return (getStructure(name) != null);
    }
    
    private String findPrefix(String name)
    {
        // The input's prefix is its text before the last space. Input with no space is looked up
        // whole: if "acetic acid" is stored, both "acetic" and "acetic foo" find the prefix key
        // "acetic".
        String namePrefix = getPrefix(name);
        if(namePrefix == null) 
        {
            namePrefix = name;
        }
        if (prefixDict == null) loadDictionary(true);
        if (prefixDict.get(namePrefix) != null)
        {
            return namePrefix;
        }
        return null;
    }
    
    private void loadDictionary(boolean prefix)
    {
        // The map is filled locally and only published after a full read, so an exception never
        // leaves a half-loaded map behind.
        HashMap<String,String> newDict = new HashMap<String, String>(40000);
        try
        {
            loadDictionary(newDict, prefix);
            if(prefix) 
            {
                prefixDict = newDict;
            }
            else
            {
                _dict = newDict;
            }
        }
        catch (IOException e)
        {
            System.err.println("Error while loading import dictionary:");
            e.printStackTrace(System.err);
        }
    }
    
    void loadDictionary(HashMap<String,String> targetDict, boolean prefix) throws IOException 
    {
        BufferedReader reader = createReader();
        if (reader == null) return;
        
        // Lines of ".dat" files, which include TRADITIONAL_PATH, go through NamingDataLoader.read
        // before parsing. Other files are parsed as plain text.
        boolean decrypt = path.endsWith(".dat");
        
        try
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                if (decrypt) line = NamingDataLoader.read(line);
                loadDictionaryEntry(targetDict, line, prefix);
            }
        }
        finally
        {
            reader.close();            
        }
    }

    private BufferedReader createReader() throws IOException
    {
        BufferedReader reader = null; 
        InputStream dictData; 
        switch(type)
        {
        case TRADITIONAL:
        	dictData = Dictionary.class.getResourceAsStream(path);
            if (dictData == null) 
            {
                // With no resource the reader stays null, and the traditional dictionary loads as
                // empty.
                System.err.println("Warning: import dictionary file not found");
                break;
            }
            try
            {
                reader = new BufferedReader(new InputStreamReader(dictData, "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                return null;
            }
            break;
        case USER:
            try
            {
                dictData = new FileInputStream(path);
            }
            catch (FileNotFoundException e)
            {
                // Only an explicitly configured path gets a warning. A missing default file is
                // silent.
                if (!path.equals(USER_PATH)) logger.warning("Custom dictionary not found: " + path);
                return null;
            }
            catch (SecurityException se)
            {
                // That's OK, will be traditional only.
                return null;
            }
            if (dictData != null)
            {
                reader = new BufferedReader(IO.readerDetectingBOM(dictData));
            }
            break;
        }
        return reader;
    }
    
    static String getPrefix(String name)
    {
        // "sodium chloride solution" gives "sodium chloride". A name without a space gives null.
        int space = name.lastIndexOf(' ');

        if (space == -1) return null;
        return name.substring(0,space);
    }
    
    /**
     * Instance state that a "#SMILES" header line changes while loading. The change stays in
     * effect for later lines and later loads, and the value starts at 1.
     */
    private int namePropertyIndex = 1;
    
    static 
    {
        File df = null;
        try 
        {
            df = DotfileUtil.getDotFile("/custom_names.smi");
        } 
        catch (SecurityException sex)
        {
            System.err.println("Cannot access user dir");            
        }
        if(df != null)
        {
            USER_PATH  = df.getAbsolutePath();
        }
        else
        {
            USER_PATH = null;
        }
    }
    
    void loadDictionaryEntry(HashMap<String,String> targetDict, String line, boolean prefix) throws IOException
    {
        if (line.startsWith("#SMILES"))
        {
            // A header line sets the name column for the lines after it and is not an entry
            // itself.
            namePropertyIndex = getNamePropertyIndex(line);
            return;
        }        
        // Column 0 is the SMILES. The name column holds ';'-separated synonyms, each stored with
        // the same SMILES, so "CCO\tethanol;ethyl alcohol" adds two keys.
        String[] fields = TextUtils.split(line, '\t');
        // Lines without a name column are skipped.
        if (fields.length <= namePropertyIndex) return;
        String smiles = fields[0];
        String[] names = TextUtils.split(fields[namePropertyIndex], ';');
        for (int i = names.length; --i >= 0; )
        {
            loadEntry(names[i], smiles, prefix, targetDict);
        }
    }

    void loadEntry(String name, String smiles, boolean prefix, HashMap<String, String> targetDict)
    {
    	if(type == Type.USER)
        {
            // User names are standardized so that they match standardized input.
            name = Standardize.get(name);
        }
        if(prefix)
        {
            // In prefix mode, each name is stored under its prefix, and names without a space are
            // dropped.
            name = getPrefix(name);
            if (name == null) return;
        }
        
        String old = targetDict.put(name, smiles);
        // When two entries share a name, the shorter SMILES is kept, and on equal length the later
        // one is kept. An old "CCO" survives a new "OCC.O".
        if (old != null && old.length() < smiles.length()) //put back the shorter one
        {
            targetDict.put(name, old);
        }
    }

    private static MultiMap<String, String> smilesToNames;
    
    private static int getNamePropertyIndex(String line)
    {
        // Returns the index of the "NAME" column in the header. "#SMILES\tID\tNAME" gives 2, and a
        // header without "NAME" gives 1.
        if (!line.startsWith("#SMILES"))
        {
            return 1;
        }
        String[] fields = TextUtils.split(line, '\t');
        for (int i = 0; i < fields.length; i++)
        {
            if (fields[i].equals("NAME"))
            {
                return i;
            }
        }
        return 1;
    }

    private static Logger logger = LoggingUtil.getLogger(Dictionary.class);


    /**
     * The index is built once from the traditional dictionary and is not rebuilt after reloadDict.
     */
    private static MultiMap<String, String> getSmilesToNames() 
    {
        if (smilesToNames == null)
        {
            smilesToNames = new MultiMap<String, String>();
            Dictionary n2s = Dictionary.getTraditionalDict();
            for (Map.Entry<String, String> e : n2s.getDict().entrySet()) 
            {
                String name = e.getKey();
                String smiles = e.getValue();
                smilesToNames.put(smiles, name);
            }
        }
        return smilesToNames;
    }

    public List<String> smilesToNames(String smiles) 
    {
        // This is an instance method, but it always searches the traditional index by exact SMILES
        // string. It returns whatever MultiMap.get gives when there is no match.
        return getSmilesToNames().get(smiles);
    }
}
