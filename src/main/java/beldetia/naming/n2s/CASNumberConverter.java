/*
 * Turns CAS registry numbers into molecules by fetching a SMILES string from online resolvers,
 * with results kept in a file-backed cache. The static block creates that cache when the class
 * loads. Its compute hook calls getSmiles, which tries the NCI CACTUS resolver and falls back to
 * PubChem (through the NCBI E-utilities) when CACTUS throws an IOException. convert honours the
 * casNumbers option. convertCasNumber checks the number's pattern, reads the cache, parses the
 * SMILES and tags the molecule with type "CAS#". If no cache file could be obtained, CAScache
 * stays null and every lookup returns null.
 */
package beldetia.naming.n2s;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.formats.name.util.CachedMap;
import beldetia.naming.NameConverter;
import beldetia.naming.NameFormatException;
import beldetia.struc.Molecule;
import beldetia.util.DotfileUtil;
import beldetia.util.LoggingUtil;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CASNumberConverter implements NameConverter 
{
    private static CachedMap.CachedStringMap CAScache;
    
    static
    {
        File cacheFile = null;
        try
        {
            // If this fails, the stack trace is printed and CAScache is left null, which turns CAS
            // conversion off.
            cacheFile = DotfileUtil.getDotFileWithEnsuredPath("naming/cas.cache");
        }
        catch (IOException e)
        {
            e.printStackTrace(System.err);
        }
        if (cacheFile == null)
        {
            CAScache = null;
        }
        else
        {
            // compute supplies the SMILES for a CAS number through the online lookups.
            CAScache = new CachedMap.CachedStringMap(cacheFile)
            {
                @Override
                public String compute(String casNumber) throws IOException 
                {
                    return CASNumberConverter.getSmiles(casNumber);
                }
            };
        }
    }

    @Override
    public Molecule convert(String name) throws NameFormatException 
    {
    	if (!N2S.getOptions().casNumbers) return null;
        return convertCasNumber(name);
    }
    

    public static Molecule convertCasNumber(String name) throws NameFormatException 
    {
        // Names that do not have the CAS shape return null rather than throwing.
        if (!isCASNumber(name)) return null;
        Molecule res = convert0(name);
        if (res != null)
        {
            res.properties().setString("type", "CAS#");
        }
        return res;
    }

    private static Molecule convert0(String name) throws NameFormatException 
    {
        if (CAScache == null) return null;
        Molecule res = getStructure(CAScache.get(name));
        if (res != null) return res;
        // The number is well formed, but the cached value does not import as a molecule. That case
        // is reported as a FilteredCase error instead of a silent null.
        throw new NameFormatException.FilteredCase("This CAS registry number cannot be converted: " + name);
    }

    
    /**
     * Accepts only digits, with hyphens exactly at index len-5 and len-2. "50-00-0" (length 7) has
     * its hyphens at 2 and 5 and passes. Anything shorter than 6 characters, such as "1-2-1", is
     * rejected.
     */
    public static boolean isCASNumber(String name)
    {
        int len = name.length();
        if (len < 6) return false; //1-2-1 at least
        int i = len;
        while (--i >= 0)
        {
            char c = name.charAt(i); 
            if (i == len-2 || i == len-5)
            {
                if (c != '-') return false;
            }
            else
            {
                if (c < '0' || c > '9') return false;
            }
        }
        return true;
    }
    
    static String getSmiles(String casNumber) throws IOException
    {
        // Any IOException from CACTUS, including an unknown number, moves on to PubChem. A failure
        // there propagates to the caller.
        try {
            return getCactusSmiles(casNumber);
        } catch (IOException e) {
            return getPubchemSmiles(casNumber);
        }
    }
    
    static String getCactusSmiles(String casNumber) throws IOException
    {
        String res = readURL(resolver("http://cactus.nci.nih.gov") + "/chemical/structure/" + casNumber + "/smiles");
        // Trimming keeps surrounding whitespace out of the SMILES parser.
        if (res != null) res = res.trim();
        return res;
    }
    
    static String getPubchemSmiles(String casNumber) throws IOException
    {
        String search = readURL(resolver("http://www.ncbi.nlm.nih.gov") + "/entrez/eutils/esearch.fcgi?db=pccompound&retmax=1&term=" + casNumber);
        String id = getElement(search, "<Id>");
        // An unknown number is turned into an IOException, so it fails the same way a network
        // error does.
        if (id == null || search.contains("PhraseNotFound"))
        {
            throw new IOException("Pubchem does not know CAS number " + casNumber);
        }
        String compound = readURL(resolver("http://eutils.ncbi.nlm.nih.gov") + "/entrez/eutils/esummary.fcgi?db=pccompound&retmode=XML&id=" + id);
        // Returns null when the summary has no canonical SMILES item.
        String smiles = getElement(compound, "<Item Name=\"CanonicalSmiles\" Type=\"String\">");
        return smiles;
    }

    /** The resolvers' base address: the system property beldetia.casResolver, or the host. */
    private static String resolver(String host)
    {
        return System.getProperty("beldetia.casResolver", host);
    }

    private static String readURL(String url) throws IOException
    {
        try
        {
            return UtilLegacy.readURL(url);
        }
        catch (IOException e)
        {
            // The exception is logged at FINER and rethrown, so the caller's fallback still runs.
            log.log(Level.FINER, "Exception while accessing " + url, e);
            throw e;
        }
    }
    
    private static String getElement(String xml, String tag)
    {
        // Returns the text between the tag and the next '<'. With the tag "<Id>", the input
        // "<Id>123</Id>" gives "123". A missing tag or a missing following '<' gives null.
        int start = xml.indexOf(tag);
        if (start < 0) return null;
        start += tag.length();
        int end = xml.indexOf('<', start);
        if (end < 0) return null;
        return xml.substring(start, end);
    }
    
    private static Molecule getStructure(String smiles)
    {
        try 
        {
            return MolImporter.importMol(smiles, "smiles");
        }
        catch (MolFormatException e)
        {
            // A parse failure becomes null, and convert0 then reports it as FilteredCase.
            return null;
        }
    }

    @Override
    public boolean setPrefixMode(boolean b) 
    {
        // Prefix mode has no effect here; the method always returns true.
        return true;
    }

    private static final Logger log = LoggingUtil.getLogger(CASNumberConverter.class);
    
}
