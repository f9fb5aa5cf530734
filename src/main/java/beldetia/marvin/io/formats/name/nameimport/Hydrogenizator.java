/*
 * Adjusts the bonding of molecule atoms as hydrogens are added or removed. addHydrogens lowers
 * bond orders or implicit hydrogen counts on chosen atoms, and remHydrogens pairs neighbouring
 * atoms and raises the bond between them. The Molecule-level entry points pick the candidate atoms
 * themselves: the removing one requires exactly mul atoms that carry implicit hydrogens, while the
 * adding one appends its candidates to the caller's list and always returns true. Aromatic bonds
 * are changed as a group, to SINGLE or DOUBLE.
 */
package beldetia.marvin.io.formats.name.nameimport;

import beldetia.marvin.io.formats.name.nameimport.parse.data.BenzoFusedSystem;
import beldetia.marvin.io.formats.name.nameimport.parse.data.Structure;
import beldetia.marvin.io.formats.name.nameimport.parse.data.VonBaeyerSystem;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;

public class Hydrogenizator {

	public static void addHydrogens(ArrayList<MolAtom> atomList, Structure struc) {
		// The special case has already changed the atom, so nothing else is done.
		if (hasSpecialCases(atomList, struc)) {
			return;
		}

		// For a single atom, aromatic bonds become single; otherwise one implicit hydrogen is
		// removed if present, and if not, a multiple bond is lowered.
		if (atomList.size() == 1) {
			MolAtom atom = atomList.get(0);
			ArrayList<MolBond> bondlist = getAromaticBonds(atom);

			if (!bondlist.isEmpty()) {
				setAromBondsToSingle(bondlist);
			} else {
				int hcount = 0;

				if ((hcount = atom.getImplicitHcount()) > 0) {
					atom.setImplicitHcount(hcount - 1);
				} else {
					decreaseDoubleOrTripleBonds(atom, struc);
				}
			}
		} else {
			// With several atoms, the aromatic bonds are collected and set to single only after
			// every non-aromatic atom has been handled.
			ArrayList<MolBond> l = new ArrayList<MolBond>();

			for (int i = 0; i < atomList.size(); i++) {
				MolAtom atom = atomList.get(i);
				ArrayList<MolBond> list = getAromaticBonds(atom);

				if (list.isEmpty()) {
					decreaseDoubleOrTripleBonds(atom, struc);
				} else {
					l.addAll(list);
				}
			}

			setAromBondsToSingle(l);
		}
	}

	private static void setAromBondsToSingle(ArrayList<MolBond> bondlist) {
		for (int i = 0; i < bondlist.size(); i++) {
			bondlist.get(i).setType(MolBond.SINGLE);
		}
	}

	public static void remHydrogens(ArrayList<MolAtom> atomList) {
		ArrayList<MolAtom> list = new ArrayList<MolAtom>();

		list.addAll(atomList);

		// Greedy pairing: the first atom is paired with the first remaining atom it is bonded to,
		// and the bond between them is raised. For [A, B, C] with only A-C bonded, A and C are
		// paired and B is dropped without a change.
		while (!list.isEmpty()) {
			MolAtom atom = list.get(0);
			list.remove(0);

			int index = findNeighbouringAtom(atom, list);

			if (index > -1) {
				MolBond bond = atom.getBondTo(list.get(index));
				increaseBondType(bond);
				list.remove(index);
			}
		}
	}

	private static boolean hasSpecialCases(ArrayList<MolAtom> atomList, Structure struc) {
		MolAtom atom = null;
		
		// Benzo-fused and von Baeyer systems never take the special path.
		if (struc instanceof BenzoFusedSystem || struc instanceof VonBaeyerSystem) {
			return false;
		}

		// The pattern matches the symbols N, P, As, Bi and Sb. On aromatic bonds, such an atom
		// takes an extra H and its bonds are left as they are.
		if (atomList.size() == 1 && (atom = atomList.get(0)).getSymbol().matches("^(N|P|As|Bi|Sb)$")) {
			if (!getAromaticBonds(atom).isEmpty()) {
				atom.setImplicitHcount(atom.getImplicitHcount() + 1);
				return true;
			}
		}

		return false;
	}

	private static void decreaseDoubleOrTripleBonds(MolAtom atom, Structure struc) {
		MolBond bond = getMaxNonAromaticBond(atom);
		ArrayList<MolBond> list = getAromaticBonds(atom);

		// An atom that has aromatic bonds gets them set to single, and no other bond is lowered.
		if (!list.isEmpty()) {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setType(MolBond.SINGLE);
			}
		} else {
			if (bond != null && (list.size() == 0 && bond.getType() > MolBond.SINGLE)) {
				MolAtom atom2 = bond.getOtherAtom(atom);
				
				// The bond is lowered by one order only when the partner atom is basic according
				// to the structure; e.g. DOUBLE becomes SINGLE.
				if (struc.isBasicAtom(atom2)) {
					bond.setType(bond.getType() - 1);
				}
			}
		}
	}

	private static MolBond getMaxNonAromaticBond(MolAtom atom) {
		MolBond bond = null;
		int type = -1;

		for (int i = 0; i < atom.getBondCount(); i++) {
			MolBond b = atom.getBond(i);

			// Picks the highest bond type numerically below AROMATIC, keeping the first bond on
			// ties; null when the atom has no such bond.
			if (b.getType() > type && b.getType() < MolBond.AROMATIC) {
				type = b.getType();
				bond = b;
			}
		}

		return bond;
	}

	private static ArrayList<MolBond> getAromaticBonds(MolAtom atom) {
		ArrayList<MolBond> list = new ArrayList<MolBond>();

		for (int i = 0; i < atom.getBondCount(); i++) {
			MolBond b = atom.getBond(i);
			if (b.getType() == MolBond.AROMATIC) {
				list.add(b);
			}
		}

		return list;
	}

	private static int findNeighbouringAtom(MolAtom atom, ArrayList<MolAtom> list) {
		for (int i = 0; i < list.size(); i++) {
			MolAtom atom2 = list.get(i);
			if (atom.isBoundTo(atom2)) {
				return i;
			}
		}
		return -1;
	}

	private static void increaseBondType(MolBond bond) {
		// SINGLE and DOUBLE bonds are raised by one. An aromatic bond turns every aromatic bond of
		// both end atoms to DOUBLE, and other types are left unchanged.
		switch (bond.getType()) {

		case MolBond.DOUBLE:
		case MolBond.SINGLE:
			bond.setType(bond.getType() + 1);
			break;

		case MolBond.AROMATIC:
			MolAtom atom = bond.getAtom1();
			ArrayList<MolBond> list = getAromaticBonds(atom);

			for (int i = 0; i < list.size(); i++) {
				list.get(i).setType(MolBond.DOUBLE);
			}

			atom = bond.getAtom2();
			list = getAromaticBonds(atom);

			for (int i = 0; i < list.size(); i++) {
				list.get(i).setType(MolBond.DOUBLE);
			}

			break;
		}
	}

	public static boolean addHydrogens(Molecule mol, int mul, ArrayList<MolAtom> list, Structure struc) {
		// A multiplicity of zero changes nothing.
		if (mul == 0) {
			return true;
		}

		list.addAll(getAtomsToHydrogenize(mol, mul));
		addHydrogens(list, struc);

		return true;
	}

	public static boolean remHydrogens(Molecule mol, int mul) {
		if (mul == 0) {
			return true;
		}

		ArrayList<MolAtom> list = getAtomsTodeHydrogenize(mol);

		// When the count differs from mul, false is returned and the molecule is left unchanged.
		if (list.size() != mul) {
			return false;
		}

		remHydrogens(list);

		return true;
	}

	private static int getMaxBondType(MolAtom atom) {
		// Starts at 0, so an atom without bonds yields 0.
		int type = 0;

		for (int i = 0; i < atom.getBondCount(); i++) {
			int t = 0;

			if ((t = atom.getBond(i).getType()) > type) {
				type = t;
			}
		}

		return type;
	}

	private static ArrayList<MolAtom> getAtomsToHydrogenize(Molecule mol, int mul) {
		ArrayList<MolAtom> atomList = new ArrayList<MolAtom>();
		ArrayList<MolAtom> optionalList = new ArrayList<MolAtom>();

		for (int i = 0; i < mol.getAtomCount(); i++) {
			MolAtom atom = mol.getAtom(i);

			// Oxygens and three-bonded nitrogens are optional, aromatic atoms are required, and
			// other atoms are optional only if they carry a bond above single.
			if (atom.getSymbol().equals("O") || (atom.getSymbol().equals("N") && atom.getBondCount() == 3)) {
				optionalList.add(atom);
			} else if (atom.hasAromaticBond()) {
				atomList.add(atom);
			} else {
				if (getMaxBondType(atom) > MolBond.SINGLE) {
					optionalList.add(atom);
				}
			}
		}

		// Optional atoms are included only when the total matches mul exactly: one aromatic atom
		// plus one O with mul=2 gives both, but mul=3 gives only the aromatic atom.
		if (atomList.size() + optionalList.size() == mul) {
			atomList.addAll(optionalList);
		}

		return atomList;
	}

	private static ArrayList<MolAtom> getAtomsTodeHydrogenize(Molecule mol) {
		ArrayList<MolAtom> atomList = new ArrayList<MolAtom>();

		for (int i = 0; i < mol.getAtomCount(); i++) {
			MolAtom atom = mol.getAtom(i);

			// Any atom with one or more implicit hydrogens qualifies.
			if (atom.getImplicitHcount() > 0) {
				atomList.add(atom);
			}
		}

		return atomList;
	}
}
