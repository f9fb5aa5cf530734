package beldetia.marvin.io.formats.name.nameimport.parse.data;

import beldetia.struc.Molecule;

import java.util.ArrayList;

  /**
 * Class to represent an ether group in molecule building.
 */
  public class Ether extends SimpleStructure {

    /**
     * Clears removalHydroxyGroups on the first build only. It runs removeExtraHydroxyGroup over
     * each substituent against this value, then builds the molecule as usual.
     */
    public Ether(String value, String name) {
        super(value, name);
      }

    @Override
    protected Molecule buildMolecule() {
        if (molecule == null) {
            removalHydroxyGroups = new ArrayList<>();
            for (int i = 0; i < substituentCount(); i++) {
                removeExtraHydroxyGroup(getSubstituent(i), getValue(), removalHydroxyGroups);
              }
          }
        return super.buildMolecule();
      }
  }
