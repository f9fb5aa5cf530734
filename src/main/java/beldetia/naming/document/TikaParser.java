package beldetia.naming.document;

import beldetia.naming.DocumentExtractor;
import beldetia.struc.Molecule;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.mime.MediaType;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.io.StringReader;
import java.util.Map;

/**
 * The background work of D2S: gets the text of the document with Tika (XML through
 * TrivialXMLParser), or with OCR from an image or a scanned PDF that has no text, keeps the pages
 * asked for, finds the chemical names in it and hands each structure to the event handler, with
 * the name and its position in the text ("name" and "position" properties).
 */
public class TikaParser implements Runnable {
    /** Receives what the parser finds. */
    public interface EventHandler {
        void foundHit(Molecule m);

        void endOfDocument();

        /** The parse failed; the cause is reported after the hits found so far. */
        void abort(Throwable t);
    }

    private final InputStream document;
    private final Metadata metadata;
    private final EventHandler handler;
    private final D2S.Options options;

    public TikaParser(InputStream document, Metadata metadata, EventHandler handler, D2S.Options options) {
        this.document = document;
        this.metadata = metadata;
        this.handler = handler;
        this.options = options;
    }

    @Override
    public void run() {
        try {
            byte[] data = document.readAllBytes();
            String text = text(new ByteArrayInputStream(data));
            if (text.trim().isEmpty()) {
                text = ocrText(data, new TesseractProcessOCR());
            }
            if (options.enableText) {
                DocumentExtractor extractor = new DocumentExtractor(new StringReader(text));
                extractor.setCasNumbers(options.n2sOptions.casNumbers);
                extractor.process();
                for (DocumentExtractor.Hit hit : extractor.getHits()) {
                    Molecule m = hit.structure;
                    m.setName(hit.text);
                    m.setProperty("name", hit.text);
                    m.setProperty("position", Integer.toString(hit.position));
                    handler.foundHit(m);
                }
            }
            handler.endOfDocument();
        } catch (D2S.StopD2SException e) {
            // the consumer closed the D2S
        } catch (Throwable t) {
            handler.abort(t);
        }
    }

    /**
     * The text that OCR reads in an image or PDF document; empty for other documents and when
     * the OCR engine is not installed.
     */
    String ocrText(byte[] data, OCR ocr) throws Exception {
        String type = String.valueOf(metadata.get(Metadata.CONTENT_TYPE));
        String extension = type.startsWith("image/png") ? ".png" : type.startsWith("image/tiff") ? ".tiff"
                : type.startsWith("application/pdf") ? ".pdf" : null;
        if (extension == null || !ocr.isAvailable()) {
            return "";
        }
        File file = File.createTempFile("d2s", extension);
        try {
            Files.write(file.toPath(), data);
            String text = ocr.process(file);
            return text == null ? "" : text;
        } finally {
            file.delete();
        }
    }

    /** The text of the pages asked for. */
    String text(InputStream document) throws Exception {
        AutoDetectParser parser = new AutoDetectParser();
        Map<MediaType, Parser> parsers = parser.getParsers();
        parsers.put(MediaType.application("xml"), new TrivialXMLParser());
        parser.setParsers(parsers);
        if (options.contentType != null) {
            metadata.set(Metadata.CONTENT_TYPE, options.contentType);
        }
        PageText pages = new PageText();
        parser.parse(document, pages, metadata, new ParseContext());
        return pages.text.toString();
    }

    /**
     * Collects the characters of the body on the pages between the start and end page (the whole
     * body when there are no pages).
     */
    private class PageText extends DefaultHandler {
        final StringBuilder text = new StringBuilder();
        private int page = 1;
        private boolean paged;
        private boolean body;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
            body |= "body".equals(localName);
            if ("div".equals(localName) && "page".equals(atts.getValue("class"))) {
                page = paged ? page + 1 : 1;
                paged = true;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            body &= !"body".equals(localName);
            if (localName.matches("p|div|h[1-6]|li|td|th|tr|br|title")) {
                append("\n".toCharArray(), 0, 1);
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            append(ch, start, length);
        }

        @Override
        public void ignorableWhitespace(char[] ch, int start, int length) {
            append(ch, start, length);
        }

        private void append(char[] ch, int start, int length) {
            if (body && page >= options.startPage && page <= options.endPage) {
                text.append(ch, start, length);
            }
        }
    }
}
