package beldetia.naming;

import beldetia.struc.Molecule;

/**
 * One way of turning a name into a structure (a dictionary, element names, CAS numbers, the
 * systematic parser). N2S tries them in turn.
 */
public interface NameConverter {
    /**
     * @return the structure of the name, or null when this converter does not know the name
     * @throws NameFormatException when the name is recognised but invalid
     */
    Molecule convert(String name) throws NameFormatException;

    /**
     * In prefix mode a converter reports names of which only a prefix is known with a
     * NamePrefixException (used when names are searched in running text).
     *
     * @return true if the converter supports the mode
     */
    boolean setPrefixMode(boolean prefixMode);
}
