package beldetia.marvin.io.formats.name.nameexport;

/**
 * Chemistry helpers of the naming code.
 */
public class Chem {
    /** @return S (16) for R (8) and R for S; other values stay */
    public static int reverseChirality(int chirality) {
        // Any other value, 0 included, comes back as it is, so two calls restore the input.
        return chirality == 8 ? 16 : chirality == 16 ? 8 : chirality;
    }
}
