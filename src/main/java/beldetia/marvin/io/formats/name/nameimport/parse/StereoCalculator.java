/*
 * Writes stereo information from a parsed name onto a Molecule: cis/trans flags on a bond,
 * chirality on an atom, and a check of name-level chiral data against the molecule's chiral
 * centres. The bond helpers first give a bond end with a single neighbour an explicit hydrogen, so
 * each end has the second neighbour that a cis/trans reference needs; this changes the molecule
 * passed in.
 */
package beldetia.marvin.io.formats.name.nameimport.parse;

import beldetia.calculations.TopologyAnalyser;
import beldetia.marvin.io.formats.name.nameimport.lex.data.StereoNumber;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;
import beldetia.naming.n2s.N2S;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;

public class StereoCalculator {

    public final static int STEREO_R = 8;
    public final static int STEREO_S = 16;
    public final static int STEREO_r = 32;
    public final static int STEREO_s = 64;
    public final static int STEREO_E = 64;
    public final static int STEREO_Z = 128;

    /**
     * @param mol molecule to be set
     * @param bond bond to be set
     * @param bondStereo STEREO_Z or STEREO_E
     */
    public static void setBondStereo(Molecule mol, MolBond bond, int bondStereo) {
        // Hydrogens are added before the neighbour lists are built, so they appear among the
        // candidate reference atoms.
        addExplicitHydrogen(mol, bond.getAtom1());
        addExplicitHydrogen(mol, bond.getAtom2());

        ArrayList<MolAtom> atoms1 = getAtomsForBondStereo(mol, bond.getAtom1());
        ArrayList<MolAtom> atoms2 = getAtomsForBondStereo(mol, bond.getAtom2());

        mol.dearomatize();

        // Returns when an end still has fewer than two bonds; the added hydrogens and the
        // dearomatization stay in the molecule.
        if (atoms1 == null || atoms2 == null) {
            return;
        }
        // Each pair of single-bonded neighbours is tried as reference until the molecule reports
        // the requested stereo; if none matches, the flags of the last pair tried stay set.
        for (int i = 0; i < atoms1.size(); i++) {
            for (int j = 0; j < atoms2.size(); j++) {
                bond.setStereo2Flags(atoms1.get(i), atoms2.get(j), bondStereo);
                if (mol.getStereo2(bond) == bondStereo) {
                    return;
                }
            }
        }
    }

    /**
     * Null for an atom with fewer than two bonds; otherwise the atoms reached through single
     * bonds, in bond order.
     */
    private static ArrayList<MolAtom> getAtomsForBondStereo(Molecule mol, MolAtom atom) {
        if (atom.getBondCount() < 2) {
            return null;
        }

        ArrayList<MolAtom> atoms = new ArrayList<MolAtom>();
        for (int i = 0; i < atom.getBondCount(); i++) {
            if (atom.getBond(i).getType() == MolBond.SINGLE) {
                atoms.add(atom.getBond(i).getOtherAtom(atom));
            }
        }
        return atoms;
    }

    public static MolAtom[][] getAtomsForStereoBond(Molecule mol, MolBond bond) {
        MolAtom atom1 = bond.getAtom1();
        MolAtom atom2 = bond.getAtom2();

        addExplicitHydrogen(mol, atom1);
        addExplicitHydrogen(mol, atom2);


        // Null when the bond cannot be cis/trans; otherwise row 0 and row 1 hold each end's
        // neighbours in bond order, which includes the bond partner itself.
        if (!mol.canBeCT(mol.indexOf(atom1), mol.indexOf(atom2))) {
            return null;
        }

        MolAtom[] neighours1 = new MolAtom[atom1.getBondCount()];
        int[] indexes1 = new int[atom1.getBondCount()];
        getNeigbourAtomsAndIndexes(mol, atom1, neighours1, indexes1);

        MolAtom[] neighours2 = new MolAtom[atom2.getBondCount()];
        int[] indexes2 = new int[atom2.getBondCount()];
        getNeigbourAtomsAndIndexes(mol, atom2, neighours2, indexes2);


        MolAtom[][] atoms = new MolAtom[2][];
        atoms[0] = neighours1;
        atoms[1] = neighours2;
        return atoms;
    }

    private static MolAtom addExplicitHydrogen(Molecule mol, MolAtom atom) {

        // Only an atom with exactly one bond and some implicit hydrogen gets one explicit
        // hydrogen; the new atom is returned, otherwise null.
        if (atom.getBondCount() == 1 && atom.getImplicitHcount() > 0) {
            MolAtom hydrogen = new MolAtom(1);
            mol.add(hydrogen);
            mol.add(new MolBond(hydrogen, atom));
            return hydrogen;
        }
        return null;
    }


    private static void getNeigbourAtomsAndIndexes(Molecule mol, MolAtom atom, MolAtom[] neighbours, int[] indexes) {
        if (atom.getBondCount() < 1) {
            return;
        }
        for (int i = 0; i < atom.getBondCount(); i++) {
            neighbours[i] = atom.getBond(i).getOtherAtom(atom);
            indexes[i] = mol.indexOf(neighbours[i]);
        }
    }

    public static boolean setAtomStereo(Molecule mol, int atomindex, StereoNumber stereo) {
        int chirality = stereo.getStereoData();

        boolean success = mol.setChirality(atomindex, chirality);

        // A lower-case r or s code that the molecule did not keep is retried as the upper-case R
        // or S; success reflects the last attempt.
        if (mol.getChirality(atomindex) != chirality) {
            if (chirality == STEREO_r) {
                success = mol.setChirality(atomindex, STEREO_R);
            } else if (chirality == STEREO_s) {
                success = mol.setChirality(atomindex, STEREO_S);
            }
        }

        // Relative stereo, set globally or on this descriptor, puts the atom in stereo group type
        // 2, number 1.
        if (N2S.getState().rel || stereo.relative) {
            mol.getAtom(atomindex).setStereoGroupType(2);
            mol.getAtom(atomindex).setStereoGroupNumber(1);
        }

        return success;
    }

    public static boolean isChiralDataFit(Molecule molecule, ArrayList<Structure.StereoInfo> chiralData) {
        // Fits only when the data is non-empty, all chiral with one shared value, carries no
        // locant above 1, and its size equals the molecule's chiral centre count; e.g. two R
        // entries with locant 1 fit a molecule with two chiral centres.
        if (chiralData.isEmpty() || !isHomogenChiralData(chiralData) || isNumbered(chiralData)) {
            return false;
        }

        TopologyAnalyser analyser = new TopologyAnalyser();
        analyser.setMolecule(molecule);
        return analyser.chiralCenterCount() == chiralData.size();

    }

    private static boolean isHomogenChiralData(ArrayList<Structure.StereoInfo> stereoData) {
        int sdata = -1;

        for (Structure.StereoInfo info : stereoData) {
            if (!info.getStereoData().isChiral()) {
                return false;
            }
            // The first entry only records its value, because sdata starts at -1.
            if (sdata > 0 && sdata != info.getStereoData().getStereoData()) {
                return false;
            }
            sdata = info.getStereoData().getStereoData();
        }
        return true;
    }

    private static boolean isNumbered(ArrayList<Structure.StereoInfo> stereoData) {
        for (Structure.StereoInfo info : stereoData) {
            if (info.getStereoData().getLocant().getValue() > 1) {
                return true;
            }
        }
        return false;
    }

}
