package beldetia.naming.document;

import org.apache.commons.io.input.XmlStreamReader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an XML stream in the encoding its byte order mark or XML declaration gives (UTF-8
 * without either); handed on to commons-io's XmlStreamReader.
 */
public class XmlReader extends XmlStreamReader {
    public XmlReader(InputStream in) throws IOException {
        // The superclass constructor detects the encoding and may throw IOException.
        super(in);
    }
}
