package beldetia.marvin.io.formats.name.nameimport.parse.data;

/**
 * A hetero atom that replaces a skeleton atom: the "a" prefixes of replacement nomenclature
 * ("oxa", "aza", "thia") and the hetero atoms of Hantzsch-Widman rings. The value is the atom's
 * SMILES ("O", "N"); the locant in the parent says which atom it replaces.
 */
public class HeteroAtom extends SimpleStructure {
    /**
     * The name is the value as well, so a hetero atom is named by its SMILES.
     */
    public HeteroAtom(String value) {
        super(value, value);
    }

    @Override
    public Structure cloneStructure() {
        // cloneProperties carries over the rest of the state.
        HeteroAtom res = new HeteroAtom(value);
        cloneProperties(res);
        return res;
    }
}
