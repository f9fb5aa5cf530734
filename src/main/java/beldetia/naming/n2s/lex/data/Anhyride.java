/*
 * Builds an acid anhydride from its single acid substituent by taking over the acid's molecule and
 * joining its atoms tagged "ester". With two tagged atoms they are merged within the molecule.
 * With one, it is tagged as a pivot, the molecule is fused with a clone of itself, and the first
 * other pivot-tagged atom is merged with the original.
 */
package beldetia.naming.n2s.lex.data;

import beldetia.naming.n2s.Util;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public class Anhyride extends Str {
    public Anhyride() {
        name = "anhydride";
    }

    @Override
    public Molecule createParentMolecule() {
        return Util.newMolecule();
    }

    @Override
    public void generate() {
        // Exactly one substituent is required; the list is then cleared to null once the acid has
        // been taken.
        if (substituents.size() != 1)
            throw new RuntimeException();
        Str acid = substituents.get(0);
        substituents = null;
        Molecule acidM = acid.getMol();
        setMol (acidM);
        acid.getLocantMap();
        MolAtom o1 = null;
        MolAtom o2 = null;
        // The first tagged atom goes to o1 and the second to o2, and a third tagged atom raises an
        // exception.
        for (MolAtom a: acidM.getAtomArray()){
            if(Str.hasKeyword(a, "ester")){
                if (o1 == null)
                    o1 = a;
                else if (o2 != null)
                    throw new RuntimeException("Too many acids in anhydride");
                else
                    o2 = a;
            }
        }

        if (o2!= null){
            mergeAtoms(o1, o2);
        }
        else {
            // The pivot tag lets the loop below find a tagged atom in the fused molecule other
            // than o1.
            String key = "anhydride pivot";
            addLocant(o1, key);
            acidM.fuse(acidM.cloneMolecule());
            for (MolAtom a:acidM.getAtomArray()){
                if (hasKeyword(a, key) && a != o1)
                {
                    mergeAtoms(a, o1);
                    return;
                }
            }
        }
    }
}
