/* Stand-in for the maker's toolkit class beldetia.util.IO: character-set helpers for readers and writers. Not the maker's code. */
package beldetia.util;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class IO {
    public static final Charset UTF8 = StandardCharsets.UTF_8;

    /** A reader in the encoding that the stream's byte order mark names, UTF-8 without one. */
    public static Reader readerDetectingBOM(InputStream in) throws IOException {
        BufferedInputStream b = new BufferedInputStream(in);
        b.mark(3);
        int c1 = b.read(), c2 = b.read(), c3 = b.read();
        if (c1 == 0xEF && c2 == 0xBB && c3 == 0xBF) return new InputStreamReader(b, UTF8);
        b.reset();
        if (c1 == 0xFE && c2 == 0xFF) { b.skip(2); return new InputStreamReader(b, StandardCharsets.UTF_16BE); }
        if (c1 == 0xFF && c2 == 0xFE) { b.skip(2); return new InputStreamReader(b, StandardCharsets.UTF_16LE); }
        return new InputStreamReader(b, UTF8);
    }

    public static BufferedWriter bufferedFileWriter(File f, Charset cs) throws IOException {
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), cs));
    }
}
