/*
 * Renumbers heteroatoms of Hantzsch-Widman ring nodes throughout the tree, children first. For
 * each such node, its HeteroAtom ligands are collected in order and a suffix is chosen whose
 * multiplicity equals their count. Their locants are then gathered. When there are two or more and
 * the first is not 1, that list moves to the suffix and the heteroatoms get default numbering.
 * Returns true if any node changed.
 */
package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Amine;
import beldetia.marvin.io.formats.name.nameimport.parse.data.HantzschWidmanSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.HeteroAtom;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Suffix;
import beldetia.marvin.io.formats.name.nameimport.parse.data.SuffixFactory;

import java.util.ArrayList;
import java.util.Iterator;

public class HantzschWidmanChecker implements Refactoring<Structure> {

    @Override
    public boolean checkTree(Structure root) {
        boolean changed = false;
        // Every call recurses, so the whole tree is checked.
        for(Structure ligand:root.getSubstituentList()){
            changed |= checkTree(ligand);
        }
        if(!(root instanceof HantzschWidmanSystem))
            return changed;
        ArrayList<HeteroAtom> hAtoms = new ArrayList<>();
        // hAtoms is filled here as a side effect and is shared by the numbering and reset steps
        // below.
        Suffix suffix = getSuffixWithHeteoAtomCountMultiplicity((HantzschWidmanSystem)root, hAtoms);
        if(suffix == null)
            return changed;
        // replaceNumbering stands before || so it runs even when changed is already true.
        return replaceNumbering(hAtoms, getNumberingOfHeteroAtoms(hAtoms), suffix) || changed;
    }

    protected Suffix getSuffixWithHeteoAtomCountMultiplicity(HantzschWidmanSystem struc, ArrayList<HeteroAtom> hAtoms){
        int heteroAtomCount = 0;
        for(Structure ligand:struc.getSubstituentList()){
            if(ligand instanceof HeteroAtom){
                heteroAtomCount++;
                hAtoms.add((HeteroAtom)ligand);
            }
        }
        for(Suffix suff:struc.getSuffixList()){
            // A suffix that already has a locant is passed over.
            if(suff.getMultiplicity() == heteroAtomCount && !suff.hasLocant())
                return suff;
        }
        Structure parent = struc.getParent();
        // Fallback: under an Amine whose multiplicity matches the heteroatom count, a new "yl"
        // radical suffix without a locant is added and used.
        if(parent instanceof Amine && ((Amine) parent).getMultiplicity() == heteroAtomCount){
            Suffix radical = SuffixFactory.createSuffix("|", "yl", (LocantList)null, heteroAtomCount, Suffix.RADICAL);
            struc.addSuffix(radical);
            return radical;
        }
        return null;
    }

    protected LocantList getNumberingOfHeteroAtoms(ArrayList<HeteroAtom> hAtoms){
        LocantList numbering = new LocantList();
        for(Iterator it = hAtoms.iterator(); it.hasNext();){
            Structure hAtom = (HeteroAtom)it.next();
            numbering.tryAddLocant(hAtom.getLocantInParent());
        }
        return numbering;
    }

    protected boolean replaceNumbering(ArrayList<HeteroAtom> hAtoms, LocantList numbering, Suffix suffix){
        if(!needToChange(numbering))
            return false;
        suffix.setLocant(numbering);
        setHeteroAtomNumberingToDefault(hAtoms);
        return true;
    }

    protected boolean needToChange(LocantList numbering){
        // At least two locants are needed and the first must not be 1, e.g. 2,5 changes while 1,3
        // or a single 4 does not.
        return numbering.size() > 1 && numbering.getLocant(0).getValue() != 1;
    }
    protected void setHeteroAtomNumberingToDefault(ArrayList<HeteroAtom> heteroAtoms){
        // Two heteroatoms get 1 and 3, e.g. 2,5 becomes 1,3 with the suffix keeping 2,5; any other
        // count has its locants cleared.
        if(heteroAtoms.size() == 2){
            heteroAtoms.get(0).setLocantInParent(1);
            heteroAtoms.get(1).setLocantInParent(3);
        }
        else{
            for(Iterator it = heteroAtoms.iterator(); it.hasNext();){
                Structure hAtom = (HeteroAtom)it.next();
                hAtom.setLocantInParent((LocantList)null);
            }
        }
    }
}
