/* Stand-in for the maker's toolkit class beldetia.calculations.TopologyAnalyser: finds tetrahedral stereocentres through CDK. Not the maker's code. */
package beldetia.calculations;

import beldetia.struc.Molecule;

public class TopologyAnalyser {
    private Molecule molecule;

    public void setMolecule(Molecule m) {
        molecule = m;
    }

    /** @return the indexes of the atoms that are tetrahedral stereocentres */
    public int[] chiralCenters() {
        return molecule.stereocentres();
    }

    public int chiralCenterCount() {
        return chiralCenters().length;
    }
}
