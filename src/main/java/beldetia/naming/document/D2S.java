package beldetia.naming.document;

import beldetia.formats.MolInputStream;
import beldetia.license.LicenseHandler;
import beldetia.naming.DocumentToStructure;
import beldetia.struc.Molecule;
import beldetia.util.IO;
import beldetia.util.LoggingUtil;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.tika.metadata.Metadata;

/**
 * Extracts structures from a document. The document is parsed on a background thread
 * and the found structures can be retrieved with {@link #hasNext()} and {@link #next()}.
 */
public class D2S implements TikaParser.EventHandler {
    /**
     * Options for document processing
     */
    public static class Options {
        /**
         * Search SMILES strings
         */
        public boolean enableSmiles = true;
        /**
         * Search InChI strings
         */
        public boolean enableInChI = true;
        /**
         * Search images with OSR
         */
        public OnOffDefault enableOSRA = OnOffDefault.Default;
        /**
         * Render PDFs as images and run OSR on them
         */
        public boolean runOsraOnRenderedPDF = false;
        /**
         * Parse names as text
         */
        public boolean enableText = true;
        /**
         * Parse OLE objects (such as MS Word equations and Chemdraw drawings)
         */
        public boolean enableOle = true;
        /**
         * Attempt to recognize acronyms
         */
        public boolean enableAcronyms = false;
        /**
         * Do not recognize structures unless clearly marked as such
         */
        public boolean strictStructureFormats = false;
        /**
         * Recognize vernacular names
         */
        public boolean enableVernacular = false;
        /**
         * minimum confidence of a name/structure hit. Must be between 0. and 1.
         */
        public double confidence = 0.3;
        /**
         * Filter the structures recognized by OSR
         */
        public boolean filterOSR = true;
        /**
         * First page to read.
         */
        public int startPage = Integer.MIN_VALUE;
        /**
         * Last page to read.
         */
        public int endPage = Integer.MAX_VALUE;
        /**
         * In case the content type cannot be recognized from the content of the document (e.g. the file begins with "&lt;html&gt;"),
         * one may provide a different hint such as "text/html".
         */
        public String contentType = null;
        /**
         * Attempt to identify structures in document metadata
         */
        public boolean metadata = false;
        /**
         * Attempt to identify molecules in document metadata
         */
        public boolean metadataMol = false;
        /**
         * Timeout in seconds. When specified, {@link D2S#hasNext()} fails after this time.
         *
         * When set to 0 (the default), no timeout is applied.
         */
        public int timeout = 0;
        /**
         * Use the character positions reported by PDFBox
         */
        public boolean pdfboxCharPos = false;
        /**
         * Options for name to structure conversion
         */
        public beldetia.naming.n2s.Options n2sOptions = new beldetia.naming.n2s.Options(null, false, true, 5, false, true);
        {
            // These settings apply to every new Options before the constructor body runs.
            n2sOptions.convertElements = beldetia.naming.n2s.Options.OnOffDefault.Default;
            n2sOptions.casNames = false;
            n2sOptions.casNumbers = false;
        }

        private String insideTag = null;

        /**
         * Keep the image data of the hits
         */
        public boolean keepImages = false;

        public Options() {
        }

        public enum OnOffDefault {
            On,
            Off,
            Default
        }

        public Options enableCAS(boolean enable) {
            n2sOptions.casNumbers = enable;
            return this;
        }

        public void insideTag(String tag) {
            this.insideTag = tag;
        }

        public String getInsideTag() {
            return insideTag;
        }

        public void setStartPage(int startPage) {
            this.startPage = startPage;
        }

        public void setEndPage(int endPage) {
            this.endPage = endPage;
        }
    }

    /**
     * Starts parsing the document.
     *
     * @param document
     */
    public D2S(InputStream document) {
        this(document, new Options());
    }

    /**
     * Starts parsing the document.
     *
     * @param document
     * @param options
     */
    public D2S(InputStream document, Options options) {
        this(document, new Metadata(), options);
    }

    /**
     * Starts parsing the text.
     * 
     * @param text
     */
    public D2S(String text) {
        this(text, new Options());
    }

    /**
     * Starts parsing the text.
     * 
     * @param text
     * @param options
     */
    public D2S(String text, Options options) {
        this(new ByteArrayInputStream(text.getBytes(IO.UTF8)), utf8(new Metadata()), options);
    }

    private static Metadata utf8(Metadata metadata) {
        metadata.set("Content-Encoding", IO.UTF8.name());
        return metadata;
    }

    /**
     * Number of pool threads actively parsing documents
     */
    static int getAliveThreadCount() {
        // The cast holds because newCachedThreadPool returns a ThreadPoolExecutor.
        return ((ThreadPoolExecutor) pool).getActiveCount();
    }

    private static AtomicInteger tikaThreadID = new AtomicInteger(0);

    private D2S(InputStream document, Metadata metadata, Options options) {
        LicenseHandler.getInstance().checkLicense("Document to Structure");
        // This name is used only in log messages; the pool thread has its own numbered name.
        threadName = "Tika thread";
        if (document instanceof MolInputStream) {
            MolInputStream mis = (MolInputStream) document;
            String path = mis.getPath();
            if (path != null) {
                metadata.add("resourceName", path);
                threadName += " for " + path;
            }
            if (mis.getEncoding() != null) {
                metadata.add("Content-Encoding", mis.getEncoding().name());
            }
        }
        // Parsing starts here, so the background thread runs as soon as the constructor returns.
        tikaThread = pool.submit(new TikaParser(document, metadata, this, options));
        startTime = System.currentTimeMillis();
        if (options.timeout == 0) {
            deadlineTime = Long.MAX_VALUE;
        } else {
            // The product is int arithmetic, so timeouts above about 2147483 seconds overflow
            // before widening to long.
            deadlineTime = startTime + options.timeout * 1000;
        }

    }

    private static final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread res = new Thread(r,"Tika thread " + tikaThreadID.incrementAndGet());
            // Daemon threads do not keep the JVM alive when a caller never closes the D2S.
            res.setDaemon(true);
            return res;
        }
    });

	    private long startTime, deadlineTime;
    private String threadName;
    private Future<?> tikaThread;

    /**
     * At most 100 hits are buffered; the parser thread blocks in put until the consumer catches
     * up.
     */
    private BlockingQueue<Molecule> hits = new ArrayBlockingQueue<>(100);

    @Override
    public void foundHit(Molecule m) {
        try {
            hits.put(m);
        } catch (InterruptedException e) {
            if (log.isLoggable(Level.FINE)) log.log(Level.FINE, "Interrupted " + Thread.currentThread().getName(), e);
            // Unchecked so the interruption passes through the parser callbacks and ends the
            // parse.
            throw new StopD2SException(e);
        }
    }
    static class StopD2SException extends RuntimeException {
        StopD2SException(Exception cause) {
            super(cause);
        }
    }

    private Molecule next;

    /**
     * A shared sentinel compared by identity marks the end of the queue.
     */
    private final static Molecule endOfDocument = new Molecule();

    private Throwable abortionCause;

    @Override
    public void endOfDocument() {
        foundHit(endOfDocument);
    }

    @Override
    public void abort(Throwable t) {
        // Set before the sentinel is queued, so the consumer sees the cause once it receives the
        // sentinel.
        abortionCause = t;
        endOfDocument();
    }

    public boolean hasNext() throws IOException {
        if (next == endOfDocument) return false;
        if (next != null) return true;
        long timeout;
        try {
            timeout = deadlineTime - System.currentTimeMillis();
            // When the deadline has already passed the queue is not polled and a timeout is
            // reported.
            if (timeout > 0) next = hits.poll(timeout, TimeUnit.MILLISECONDS);
            if (next == null) {
                throw new IOException("Timeout reached after " + (System.currentTimeMillis() - startTime) + "ms");
            }
        } catch (InterruptedException e) {
            throw new IOException("d2s was interrupted", e);
        }
        // A failure is reported only after the sentinel arrives, so hits found before it are still
        // returned.
        if (abortionCause != null) {
            throw new IOException("Document parsing failed", abortionCause);
        }
        return next != endOfDocument;
	}

    public Molecule next() throws IOException {
        if (hasNext()) {
            Molecule res = next;
            next = null;
            return res;
        } else {
            throw new NoSuchElementException();
        }
    }

    /**
     * Closes the D2S object and releases any resources. D2S works with a thread pool so unclosed D2S instances are not
     * a problem to GC but will consume a Thread somewhere.
     */
    public void close() {
        log.fine("Interrupting " + threadName);
        // Interrupting the parser makes a blocked put throw StopD2SException, which frees the pool
        // thread.
        tikaThread.cancel(true);
    }

    public static void main(String[] args) throws IOException {
        InputStream in = new FileInputStream(args[0]);
        D2S d2s = new D2S(in);
        while (d2s.hasNext()) {
            System.out.print(d2s.next().toFormat("cxsmiles:T*"));
        }
        System.out.println("THE END");
    }

    private static final Logger log = LoggingUtil.getLogger(DocumentToStructure.class);

}
