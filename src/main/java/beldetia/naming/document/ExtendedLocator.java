package beldetia.naming.document;

import org.xml.sax.Locator;

/**
 * A SAX locator that also tells how many characters of the document were read.
 */
public interface ExtendedLocator extends Locator {
    /**
     * The number of characters read so far, besides the line and column of Locator.
     */
    int getCharacterOffset();
}
