/*
 * Builds a sugar ring as a parent structure. Its Kind fixes one special locant: 1 for pyranose and
 * furanose, 2 for the keto forms. createParentMolecule labels the atoms around that locant for
 * later substitution. consume collects at most one alpha/beta and one D/L descriptor. generate
 * then applies those choices and the "ide" ending before handing over to the inherited generation,
 * so all consume calls must come before generate.
 */
package beldetia.naming.n2s.lex.data;

import beldetia.marvin.io.formats.name.nameexport.Chem;
import beldetia.naming.n2s.parse.SaltEnding;
import beldetia.naming.n2s.parse.Suffix;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

public class Sugar extends StructureToken {

    final Kind kind;

    /**
     * Each kind keeps the locant whose terminal oxygen and stereocentre this class treats
     * specially.
     */
    enum Kind {
        Pyranose(1),
        Furanose(1),
        KetoFuranose(2),
        KetoPyranose(2)
        ;

        final Locant specialLocant;
        Kind(int specialLocant) {
            this.specialLocant = new SimpleLocant(specialLocant);
        }
    }

    public Sugar(String name, String struc) {
        // The kind depends only on whether the name contains "pyranos". Every other name gets
        // Furanose, so the keto kinds are reached only through the three-argument constructor.
        this(name, struc, name.contains("pyranos") ? Kind.Pyranose : Kind.Furanose);
    }

    public Sugar(String name, String struc, Kind kind) {
        super(name, struc);
        this.kind = kind;
        this.defaultStereo = 4;
    }

    @Override
    public Molecule createParentMolecule() {
        Molecule res = super.createParentMolecule();
        for(MolAtom atom : res.getAtomArray()) {
            // Only KetoFuranose marks the atom at its special locant as the default radical site.
            if ( kind == Kind.KetoFuranose && hasKeyword(atom, kind.specialLocant.toString()) ) {
                addLocant(atom, "defaultRadical");
            }

            // An oxygen with a single bond is a terminal oxygen. The one on the special-locant
            // carbon gets both defCon and defEster; every other one gets ester. For a Pyranose,
            // for example, only the oxygen on the atom keyed "1" gets defEster.
            if ( atom.getAtno() == 8 && atom.getBondCount() == 1 ) {
                MolAtom carbon = atom.getLigand(0);
                if (hasKeyword(carbon, kind.specialLocant.toString())) {
                    addLocant(atom, "defCon");
                    addLocant(atom, "defEster");
                } else
                    addLocant(atom, "ester");
            }
        }
        return res;
    }

    // Stereo descriptors consumed by this sugar: {alpha or beta} and {D or L}
    Locant alphaBeta = null;
    StereoNumber dl = null;

    /**
     * Only unmultiplied lists (mul == -1) are taken. Alpha/beta is tried before D/L, and each slot
     * fills once, so a second alpha or a second D returns false.
     */
    @Override public boolean consume(LocantList locants, int mul) {
        if ( mul != -1 )
            return false;

        return consumeAlphaBeta(locants) || consumeDL(locants);
    }

    private boolean consumeAlphaBeta(LocantList locants) {
        if ( alphaBeta != null )
            return false;

        if ( locants.size() != 1 )
            return false;
        Locant locant = locants.getLocant(0);

        if ( ! locant.isGreekLetter() )
            return false;

        // Greek letters equivalent to beta become Locant.Beta, so the equals check in generate
        // matches them. Any greek letter other than alpha or beta is then refused.
        if ( locant.isEquivalentToBeta() )
            locant = Locant.Beta;

        if ( locant.getValue() != Locant.ALPHA && locant.getValue() != Locant.BETA )
            return false; // ignore

        alphaBeta = locant;
        return true;
    }

    private boolean consumeDL(LocantList locants) {
        // here we deal only with separate D/L stereonumbers.

        if ( dl != null )
            return false;

        if ( locants.size() != 1 )
            return false;
        Locant locant = locants.getLocant(0);

        if ( !(locant instanceof StereoNumber) )
            return false;

        StereoNumber stereo = (StereoNumber)locant;
        if ( !stereo.isDLconfiguration() )
            return false;
        dl = stereo;
        // Only D/L descriptors are forwarded to addStereo; alpha/beta is kept in the field alone.
        addStereo(locants);
        return true;
    }

    @Override public void generate() {
        // Calling equals on Locant.Beta copes with a null alphaBeta. Alpha, or no descriptor,
        // leaves the stored chirality unchanged.
        if ( Locant.Beta.equals(alphaBeta) ) {
            // beta: invert the chirality of the stereocentre at the special locant
            int index = getMol().indexOf(getAtom(kind.specialLocant));
            getMol().setChirality(index, Chem.reverseChirality(getMol().getChirality(index)));
        }

        Suffix ide = getSuffix("ide");
        // A salt ending that carries hydro counts as having no ide ending at all.
        if ( ide instanceof SaltEnding && ((SaltEnding)ide).hasHydro() )
            ide = null;

        // With no ide ending, a sugar used as a substituent loses the oxygen at its special
        // locant.
        if ( ide == null && isSubstituent() )
            removeSpecialOxy();

        if ( ide != null ) {
            if ( ide instanceof SaltEnding ) {
                // For a salt ending, that oxygen takes the salt atom's atomic number, loses its
                // locant, and the "yl" suffix name is dropped.
                MolAtom OH = getSpecialO();
                changeAtom(OH, ((SaltEnding)ide).getMolAtom().getAtno());
                setLocant(OH, null);
                removeSuffixName("yl");
            }

            MolAtom defEster = getLocantMap().get("defEster");
            if ( defEster != null )
                defEster.putProperty("mergeWithN", Boolean.TRUE);
            // The ide suffix is removed here, so super.generate no longer finds it among the
            // suffixes.
            suffixes.remove(ide);
        }

        super.generate();
    }

    private void removeSpecialOxy() {
        getParentMol().removeAtom(getSpecialO());
    }

    private MolAtom getSpecialO() {
        return getNeighbourOH(getAtom(kind.specialLocant), 8);
    }

    @Override
    public boolean isEsterParent(boolean explicitEsterOnly) {
        if ( explicitEsterOnly )
            return false;
        return true;
    }

}
