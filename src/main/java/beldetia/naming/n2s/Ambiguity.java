package beldetia.naming.n2s;

import java.util.ArrayList;
import java.util.List;

/**
 * Names which are ambiguous have multiple valid interpretations (for some reason).
 * This class allows users to specify if ambiguous names are allowed or not; and what 
 * kinds of ambiguity counts are acceptable.
 *
 */
public class Ambiguity
{
    String name;
    
    Ambiguity(String s)
    {
        name = s;
    }
    
    static class Settings
    {
        List<String> allowed = new ArrayList<String>();
        
        /**
         * 0 allows no ambiguity; any other value allows suspicious, stereochemistry and
         * defaultLocant, and values above 5 also allow missingLocant.
         */
        Settings(int ambiguous)
        {
            if (ambiguous == 0) return;
            allowed.add(suspicious.name);
            allowed.add(stereochemistry.name);
            allowed.add(defaultLocant.name);
            if (ambiguous > 5)
                allowed.add(missingLocant.name);
        }
            
    }
    
    /**
     * True when the current options permit this kind; permitting it also marks the current
     * conversion state as ambiguous.
     */
    public boolean allow()
    {
        boolean allow = N2S.getOptions().ambiguitySettings.allowed.contains(name);
        if (allow)
            N2S.getState().ambiguous = true;
        return allow;
    }
    
    /**
     * 1-nicotinoyl-1'-acetyl-4,4'-bipiperidine
     */
    public static final Ambiguity missingLocant = new Ambiguity("missing_locant");
    
    /**
     * 2,2-dimethyl-1,3-dihydroxypropane
     */
    public static final Ambiguity defaultLocant = new Ambiguity("default_locant");
    
    /**
     * All substituent stereochemistry is assumed to be trans
     */
    public static final Ambiguity stereochemistry = new Ambiguity("stereochemistry");
    
    /**
     * 2-butene
     */
    public static final Ambiguity suspicious = new Ambiguity("suspicious");
}
