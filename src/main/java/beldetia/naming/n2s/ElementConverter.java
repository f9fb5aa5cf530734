/*
 * Converts an element name, optionally followed by " atom", into a one-atom molecule whose valence
 * property is 0 and whose type is "element". Names are matched case-insensitively against a map
 * built once from PeriodicSystem names plus a few synonyms. Unless convertElements is On, a
 * recognized element throws FilteredCase instead of being returned.
 */
package beldetia.naming.n2s;

import beldetia.marvin.io.formats.name.util.TextUtils;
import beldetia.naming.NameConverter;
import beldetia.naming.NameFormatException;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;

import java.util.HashMap;
import java.util.Map;

class ElementConverter implements NameConverter
{
    @Override
    public Molecule convert(String name) throws NameFormatException
    {
        // "iron atom" is looked up as "iron".
        name = TextUtils.removeSuffix(name, " atom");
        Integer atno = fromName(name);
        if (atno == null) return null;
        // Both Off and the default setting refuse to convert.
        if (N2S.getOptions().convertElements != Options.OnOffDefault.On)
            reportNonConversion(name);
        
        Molecule m = Util.newMolecule();
        MolAtom a = new MolAtom(atno);
        a.setValenceProp(0);
        m.add(a);
        m.properties().setString("type", "element");
        return m;
        
    }

    static void reportNonConversion(String name) throws NameFormatException.FilteredCase
    {
        throw new NameFormatException.FilteredCase("Element '" + name + "' not converted as required by configuration");
    }
    
    @Override
    public boolean setPrefixMode(boolean prefixMode)
    {
        return true; 
    }
    
    private static class NameToAtno
    {
        public static final Map<String,Integer> map = new HashMap<String,Integer>(200);
        
        static
        {
            // Every element name is stored in lower case, from the highest atomic number down to
            // 1.
            for (int z = PeriodicSystem.getElementCount(); z > 0; z--)
                map.put(PeriodicSystem.getName(z).toLowerCase(), z);
            synonym("aluminum", "aluminium");
            synonym("sulphur", "sulfur");
            synonym("danium", "hafnium");
            synonym("celtium", "hafnium");
        }
        
        private static void synonym(String synonym, String canonical)
        {
            // Synonyms copy the number already stored for the canonical name, so they must be
            // added after the loop. A canonical name that is not in the map gives a null value.
            map.put(synonym, map.get(canonical));
        }
    }

    public static Integer fromName(String elementName)
    {
        return NameToAtno.map.get(elementName.toLowerCase());
    }
}
