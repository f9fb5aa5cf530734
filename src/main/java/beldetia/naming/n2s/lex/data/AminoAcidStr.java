/*
 * Structure token for amino acids that sets a default stereo value and adjusts locant consumption,
 * connection points and ester-parent detection.
 */
package beldetia.naming.n2s.lex.data;

import beldetia.struc.MolAtom;

public class AminoAcidStr extends StructureToken {

    AminoAcidStr(String name, String struc) {
        super(name, struc);
        defaultStereo = 3;
    }

    @Override
    public boolean consume(LocantList locants, int mul) {
        // With multiplier -1, beta locants on alanine replace the structure value and are
        // consumed, alpha locants on lysine are consumed without change, and any other case is
        // refused.
        if (mul == -1 && is("alanine") && locants.isBeta()) {
            setValue("NCCC(O)=O |$N;3;2;1;ester;$|");
            return true;
        }
        if (mul == -1 && is("lysine") && locants.isAlpha())
            return true;

        return false;
    }

    @Override
    public boolean needsLocant() {
        return false;
    }

    @Override
    MolAtom[] getConnectionPoints(Str substituent) {
        // An amino-acid substituent without a locant attaches at this token's N atom; all other
        // substituents use the inherited points.
        if (!substituent.hasLocant() && substituent instanceof AminoAcidStr){
            return new MolAtom[] {getAtom(Locant.N)};
        }
        else
        return super.getConnectionPoints(substituent);
    }

    @Override
    public boolean isEsterParent(boolean explicitEsterOnly) {
        // An "ester" entry in the locant map makes this an ester parent unless only explicit
        // esters are requested.
        if (!explicitEsterOnly && getLocantMap().get("ester") != null)
            return true;
        return super.isEsterParent(explicitEsterOnly);
    }
}
