package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.marvin.io.formats.name.nameimport.NameImportException;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.struc.Molecule;

import java.util.ArrayList;

/**
 * Class storing a set of structures separated by commas and enclosed by square brackets. This class allows us to
 * add structures as substituent that count zero. This defines ligands that are only calculated for identification
 * fusion points in the parent structure.
 * During the buildMolecule process, those structures that contain this class are buildMolecule through this class, thus
 * the field attachPoints is set with the free places in the bridge structure.
 *
 */
public class Bridge extends Structure {

	public Structure structure;

    private LocantList attachPoints;

    public Bridge(Structure structure, LocantList attachPoints) {
        this.structure = structure;
        this.attachPoints = attachPoints;
    }

    public boolean checkSyntax(ArrayList<Token> tokenlist) {
        return true;
    }

    public Structure cloneStructure() {
    	Structure newStruc = structure.cloneStructure();
        LocantList newLocL = new LocantList();
        // The locants are copied into a new list, so the clone and this bridge can change their
        // attachment points separately.
        newLocL.tryAddLocant(attachPoints);
        Bridge newStructure = new Bridge(newStruc, newLocL);
        cloneProperties(newStructure);
        return newStructure;
    }

    protected Molecule getMol() {
    	return structure.getMolecule();
    }

    /**
     * This method is needed because this structure must be parsed but it cannot be parent structures. If this is the
     * only structure in the molecule we throw the RuntimeException
     */
    public Molecule getMolecule() {
        // A bridge with no attachment points and no suffixes would be a standalone parent, which
        // is not allowed.
        if (!attachPoints.hasLocant() && suffixList.isEmpty()) {
            throw new NameImportException("Bridge cannot be a parent");
        }
        return super.getMolecule();
    }

    /**
     * This method sets attachments in the case when this Bridge contains only one element.
     * This is needed because this Bridge can be parent structure as well.
     */
    public Molecule buildMolecule() {
        // Only a top-level, not yet built bridge turns its attachment points into radicals; one
        // "yl" suffix is added per attachment point, so the free valences exist on the built
        // molecule.
        if (molecule == null && getParent() == null) {
            if (locantInParent != null) {
                attachPoints.tryAddLocant(locantInParent);
            }
            for (int i = 0; i < attachPoints.size(); i++) {
                Suffix radical = SuffixFactory.createSuffix("|", "yl", (LocantList) null, 1, Suffix.ACID);
                radicals.add(radical);
            }
        }
        return super.buildMolecule();

    }

    protected Structure getStructure(int index) {
        return this;
    }

    protected String printValue() {
        return "[" + attachPoints.toString() + "]  " + structure.printValue();
    }

    @Override
    protected String toSmiles() {
        return structure.toSmiles();
    }

    /*
     * This function is needed to concatenate bridge elements.
     */
    @Override
    protected void addLigand(Structure s) {
        // Adjacent bridge elements are merged into one SMILES, with the added element's SMILES
        // placed first, instead of becoming a ligand.
        if (s instanceof Bridge) { //if a bridge element is added to this, we concatenate these elements.
            // The added element's parent locant is moved over when this bridge has none, or has
            // only a calculated one.
            if ((s.locantInParent != null && (locantInParent == null || locantInParent.size() == 0))
                    || isLocantCalculated()) {
                setLocantInParent(s.locantInParent);
                s.locantInParent = null;
            }
            // The atom map is cleared because it indexed the old structure's atoms, not the new
            // merged SMILES.
            atomMap.clear();
            String bridge = ((Bridge) s).structure.toSmiles();
            bridge += structure.toSmiles();
            structure = new SimpleStructure(bridge, "bridge");
            removeSubstituent(s);
            // The molecule is rebuilt at once so the cache matches the merged structure.
            molecule = getMol();
        }
        else {
            super.addLigand(s);
        }
    }

    public boolean hasLocant(Locant loc) {
    	return structure.hasLocant(loc);
    }

    public boolean hasAtom(String atomSymbol) {
    	return (structure.hasAtom(atomSymbol) || getHeteroAtomCountOf(atomSymbol) > 0);
    }
}
