package beldetia.naming.document;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/**
 * Optical character recognition: the text of an image or a scanned document.
 */
public interface OCR {
    /** Whether the OCR engine is installed. */
    boolean isAvailable();

    /** @return the text of a PNG, TIFF or PDF file, or null for another kind of file */
    String process(File document) throws IOException, InterruptedException;

    /**
     * The text of an image held in memory, read the same way as the file variant.
     */
    String process(BufferedImage image) throws IOException, InterruptedException;
}
