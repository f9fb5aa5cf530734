/*
 * Extracts molecules from a plain-text string. The string's UTF-8 bytes are wrapped in a
 * MolInputStream, and the option string is parsed into reader options with the content type forced
 * to plain text. Every molecule the reader yields is collected into a list.
 */
package beldetia.naming.document;

import beldetia.formats.MolInputStream;
import beldetia.marvin.io.formats.d2s.D2SRecordReader;
import beldetia.struc.Molecule;
import beldetia.util.IO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class TextToStructure {
    public static List<Molecule> extract(String text, String options) {
        List<Molecule> res = new ArrayList<Molecule>();
        InputStream in = new ByteArrayInputStream(text.getBytes(IO.UTF8));
        try {
            in = new MolInputStream(in, "d2s", "UTF-8");
            D2S.Options opts = D2SRecordReader.parseOptions(options);
            // This is assigned after parsing, so nothing in the options string can change the
            // content type.
            opts.contentType = "text/plain";
            D2S d2s = new D2S(in, opts);
            while (d2s.hasNext()) {
                res.add(d2s.next());
            }
            return res;
        } catch (IOException e) {
            throw new RuntimeException("IOException should not happen, the input is a String", e);
        }
    }
}
