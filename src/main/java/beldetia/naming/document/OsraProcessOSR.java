/*
 * Runs the osra executable on an image and turns what it prints into SMILES strings with
 * confidence values. The image goes to the file D2SPDF2XHTML.writeTemp returns, which is deleted
 * once the run ends, even when it fails. The executable is picked by platform from the installed
 * component's directory. Standard output is read in full before waiting for the process, error
 * output is discarded, and a nonzero exit raises IOException.
 */
package beldetia.naming.document;

import beldetia.marvin.util.Environment;
import beldetia.marvin.util.InstalledComponent;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Optical structure recognition: executes the osra executable on an image, which prints each
 * structure it recognises as SMILES with its confidence estimate.
 */
public class OsraProcessOSR {

    private static final InstalledComponent installedExec = InstalledComponent.get("osra", "2.1", true);

    /** A structure recognised in an image. */
    public static class Result {
        public final String smiles;
        public final double confidence;

        Result(String smiles, double confidence) {
            this.smiles = smiles;
            this.confidence = confidence;
        }
    }

    /**
     * Also reports false when looking up the install directory throws, not only when it is null.
     */
    public boolean isAvailable() {
        try {
            return installedExec.getInstalledDir() != null;
        } catch (IOException e) {
            return false;
        }
    }

    public List<Result> process(BufferedImage image) throws IOException, InterruptedException {
        File imageFile = D2SPDF2XHTML.writeTemp(image);
        try {
            return process(imageFile);
        } finally {
            imageFile.delete();
        }
    }

    private List<Result> process(File imageFile) throws IOException, InterruptedException {
        String bits = System.getProperty("sun.arch.data.model");
        // For example, a data model of "64" on Linux gives "osra.linux-x64".
        String name = Environment.LINUX ? "osra.linux-x" + bits : Environment.MSWINDOWS ? "osra.win.exe" : "osra";
        File dir = installedExec.getInstalledDir();
        if (dir == null) {
            throw new IOException("OSRA is not installed");
        }
        ProcessBuilder pb = new ProcessBuilder(new File(dir, name).getPath(), "-f", "smi", "-p", imageFile.getPath());
        pb.redirectError(ProcessBuilder.Redirect.DISCARD);
        Process process = pb.start();
        String output;
        // Reading all output before waitFor keeps the process from stalling on a full pipe.
        try (InputStream in = process.getInputStream()) {
            output = new String(in.readAllBytes(), "UTF-8");
        }
        if (process.waitFor() != 0) {
            throw new IOException("OSRA failed on " + imageFile);
        }
        List<Result> res = new ArrayList<Result>();
        // Only lines with exactly two fields count: "CCO 2.5" gives SMILES CCO with confidence
        // 2.5, while blank lines are skipped.
        for (String line : output.split("\n")) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 2) {
                res.add(new Result(fields[0], Double.parseDouble(fields[1])));
            }
        }
        return res;
    }
}
