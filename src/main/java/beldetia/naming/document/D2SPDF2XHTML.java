package beldetia.naming.document;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/**
 * Helpers of the PDF handling of the document job.
 */
public class D2SPDF2XHTML {
    /** Writes the image to a new temporary PNG file, which the caller deletes. */
    public static File writeTemp(BufferedImage image) throws IOException {
        // The caller owns the returned file and must delete it. createTempFile gives each call a
        // distinct name.
        File f = File.createTempFile("d2s", ".png");
        ImageIO.write(image, "png", f);
        return f;
    }
}
