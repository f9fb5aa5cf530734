package beldetia.marvin.io.formats.name.util;

import java.io.IOException;

/**
 * Reads the lines of the encoded dictionary data (table1.dat). This build has no decoder for
 * that data: every line is refused, and the dictionaries that need it stay empty.
 */
public class NamingDataLoader {
    public static String read(String line) throws IOException {
        // Every call throws, so callers never get a line back.
        throw new IOException("Encoded dictionary data cannot be read by this build");
    }
}
