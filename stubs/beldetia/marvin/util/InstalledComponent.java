/*
 * Stand-in for the maker's toolkit class beldetia.marvin.util.InstalledComponent, which installs
 * bundled third-party programs. This one installs nothing: it points at the host's own copy
 * (Debian's tesseract-ocr and osra packages). For a program it writes, in a folder of the dot-directory, a
 * launcher under the platform name the caller expects, which runs the host's program with the
 * single-dash long options of older versions ("-psm") given in today's form ("--psm"); for data
 * it finds the host's language data folder. Not the maker's code.
 */
package beldetia.marvin.util;

import beldetia.util.DotfileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class InstalledComponent {
    private final String name;
    private final boolean executable;

    private InstalledComponent(String name, boolean executable) {
        this.name = name;
        this.executable = executable;
    }

    public static InstalledComponent get(String name, String version, boolean executable) {
        return new InstalledComponent(name, executable);
    }

    /** @return the folder of the component, or null when the host does not have it */
    public File getInstalledDir() throws IOException {
        if (!executable) return findData();
        File program = findOnPath(name);
        if (program == null) return null;
        File dir = DotfileUtil.getDotFileWithEnsuredPath("components/" + name + "/x").getParentFile();
        String bits = System.getProperty("sun.arch.data.model");
        String platformName = Environment.LINUX ? name + ".linux-x" + bits : Environment.MSWINDOWS ? name + ".win.exe" : name;
        File launcher = new File(dir, platformName);
        String script = "#!/bin/sh\nfor a; do shift; case \"$a\" in -[a-z][a-z]*) set -- \"$@\" \"-$a\";; *) set -- \"$@\" \"$a\";; esac; done\n"
                + "exec '" + program.getPath() + "' \"$@\"\n";
        Files.write(launcher.toPath(), script.getBytes("UTF-8"));
        launcher.setExecutable(true);
        return dir;
    }

    private static File findOnPath(String program) {
        for (String p : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            File f = new File(p, program);
            if (f.canExecute()) return f;
        }
        return null;
    }

    /** The data folder "PROGRAM-data": PROGRAM's tessdata-style folder under /usr/share. */
    private File findData() {
        String program = name.endsWith("-data") ? name.substring(0, name.length() - 5) : name;
        File share = new File("/usr/share/" + program + "-ocr");
        File[] versions = share.listFiles();
        if (versions == null) return null;
        for (File v : versions) {
            File data = new File(v, "tessdata");
            if (data.isDirectory()) return data;
        }
        File data = new File(share, "tessdata");
        return data.isDirectory() ? data : null;
    }
}
