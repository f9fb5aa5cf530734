package beldetia.naming.n2s;

import beldetia.naming.n2s.lex.data.Str;
import beldetia.naming.n2s.parse.HeteroAtomStr;
import beldetia.struc.MolAtom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Helpers kept from the older name to structure code.
 */
public class UtilLegacy {
    /** @return the content of the URL as UTF-8 text */
    public static String readURL(String url) throws IOException {
        // The try closes the stream on success and failure alike; the bytes are decoded as UTF-8
        // whatever encoding the source declares.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    public static boolean isOxygen(MolAtom a) {
        // Atomic number 8 is oxygen; unlike Util.isAtom, a null atom is not accepted.
        return a.getAtno() == 8;
    }

    /** A hetero atom of replacement nomenclature rather than a substituent. */
    public static boolean isHetero(Str s) {
        return s instanceof HeteroAtomStr;
    }
}
