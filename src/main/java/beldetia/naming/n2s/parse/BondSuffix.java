/*
 * A suffix that sets the type of parent bonds to bondType. apply looks for locants in turn: first
 * the parent's defaults, then the bond stereo descriptors when their count equals the
 * multiplicity. Any locants found are applied to every listed bond. Without locants and with
 * multiplicity 1, it takes the one bond that can take the change. When no such bond exists, pass 0
 * returns false, and later passes fall back to locant 1 or 2.
 */
package beldetia.naming.n2s.parse;

import beldetia.naming.n2s.Util;
import beldetia.naming.n2s.lex.data.Locant;
import beldetia.naming.n2s.lex.data.LocantList;
import beldetia.naming.n2s.lex.data.StereoNumber;
import beldetia.naming.n2s.lex.data.Str;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;

import java.util.List;

public class BondSuffix extends ModifierSuffix {

    private final int bondType;

    public BondSuffix(String name, int bondType, LocantList locants, int mul) {
        super(name, locants, mul);
        this.bondType = bondType;
    }

    @Override public int priority() {
        return 20;
    }

    @Override public void setLocant(LocantList locant, Str parent) {
        this.locant = locant; // postpone basic locant assignment until the parent has found all of its prefixes and suffixes
    }

    @Override
    public boolean apply(Str parent, int pass) {
        LocantList locants = getLocant();
        if ( !locants.hasLocant() ) {
            parent.setDefaultBondLocants(locants, getMultiplicity());
        }

        if (! locants.hasLocant())
            setDefaultBondLocants(locants, getMultiplicity(), parent.getBondStereos());

        if ( locants.hasLocant()) {
            for(Locant loc : locants.getLocantsList()) {
                MolBond bond = parent.getBond(loc);
                bond.setType(bondType);
            }
            return true;
        } else if ( getMultiplicity() == 1) {
            MolBond bond = findOnlyPossibleBond(parent, bondType);
            if ( bond != null ) {
                bond.setType(bondType);
                return true;
            } else {
                // On pass 0 an undetermined bond is left unset and reported as not applied.
                if ( pass == 0 )
                    return false;
                Locant where;
                // Parents named "but", or carrying an "al" suffix, use bond 2; all others use bond
                // 1.
                if ( !parent.is("but") && !parent.hasSuffixName("al"))
                    where = Locant.One;
                else
                    where =  Locant.Two;
                bond = parent.getBond(where);
                if ( bond != null ) {
                    bond.setType(bondType);
                    return true;
                }
            }
        }

        return false;
    }

    private MolBond findOnlyPossibleBond(Str parent, int type) {
        MolBond res = null;
        for(MolBond bond : parent.parentBonds()) {
            // The candidate must be unique, and a second match returns null.
            if ( canChangeBond(bond.getAtom1(), type) && canChangeBond(bond.getAtom2(), type) ) {
                if ( res == null )
                    res = bond;
                else
                    return null;
            }
        }
        return res;
    }

    private boolean canChangeBond(MolAtom atom, int type) {
        // For a type value of 2 each end needs one implicit hydrogen; for 3 it needs two.
        return Util.getImplicitHcount(atom) >= type - 1;
    }

    private void setDefaultBondLocants(LocantList locants, int multiplicity, List<StereoNumber> bondStereos) {
        // Used only when the descriptor count equals the multiplicity exactly, so one stereo
        // number per bond.
        if ( bondStereos != null && bondStereos.size() == multiplicity) {
            for(StereoNumber stereo : bondStereos)
                locants.tryAddLocant(stereo.getBasicLocant());
        }
    }

}
