/*
 * Stand-in for the maker's toolkit class beldetia.formats.MolInputStream: an input stream that
 * knows its format, path and encoding, and reads lines for line-based formats. Not the maker's code.
 */
package beldetia.formats;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class MolInputStream extends FilterInputStream {
    private final String format;
    private final Charset encoding;
    private String path;

    public MolInputStream(InputStream in, String format, String encoding) {
        super(in);
        this.format = format;
        this.encoding = encoding == null ? null : Charset.forName(encoding);
    }

    public String getFormat() { return format; }

    public Charset getEncoding() { return encoding; }

    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }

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
