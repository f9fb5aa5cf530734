package beldetia.naming.n2s.parse;

import beldetia.naming.n2s.Util;
import beldetia.naming.n2s.lex.data.LocantList;
import beldetia.naming.n2s.lex.data.Str;
import beldetia.struc.MolAtom;

/** Suffixes indicating charge, like 'ide', 'ium' */
class ChargeSuffix extends Suffix {

    private int charge;

    protected ChargeSuffix(String name, int charge, LocantList locants, int multiplier) {
        super(name, locants, multiplier);
        this.charge = charge;
    }

    @Override public boolean connect(Str parent) {
        return parent.connect(this);
    }

    @Override public void connect(Str parent, MolAtom connectionPoint) {
        // Without a locant "ide" is taken as anionic elsewhere, so reaching here unlocated is an
        // error.
        if ( is("ide") && !locant.hasLocant() ) {
            // ide suffix has only anionic meaning alone
            throw new RuntimeException("ide suffix without locant");
        }

        // Charge is added to the existing charge, so repeated application accumulates.
        connectionPoint.setCharge(connectionPoint.getCharge() + charge);
    }

    @Override public MolAtom getDefaultSuffixPoint(Str parent) {
        // "Suffixes indicating charge: Default attachment point for charge suffixes is the nitrogen atom"
        MolAtom res = getGoodPlaceForCharge(parent);
        if ( res != null )
            return res;
        return super.getDefaultSuffixPoint(parent);
    }

    private MolAtom getGoodPlaceForCharge(Str parent) {
        // check that there is only one nitrogen, if so, then it is the default attachment point for charge suffix
        MolAtom candidate = null;
        for(MolAtom atom : parent.parentAtoms()) {
            if ( Util.isAtom(atom, 7) ) {
                if ( candidate == null )
                    candidate = atom;
                else
                    return null;
            }
        }
        return candidate;
    }

}
