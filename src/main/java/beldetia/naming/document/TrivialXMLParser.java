/*
 * Turns an XML byte stream into SAX text events for Tika and drops all markup; it registers only
 * for application/xml. Each parse call builds a fresh Processor, so the buffer and offset state
 * are never shared between calls. The Processor sends setDocumentLocator, then startDocument, then
 * any number of characters calls, then endDocument. It also serves as the handler's locator, and
 * the only position it reports is a running character offset. It does not validate or interpret
 * the XML: entity references reach the handler as written.
 */
package beldetia.naming.document;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.tika.exception.TikaException;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.mime.MediaType;
import org.apache.tika.parser.AbstractParser;
import org.apache.tika.parser.ParseContext;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class TrivialXMLParser extends AbstractParser
{
    static private final Set<MediaType> SUPPORTED_TYPES = Collections.unmodifiableSet(new HashSet<MediaType>
        (Arrays.asList(MediaType.application("xml"))));


    public Set<MediaType> getSupportedTypes(ParseContext context)
    {
        return SUPPORTED_TYPES;
    }


    public void parse(InputStream stream, ContentHandler handler, Metadata metadata, ParseContext context) throws
        IOException, SAXException, TikaException
    {
        // A new Processor per call keeps the text buffer and position from carrying over to the
        // next parse.
        new Processor().process(stream, handler);
    }


    // Strips tags and reports only the text between them
    static class Processor implements ExtendedLocator
    {
        private void process(InputStream stream, ContentHandler handler) throws IOException, SAXException
        {
            // The locator is set before startDocument so that the handler can ask for offsets
            // during every later event.
            handler.setDocumentLocator(this);
            handler.startDocument();

            final XmlReader reader = new XmlReader(stream);
            // Both counters start from zero here, so the offset only counts characters of the
            // current stream.
            position = 0;
            length = 0;
            int ch;
            while (-1 != (ch = reader.read()))
            {
                // Every character read is counted, tag characters included. For "ab<c>", position
                // is 3 when "ab" is flushed at the '<'.
                ++position;
                if ('<' == ch)
                {
                    // Pending text is flushed before a tag is skipped, so text on either side of a
                    // tag is never joined. "a<b/>c" yields "a" and then "c".
                    if (0 < length)
                    {
                        handler.characters(text, 0, length);
                        length = 0;
                    }
                    // Characters are skipped up to and including the next '>'. A '<' that is never
                    // closed swallows the rest of the input.
                    do
                    {
                        ch = reader.read();
                        ++position;
                    }
                    while ('>' != ch && -1 != ch);
                }
                else
                {
                    //Dump the buffer and start filling it all over again
                    if (MAX == length)
                    {
                        // A full buffer is flushed before the next character is stored, so long
                        // text arrives in pieces. A run of 2500 characters comes as 1024, then
                        // 1024, then 452.
                        handler.characters(text, 0, length);
                        length = 0;
                    }
                    text[length++] = (char) ch;
                }
            }
            // Text after the last tag is still in the buffer here.
            if (0 < length)
            {
                handler.characters(text, 0, length);
            }
            handler.endDocument();
        }


        /**
         * This is the buffer size, and so also the most characters a single characters call can
         * carry.
         */
        private static final int MAX = 1024;
        private char[] text = new char[MAX];
        private int length = 0;
        private int position = 0;


        @Override
        public String getPublicId()
        {
            // Only a stream is parsed, so there is no public or system identifier to report.
            return null;
        }


        @Override
        public String getSystemId()
        {
            return null;
        }


        @Override
        public int getLineNumber()
        {
            // SAX treats -1 as "not available". Lines and columns are not tracked.
            return -1;
        }


        @Override
        public int getColumnNumber()
        {
            return -1;
        }


        @Override
        public int getCharacterOffset()
        {
            // This is the number of characters consumed so far, counting the ones inside tags.
            return position;
        }
    }
}
