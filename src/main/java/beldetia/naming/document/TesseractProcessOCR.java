/*
 * Converts images and PDFs to text by running an external tesseract executable. process(File)
 * chooses a path by file extension. PNG and TIFF files go straight to processImage. For a PDF,
 * each page's embedded images go through process(BufferedImage), which writes a temporary image
 * file and then calls processImage. processImage builds a command line, sets TESSDATA_PREFIX to
 * the installed data directory, waits for the process, and reads the text tesseract wrote to a
 * temporary output file. A StreamGobbler thread drains the process's merged output so its message
 * can be reported when the exit value is nonzero.
 */
package beldetia.naming.document;

import beldetia.marvin.util.Environment;
import beldetia.marvin.util.InstalledComponent;
import beldetia.util.LoggingUtil;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDXObjectImage;

/**
 * Execute the tesseract executable.
 */
public class TesseractProcessOCR implements OCR {

    private static final String version = "3.01";

    private static final InstalledComponent installedExec =
            InstalledComponent.get("tesseract", version, true);

    private static final InstalledComponent installedData =
            InstalledComponent.get("tesseract-data", version, false);

    @Override
    public boolean isAvailable() {
        try {
            // OCR needs both the executable and the language data to be installed. If looking up
            // either directory throws, OCR is reported as unavailable.
            return installedExec.getInstalledDir() != null && installedData.getInstalledDir() != null;
        } catch (IOException e) {
            logger.log(Level.WARNING, "Tesseract could not be installed, OCR is disabled", e);
            return false;
        }
    }

    @Override
    public String process(File document) throws IOException, InterruptedException {
        // Lowercasing makes the extension match case-insensitive. Any other extension, such as
        // ".tif" or ".jpg", returns null instead of throwing.
        String name = document.getName().toLowerCase();
        if (name.endsWith(".png") || name.endsWith(".tiff")) {
            return processImage(document, "eng");
        } else if (name.endsWith(".pdf")) {
            return processPDF(document, "eng");
        }
        return null;
    }

    /**
     * Joins the OCR text of every image in each page's resources, in page order, with nothing
     * between images. A page without images adds nothing, and text drawn directly on the page is
     * not read.
     */
    private String processPDF(File documentFile, String lang) throws IOException, InterruptedException {
        StringBuilder completeText = new StringBuilder();
        PDDocument doc = PDDocument.load(documentFile);
        List<PDPage> pages = doc.getDocumentCatalog().getAllPages();
        for (PDPage page : pages) {
            Map images = page.findResources().getImages();
            for (Object value : images.values()) {
                PDXObjectImage image = (PDXObjectImage) value;
                String ocredText = process(image.getRGBImage());
                completeText.append(ocredText);
            }
        }
        doc.close();
        return completeText.toString();
    }

    private final String LANG_OPTION = "-l";
    private final String PSM_OPTION = "-psm"; // pagesegmode
    private final String EOL = "\n";

    @SuppressWarnings("unused")
    private File tessExecutable;

    static final String OUTPUT_FILE_NAME = "TessOutput";
    static final String FILE_EXTENSION = ".txt";
    @SuppressWarnings("unused")
    private String psm;

    public TesseractProcessOCR() {
        psm = "6";
    }

    /**
     * The executable is resolved once and cached in tessExecutable. If the file lacks execute
     * permission, it is set so that ProcessBuilder can start it.
     */
    private File getExecutable() throws IOException {
        if (tessExecutable == null) {
            File lib = installedExec.getInstalledDir();
            tessExecutable = new File(lib, getExecutableName());
            logger.log(Level.FINE, "Tesseract executable: " + tessExecutable);
            if (!tessExecutable.canExecute()) {
                tessExecutable.setExecutable(true);
            }
        }
        return tessExecutable;
    }

    private static String getExecutableName() {
        // This property gives the JVM's data model, for example "64", so a 64-bit Linux JVM picks
        // "tesseract.linux-x64".
        String bits = System.getProperty("sun.arch.data.model");
        if (Environment.LINUX) {
            return "tesseract.linux-x" + bits;
        } else if (Environment.MSWINDOWS) {
            return "tesseract.win.exe";
        } else {
            return "tesseract";
        }
    }

    /**
     * Returns null, after logging a warning, both when the lookup throws and when no directory is
     * installed.
     */
    private File getTessDir() {
        File res;
        try {
            res = installedData.getInstalledDir();
        } catch (IOException e) {
            e.printStackTrace();
            logger.log(Level.WARNING, "OCR engine data not found", e);
            return null;
        }
        if (res == null) {
            logger.log(Level.WARNING, "OCR engine data not found");
            return null;
        }
        return res;
    }

    private String processImage(File imageFile, String lang) throws IOException, InterruptedException {
        File tempTessOutputFile = File.createTempFile(OUTPUT_FILE_NAME, FILE_EXTENSION);
        // remove FILE_EXTENSION of file because a tesseract- parameter
        String outputFileName = tempTessOutputFile.getPath().substring(0, tempTessOutputFile.getPath().length() - FILE_EXTENSION.length());

        List<String> cmd = new ArrayList<String>();
        cmd.add(getExecutable().getPath());
        cmd.add(""); // will be set later
        cmd.add(outputFileName);

        cmd.add(LANG_OPTION);
        cmd.add(lang);

        cmd.add(PSM_OPTION);
        cmd.add(psm);

        long time = System.currentTimeMillis();
        ProcessBuilder pb = new ProcessBuilder();
        pb.redirectErrorStream(true);
        // The prefix value ends with a separator, for example "/opt/tess/" rather than
        // "/opt/tess".
        pb.environment().put("TESSDATA_PREFIX", getTessDir().getPath() + File.separatorChar);

        StringBuilder result = new StringBuilder();
        // Fills the placeholder at index 1 so the image path comes right after the executable and
        // before the output base name.
        cmd.set(1, imageFile.getPath());
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, cmd.toString());
        }
        pb.command(cmd);
        Process process = pb.start();
        // The merged stdout and stderr are read on a separate thread while waitFor blocks.
        // Otherwise a full pipe could stall the process.
        StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream());
        outputGobbler.start();
        int w = process.waitFor();
        if (logger.isLoggable(Level.FINER)) {
            time = (System.currentTimeMillis() - time);
            logger.log(Level.FINER, "Exit value = " + w + " after " + time + " ms");
        }
        // On success the gobbler is not joined. The output file is read as UTF-8 and each line
        // gets "\n" appended, so any non-empty result ends with a newline.
        if (w == 0) {
            String str;
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    new FileInputStream(tempTessOutputFile), "UTF-8"));
            while ((str = in.readLine()) != null) {
                result.append(str).append(EOL);
            }
            in.close();
            tempTessOutputFile.delete();
            return result.toString();
        } else { // tesseract failed
            tempTessOutputFile.delete();
            // Joining first ensures the whole process output is collected before it becomes the
            // exception message. Output that is only whitespace is replaced by a generic message.
            outputGobbler.join();
            String msg = outputGobbler.getMessage();
            if (msg.trim().length() == 0) {
                msg = "Errors occurred.";
            }
            throw new RuntimeException(msg);
        }
    }

    @Override
    public String process(BufferedImage image) throws IOException, InterruptedException {
        // The temporary image file is deleted once OCR returns or fails.
        File imageFile = D2SPDF2XHTML.writeTemp(image);
        try {
            return processImage(imageFile, "eng");
        } finally {
            imageFile.delete();
        }
    }

    /**
     * This counter is shared by all instances and only numbers the gobbler thread names:
     * "StreamGobbler thread 0", then 1, and so on.
     */
    private static int threadID = 0;

    /**
     * Reads the given stream line by line until it ends. Each line is logged at FINEST and
     * appended to outputMessage.
     */
    class StreamGobbler extends Thread {

        InputStream is;

        StringBuilder outputMessage = new StringBuilder();

        StreamGobbler(InputStream is) {
            super("StreamGobbler thread " + (threadID++));
            this.is = is;
        }

        String getMessage() {
            return outputMessage.toString();
        }

        @Override
        public void run() {
            try {
                InputStreamReader isr = new InputStreamReader(is);
                BufferedReader br = new BufferedReader(isr);
                String line = null;
                while ((line = br.readLine()) != null) {
                    if (logger.isLoggable(Level.FINEST)) {
                        logger.log(Level.FINEST, line);
                    }
                    // Lines are collected as they arrive, so getMessage is complete only after the
                    // thread has finished.
                    outputMessage.append(line).append(EOL);
                }
            } catch (IOException ioe) {
                logger.log(Level.WARNING, "Exception while reading tesseract output", ioe);
            }
        }
    }

    static final Logger logger = LoggingUtil.getLogger(TesseractProcessOCR.class);

}
