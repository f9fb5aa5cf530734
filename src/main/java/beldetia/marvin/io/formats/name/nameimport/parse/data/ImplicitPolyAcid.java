package beldetia.marvin.io.formats.name.nameimport.parse.data;

/**
 * Class for implicit polycarboxylic acids.
 *
 */
public class ImplicitPolyAcid extends AcetateGroup {
    
    public ImplicitPolyAcid(String value, String name) {
        super(value, name);
    }
    
    @Override
    protected void preProcess() {
        //adds the implied second substituent: hydrogen or a copy of the first one
        if(substituentCount() == 1 && getSubstituent(0).isSpaceSeparated()) {
            // A single explicit substituent means the other acid group gets hydrogen; otherwise
            // the same group is used for both.
            if(getSubstituent(0).isExplicitSingle()) {
                Structure hydrogen = new SimpleStructure("[H]","hydrogen");
                hydrogen.setSpaceSeparated(true);
                addSubstituent(hydrogen);
            } else {
                // A clone is added so the two substituents do not share one structure.
                addSubstituent(getSubstituent(0).cloneStructure());
            }
        }
        super.preProcess();
    }
}
