/*
 * Stand-in for the maker's toolkit class beldetia.formats.MolInputStream: an input stream of a
 * molecule format that knows its encoding and reads lines for line-based formats. Not the maker's code.
 */
package beldetia.formats;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class MolInputStream extends FilterInputStream {
    private final Charset encoding;

    public MolInputStream(InputStream in, String format, String encoding) {
        super(in);
        this.encoding = encoding == null ? null : Charset.forName(encoding);
    }

    public Charset getEncoding() { return encoding; }

    /** @return the path of the file read, null as this stream does not know it */
    public String getPath() { return null; }

    /** @return the next line without its line end, or null at the end of the input */
    public String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') line.write(c);
        if (c == -1 && line.size() == 0) return null;
        String s = line.toString((encoding == null ? Charset.forName("UTF-8") : encoding).name());
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }
}
