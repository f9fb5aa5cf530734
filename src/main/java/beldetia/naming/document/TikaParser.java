package beldetia.naming.document;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.naming.DocumentExtractor;
import beldetia.struc.Molecule;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.tika.extractor.EmbeddedDocumentExtractor;
import org.apache.tika.extractor.ParsingEmbeddedDocumentExtractor;
import org.apache.tika.metadata.Metadata;
import org.apache.tika.mime.MediaType;
import org.apache.tika.parser.AutoDetectParser;
import org.apache.tika.parser.ParseContext;
import org.apache.tika.parser.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.xml.parsers.SAXParserFactory;

/**
 * The background work of D2S: gets the text of the document with Tika (XML through
 * TrivialXMLParser), or with OCR from an image or a scanned PDF that has no text, keeps the pages
 * asked for, finds the chemical names in it and hands each structure to the event handler, with
 * the name and its position in the text ("name" and "position" properties). Structures drawn in
 * the document's images are recognised with OSRA, as the options ask.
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
    /** The images of embedded documents that Tika handed over. */
    private final List<BufferedImage> embeddedImages = new ArrayList<BufferedImage>();

    /**
     * The stream is read to its end once, in run, and this class does not close it.
     */
    public TikaParser(InputStream document, Metadata metadata, EventHandler handler, D2S.Options options) {
        this.document = document;
        this.metadata = metadata;
        this.handler = handler;
        this.options = options;
    }

    @Override
    public void run() {
        try {
            // The document is buffered once, so text extraction, OCR and image recognition each
            // get a fresh stream over the same bytes.
            byte[] data = document.readAllBytes();
            String text = text(new ByteArrayInputStream(data));
            // OCR is tried only when Tika finds no text, as with a bare image or a scanned PDF.
            // For other types ocrText gives empty text.
            if (text.trim().isEmpty()) {
                text = ocrText(data, new TesseractProcessOCR());
            }
            // A null key marks hits of the body text, and metadata hits carry their key.
            search(text, null);
            // Tika gives a value under several keys ("title", "dc:title"): each is read once
            Set<String> searched = new HashSet<String>(), read = new HashSet<String>();
            for (String key : metadata.names()) {
                for (String value : metadata.getValues(key)) {
                    // Only title, subject, keyword(s) and description are searched, with or
                    // without a prefix such as "dc:", and case is ignored.
                    if (options.metadata && key.matches("(?i)(.*:)?(title|subject|keywords?|description)")
                            && searched.add(value)) {
                        search(value, key);
                    }
                    // A whole metadata value may itself be a name or a structure string. Each
                    // distinct value is tried once across all keys.
                    Molecule m = options.metadataMol && read.add(value)
                            ? extractor(null).structure(value.trim(), true) : null;
                    if (m != null) {
                        m.setName(value.trim());
                        m.setProperty("name", value.trim());
                        m.setProperty("metadata", key);
                        handler.foundHit(m);
                    }
                }
            }
            // Recognition runs after the text and metadata, so its hits come last, before
            // endOfDocument.
            recognise(data);
            handler.endOfDocument();
        } catch (D2S.StopD2SException e) {
            // the consumer closed the D2S
        } catch (Throwable t) {
            // Any other failure, errors included, goes to abort, and endOfDocument is then not
            // called.
            handler.abort(t);
        }
    }

    /**
     * Hands on the names, and the SMILES and InChI strings, of the text; a text of the metadata
     * has the key of its value.
     */
    private void search(String text, String metadataKey) throws IOException {
        // With all three kinds of text search off, no extractor is built.
        if (!options.enableText && !options.enableSmiles && !options.enableInChI) {
            return;
        }
        // A fresh extractor for each text, so the hits of one text are not mixed with another's.
        DocumentExtractor extractor = extractor(new StringReader(text));
        extractor.process();
        for (DocumentExtractor.Hit hit : extractor.getHits()) {
            Molecule m = hit.structure;
            m.setName(hit.text);
            m.setProperty("name", hit.text);
            m.setProperty("position", Integer.toString(hit.position));
            m.setProperty("metadata", metadataKey);
            handler.foundHit(m);
        }
    }

    /**
     * Hands on the structures that OSRA recognises in an image document, in the images of
     * embedded documents and, when asked, in the rendered pages of a PDF: those of at least the
     * confidence asked for and, with filterOSR, neither a lone atom nor with a valence error.
     */
    private void recognise(byte[] data) throws Exception {
        OsraProcessOSR osr = new OsraProcessOSR();
        // Off never runs OSRA, and Default runs it only when osra is installed. On runs it anyway,
        // and a missing osra then fails the job with an IOException.
        if (options.enableOSRA == D2S.Options.OnOffDefault.Off
                || options.enableOSRA == D2S.Options.OnOffDefault.Default && !osr.isAvailable()) {
            return;
        }
        // String.valueOf turns a missing content type into "null", which matches none of the
        // prefixes below.
        String type = String.valueOf(metadata.get(Metadata.CONTENT_TYPE));
        // The embedded images are collected during text(), so text must run before recognise.
        List<BufferedImage> images = new ArrayList<BufferedImage>(embeddedImages);
        // ImageIO.read gives null for an image it cannot decode, and the document then is not
        // treated as an image.
        BufferedImage document = type.startsWith("image/") ? ImageIO.read(new ByteArrayInputStream(data)) : null;
        if (document != null) {
            images.add(document);
        } else if (options.runOsraOnRenderedPDF && type.startsWith("application/pdf")) {
            PDDocument doc = PDDocument.load(new ByteArrayInputStream(data));
            try {
                List<?> pages = doc.getDocumentCatalog().getAllPages();
                // Pages are 1-based and clamped to the document. startPage 0 and endPage 1000 on a
                // 3-page PDF render pages 1 to 3.
                for (int p = Math.max(1, options.startPage); p <= Math.min(pages.size(), options.endPage); p++) {
                    // Rendered in RGB at 150 dpi.
                    images.add(((PDPage) pages.get(p - 1)).convertToImage(BufferedImage.TYPE_INT_RGB, 150));
                }
            } finally {
                doc.close();
            }
        }
        for (BufferedImage image : images) {
            for (OsraProcessOSR.Result r : osr.process(image)) {
                Molecule m;
                try {
                    // SMILES that cannot be imported are skipped without a report.
                    m = MolImporter.importMol(r.smiles, "smiles");
                } catch (MolFormatException e) {
                    continue;
                }
                // The confidence threshold always applies. filterOSR also drops lone atoms and
                // structures with a valence error.
                if (r.confidence < options.confidence
                        || options.filterOSR && (m.getAtomCount() < 2 || m.hasValenceError())) {
                    continue;
                }
                m.setName(r.smiles);
                m.setProperty("name", r.smiles);
                m.setProperty("confidence", Double.toString(r.confidence));
                // The whole image, not only the structure's region, is attached as Base64 PNG to
                // every hit found in it.
                if (options.keepImages) {
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(image, "png", png);
                    m.setProperty("image", Base64.getEncoder().encodeToString(png.toByteArray()));
                }
                handler.foundHit(m);
            }
        }
    }

    /**
     * Built with a null reader for metadata values, which are converted with structure() rather
     * than process().
     */
    private DocumentExtractor extractor(StringReader text) {
        DocumentExtractor extractor = new DocumentExtractor(text);
        extractor.setOptions(options);
        return extractor;
    }

    /**
     * The text that OCR reads in an image or PDF document; empty for other documents and when
     * the OCR engine is not installed.
     */
    String ocrText(byte[] data, OCR ocr) throws Exception {
        String type = String.valueOf(metadata.get(Metadata.CONTENT_TYPE));
        // Only PNG, TIFF and PDF go to OCR, and the temporary file's extension carries the type.
        String extension = type.startsWith("image/png") ? ".png" : type.startsWith("image/tiff") ? ".tiff"
                : type.startsWith("application/pdf") ? ".pdf" : null;
        if (extension == null || !ocr.isAvailable()) {
            return "";
        }
        File file = File.createTempFile("d2s", extension);
        try {
            Files.write(file.toPath(), data);
            String text = ocr.process(file);
            // A null result becomes empty text.
            return text == null ? "" : text;
        } finally {
            file.delete();
        }
    }

    /** The text of the pages asked for. */
    String text(InputStream document) throws Exception {
        // A new parser for each call, with XML routed to TrivialXMLParser.
        AutoDetectParser parser = new AutoDetectParser();
        Map<MediaType, Parser> parsers = parser.getParsers();
        parsers.put(MediaType.application("xml"), new TrivialXMLParser());
        parser.setParsers(parsers);
        // A content type from the options is set in the metadata before parsing, as the type hint
        // for detection.
        if (options.contentType != null) {
            metadata.set(Metadata.CONTENT_TYPE, options.contentType);
        }
        PageText pages = new PageText();
        ParseContext context = new ParseContext();
        if (options.enableOle) {
            // embedded documents are parsed only when the context hands Tika a parser
            context.set(Parser.class, parser);
            context.set(EmbeddedDocumentExtractor.class, new ParsingEmbeddedDocumentExtractor(context) {
                @Override
                public void parseEmbedded(InputStream stream, ContentHandler content, Metadata embedded, boolean html)
                        throws SAXException, IOException {
                    // The embedded stream is buffered, so it can be tried as an image and
                    // otherwise parsed as a document.
                    byte[] bytes = stream.readAllBytes();
                    BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
                    // Embedded images add no text. OSRA reads them later in recognise.
                    if (image != null) {
                        embeddedImages.add(image);
                    } else {
                        super.parseEmbedded(new ByteArrayInputStream(bytes), content, embedded, html);
                    }
                }
            });
        }
        // Buffered again, so the SAX pass below can reread the same bytes.
        byte[] data = document.readAllBytes();
        parser.parse(new ByteArrayInputStream(data), pages, metadata, context);
        String type = String.valueOf(metadata.get(Metadata.CONTENT_TYPE));
        if (options.getInsideTag() != null && type.contains("xml") && !type.contains("html")) {
            // TrivialXMLParser reports no elements, so the element is looked for with a SAX parser
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes SAX fill localName, which PageText compares.
            factory.setNamespaceAware(true);
            // A fresh collector, so the text of the Tika pass is discarded.
            pages = new PageText();
            factory.newSAXParser().parse(new ByteArrayInputStream(data), pages);
        }
        return pages.text.toString();
    }

    /**
     * Collects the characters of the body (of an HTML document; of other documents, all of them)
     * on the pages between the start and end page (the whole body when there are no pages), and
     * only inside the element the options name, when they name one.
     */
    private class PageText extends DefaultHandler {
        final StringBuilder text = new StringBuilder();
        /**
         * Stays 1 until the first page div, and a document without page divs stays on page 1
         * throughout.
         */
        private int page = 1;
        private boolean paged;
        private boolean body;
        private boolean html;
        /**
         * Depth of open elements named by the insideTag option; nested ones count each.
         */
        private int inside;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
            html |= "html".equals(localName);
            body |= "body".equals(localName);
            if (localName.equalsIgnoreCase(String.valueOf(options.getInsideTag()))) {
                inside++;
            }
            if ("div".equals(localName) && "page".equals(atts.getValue("class"))) {
                // The first page div starts page 1 and each later one advances it, so the third
                // page div is page 3.
                page = paged ? page + 1 : 1;
                paged = true;
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            // Leaving body stops collection in an HTML document.
            body &= !"body".equals(localName);
            if (localName.equalsIgnoreCase(String.valueOf(options.getInsideTag()))) {
                inside--;
            }
            // Block and line elements end with a newline, so words of neighbouring blocks do not
            // run together. The newline passes the same page and element filter.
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
            // Outside HTML every character counts; in HTML only those inside body.
            if ((body || !html) && page >= options.startPage && page <= options.endPage
                    && (inside > 0 || options.getInsideTag() == null)) {
                text.append(ch, start, length);
            }
        }
    }
}
