/*
 * Rewrites a name tree whose root has no substituents and carries a salt ending. The salt part
 * becomes the root, and the former root hangs under it. A charged, ion-like simple structure
 * becomes a space separated substituent of a root built from the salt ending. A multiplied system
 * instead gets the salt's atom as its structure, plus one substituent clone per multiple. The tree
 * changes in place, and true is returned only when a rewrite happened.
 */
package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.parse.data.MultipliedSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SaltEnding;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SimpleStructure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Suffix;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SuffixFactory;
import beldetia.struc.Molecule;

public class SaltChecker implements Refactoring<Structure> {
    /**
     * @param root a structure without substituents carrying a salt ending suffix
     */
    public boolean checkTree(Structure root) {

        if (root == null || root.substituentCount() > 0 || root.suffixCount() == 0) {
            return false;
        }

        // Only the first salt ending suffix is used; without one nothing changes.
        int i = getSaltEndingIndex(root);

        if (i < 0) {
            return false;
        }

        if (root instanceof SimpleStructure) {
            if (isIon(root)) {
                // The suffix is removed before setSaltToParent takes its clone, so the kept ion
                // substituent no longer carries the salt ending.
                setSaltToParent(root, (SaltEnding) root.removeSuffix(i));
                return true;
            }
        } else if (root instanceof MultipliedSystem) {
            MultipliedSystem mulRoot = (MultipliedSystem) root;
            Structure basicStruc = mulRoot.getStructure();
            int mul = mulRoot.getMultiplicity();
            String atom = ((SaltEnding) root.getSuffix(i)).getAtom();
            Molecule mol;
            try {
                mol = MolImporter.importMol(atom, "smiles");
            } catch (MolFormatException e) {
                return false;
            }
            // The salt atom needs one implicit hydrogen per copy it will bind; e.g. multiplicity 2
            // passes for an atom with 2 or 3 implicit hydrogens but fails for one with 1.
            if (mol.getAtom(0).getImplicitHcount() < mul) {
                return false;
            }

            // basicStruc was read before setStructure, so the clones below copy the former
            // repeated structure, not the salt atom.
            mulRoot.setMultpilicity(1);
            mulRoot.setStructure(new SimpleStructure(atom, atom));
            mulRoot.removeSuffix(i);
            for (int j = 0; j < mul; j++) {
                mulRoot.addSubstituent(basicStruc.cloneStructure());
            }
            return true;
        }
        return false;
    }

    private int getSaltEndingIndex(Structure struc) {
        if (struc == null) {
            return -1;
        }
        for (int i = 0; i < struc.suffixCount(); i++) {
            if (struc.getSuffix(i) instanceof SaltEnding) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Returns true, if the structure is a simple structure whose name ends
     * with "ium" and whose value contains a charge sign.
     */
    private boolean isIon(Structure struc) {
        if (!(struc instanceof SimpleStructure)) {
            return false;
        }

        SimpleStructure ss = (SimpleStructure) struc;

        if (ss.getName() == null || !ss.getName().endsWith("ium")) {
            return false;
        }

        return (ss.getValue().indexOf("+") > -1 || ss.getValue().indexOf("-") > -1);
    }

    private void setSaltToParent(Structure struc, SaltEnding salt) {
        // Cloning before the name and value are overwritten keeps the ion's own name and value on
        // the substituent, while the original object becomes the salt root.
        Structure newStruc = struc.cloneStructure();
        ((SimpleStructure) struc).setName(salt.getName());
        ((SimpleStructure) struc).setValue(salt.getAtom());
        struc.addSubstituent(newStruc);
        newStruc.setSpaceSeparated(true);
        struc.addSuffix(SuffixFactory.createSuffix("-h+", "id", new LocantList(), 1, Suffix.SALT));
    }
}
