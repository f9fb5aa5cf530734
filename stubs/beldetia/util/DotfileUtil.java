/*
 * Stand-in for the maker's toolkit class beldetia.util.DotfileUtil: files in the user's
 * dot-directory, ~/.beldetia (the system property beldetia.dotdir points elsewhere). Not the maker's code.
 */
package beldetia.util;

import java.io.File;
import java.io.IOException;

public class DotfileUtil {
    public static File getDotDir() {
        String dir = System.getProperty("beldetia.dotdir");
        return dir != null ? new File(dir) : new File(System.getProperty("user.home"), ".beldetia");
    }

    /** @return the file of that name in the dot-directory, whether it exists or not */
    public static File getDotFile(String name) {
        return new File(getDotDir(), name.startsWith("/") ? name.substring(1) : name);
    }

    /** Like getDotFile, creating the folders on the way to the file. */
    public static File getDotFileWithEnsuredPath(String name) throws IOException {
        File f = getDotFile(name);
        if (!f.getParentFile().isDirectory() && !f.getParentFile().mkdirs()) {
            throw new IOException("Cannot create " + f.getParentFile());
        }
        return f;
    }
}
