/*
 * Builds a molecule from two copies of a wrapped structure, joined at their first atoms. Naming,
 * SMILES output and locant checks all go to the wrapped structure or the built molecule.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AtomLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;

public class Molecular extends Structure {

    Structure atom;

    public Molecular(Structure atom) {
        this.atom = atom;
    }

    @Override
    public boolean checkSyntax(ArrayList<Token> tokenlist) {
        return true;
    }

    @Override
    public Structure cloneStructure() {
        Molecular newStructure = new Molecular(atom.cloneStructure());
        cloneProperties(newStructure);
        return newStructure;
    }

    @Override
    protected Molecule getMol() {
        Molecule m = atom.buildMolecule();
        int mul = 1;
        // The bond order follows the first atom's implicit hydrogens: 2 gives a double bond, 3 a
        // triple bond, anything else a single bond.
        if (m.getAtom(0).getImplicitHcount() == 2) {
            mul = 2;
        } else if (m.getAtom(0).getImplicitHcount() == 3) {
            mul = 3;
        } 
        Molecule molecule = m.cloneMolecule();
        molecule.fuse(m);
        // Joins the clone's first atom to the original's first atom.
        molecule.add(new MolBond(molecule.getAtom(0), m.getAtom(0), mul));
        return molecule;
    }
    

    @Override
    protected Structure getStructure(int index) {
        return this;
    }

    @Override
    protected String printValue() {
        return atom.printValue();
    }

    @Override
    protected String toSmiles() {
        return getMolecule().toFormat("smiles");
    }

    @Override
    public boolean hasLocant(Locant loc) {
        if (loc instanceof AtomLocant) {
            return hasAtom(((AtomLocant) loc).getAtomSymbol(), true);
        }
        // Numeric locants match only position 1.
        return Util.locantToInt(loc) == 1;
    }

    @Override
    public boolean hasAtom(String atomSymbol) {
        // Substring search in the wrapped structure's value, which must be a SimpleStructure.
        return ((SimpleStructure)atom).getValue().indexOf(atomSymbol) > -1;
    }

}
