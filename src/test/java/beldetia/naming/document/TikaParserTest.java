/*
 * Feeds TikaParser in-memory documents built by the tests: text, HTML, XML, PDFs made with PDFBox,
 * PNGs drawn with AWT or depicted by CDK, and a ZIP. Each found name reaches the handler as a
 * Molecule carrying its position, name and structure. endOfDocument appends an "end" marker, and
 * abort stores the error, which hits then asserts is null. The options are either a default
 * D2S.Options with fields set by hand, or a comma list parsed by D2SRecordReader.parseOptions,
 * where a leading minus turns a switch off.
 */
package beldetia.naming.document;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.graphics.xobject.PDPixelMap;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import beldetia.marvin.io.formats.d2s.D2SRecordReader;
import org.apache.tika.metadata.Metadata;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openscience.cdk.depict.DepictionGenerator;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The document job behind the licence check of D2S: TikaParser with an event handler, as D2S
 * starts it.
 */
public class TikaParserTest {
    /**
     * Shared with D2STest. Here "ethanol" starts at zero-based index 15, "2-chloropropane" at 27
     * and "benzoic acid" at 59, and they are reported as 16, 28 and 60.
     */
    static final String TEXT = "The mixture of ethanol and 2-chloropropane was heated with benzoic acid.";

    /** Runs the parser and lists "position name unique-SMILES" for each hit. */
    static List<String> hits(InputStream document, D2S.Options options) throws Exception {
        List<String> res = new ArrayList<String>();
        // A one-element array lets the anonymous handler record an error, because a local variable
        // it captures must be effectively final.
        Throwable[] failure = new Throwable[1];
        new TikaParser(document, new Metadata(), new TikaParser.EventHandler() {
            public void foundHit(Molecule m) {
                // Unique SMILES ("smiles:u") lets structures be compared as plain strings.
                res.add(m.getProperty("position") + " " + m.getName() + " " + m.toFormat("smiles:u"));
            }

            public void endOfDocument() {
                res.add("end");
            }

            public void abort(Throwable t) {
                failure[0] = t;
            }
        }, options).run();
        assertNull(failure[0]);
        return res;
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The names of the hits in a document, with the "d2s" options. */
    private static List<String> names(byte[] document, String options) throws Exception {
        List<String> res = new ArrayList<String>();
        // The name is the part between the first and the last space of a hit. For "60 benzoic acid
        // X" that gives "benzoic acid", so names containing spaces come out whole.
        for (String hit : hits(new ByteArrayInputStream(document), D2SRecordReader.parseOptions(options))) {
            if (!hit.equals("end")) {
                res.add(hit.substring(hit.indexOf(' ') + 1, hit.lastIndexOf(' ')));
            }
        }
        return res;
    }

    /**
     * Parses the SMILES and writes it back as unique SMILES, so that two spellings of one
     * structure compare equal.
     */
    private static String unique(String smiles) throws Exception {
        return MolImporter.importMol(smiles, "smiles").toFormat("smiles:u");
    }

    /**
     * Lists the three hits of TEXT in order, then the end marker. offset moves every position by
     * the same amount.
     */
    private static List<String> expected(int offset) throws Exception {
        List<String> res = new ArrayList<String>();
        res.add((16 + offset) + " ethanol " + unique("CCO"));
        res.add((28 + offset) + " 2-chloropropane " + unique("CC(C)Cl"));
        res.add((60 + offset) + " benzoic acid " + unique("OC(=O)c1ccccc1"));
        res.add("end");
        return res;
    }

    /**
     * Builds one page per string, each drawn as a single line of 12 pt Helvetica at 72 points from
     * the left and 700 up. The document is then saved to bytes and closed.
     */
    static byte[] pdf(String... pages) throws Exception {
        PDDocument doc = new PDDocument();
        for (String text : pages) {
            PDPage page = new PDPage();
            doc.addPage(page);
            PDPageContentStream cs = new PDPageContentStream(doc, page);
            cs.beginText();
            cs.setFont(PDType1Font.HELVETICA, 12);
            cs.moveTextPositionByAmount(72, 700);
            cs.drawString(text);
            cs.endText();
            cs.close();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out);
        doc.close();
        return out.toByteArray();
    }

    @Test
    public void namesInTextHtmlAndPdfAreReportedWithTheirPositions() throws Exception {
        assertEquals(expected(0), hits(new ByteArrayInputStream(TEXT.getBytes("UTF-8")), new D2S.Options()));
        String html = "<html><head><title>t</title></head><body><p>The mixture of <b>ethanol</b> and"
                + " 2-chloropropane was heated with benzoic acid.</p></body></html>";
        assertEquals(expected(0), hits(new ByteArrayInputStream(html.getBytes("UTF-8")), new D2S.Options()));
        // In text extracted from the PDF, each name sits two characters later than in the plain
        // string.
        assertEquals(expected(2), hits(new ByteArrayInputStream(pdf(TEXT)), new D2S.Options()));
    }

    @Test
    public void anImageIsReadWithOcr() throws Exception {
        // Black sentence on a white background, all on one line, as input for OCR.
        BufferedImage image = new BufferedImage(1400, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 1400, 120);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 36));
        g.drawString(TEXT, 20, 70);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // OCR positions are expected to equal those of the plain text.
        assertEquals(expected(0), hits(new ByteArrayInputStream(png.toByteArray()), new D2S.Options()));
    }

    @Test
    public void onlyThePagesAskedForAreSearched() throws Exception {
        D2S.Options options = new D2S.Options();
        // Starting at page 2 of the two-page PDF skips the page that holds TEXT.
        options.setStartPage(2);
        List<String> res = hits(new ByteArrayInputStream(pdf(TEXT, "Then cyclohexanol.")), options);
        // One hit plus the end marker. "cyclohexanol" is at zero-based index 5, which plus one
        // plus the two-character PDF shift gives 8.
        assertEquals(2, res.size());
        assertEquals("8 cyclohexanol " + unique("OC1CCCCC1"), res.get(0));
    }

    @Test
    public void withTextSearchOffNothingIsFound() throws Exception {
        D2S.Options options = new D2S.Options();
        options.enableText = false;
        List<String> res = hits(new ByteArrayInputStream(TEXT.getBytes("UTF-8")), options);
        // The end marker is still sent, so it is the only entry.
        assertEquals(1, res.size());
    }

    @Test
    public void theNameConversionOptionsSelectTheConverters() throws Exception {
        // A user dictionary has one entry per line: SMILES, a tab, then the name.
        File dict = folder.newFile("custom_names.smi");
        Files.write(dict.toPath(), "CCCO\tmy solvent\n".getBytes("UTF-8"));
        byte[] text = "Add my solvent to ethanol.".getBytes("UTF-8");
        // Without dict only the systematic "ethanol" is found. "-systematic" leaves only the
        // dictionary name and "-common" leaves only ethanol, so dictionary entries fall under
        // "common".
        assertEquals(List.of("ethanol"), names(text, ""));
        assertEquals(List.of("my solvent", "ethanol"), names(text, "dict=" + dict));
        assertEquals(List.of("my solvent"), names(text, "dict=" + dict + ",-systematic"));
        assertEquals(List.of("ethanol"), names(text, "dict=" + dict + ",-common"));
    }

    @Test
    public void vernacularNamesAndAcronymsAreTakenOnlyWhenAsked() throws Exception {
        File dict = folder.newFile("custom_names.smi");
        Files.write(dict.toPath(), "O\twater\nCC(=O)N(C)C\tDMA\n".getBytes("UTF-8"));
        byte[] text = "Dissolve in water or DMA.".getBytes("UTF-8");
        // Both words are in the dictionary, yet "water" needs enableVernacular and the acronym
        // "DMA" needs enableAcronyms.
        assertEquals(List.of(), names(text, "dict=" + dict));
        assertEquals(List.of("water"), names(text, "dict=" + dict + ",enableVernacular"));
        assertEquals(List.of("DMA"), names(text, "dict=" + dict + ",enableAcronyms"));
    }

    @Test
    public void smilesAndInChIStringsAreStructuresStrictlyOnlyWhenMarked() throws Exception {
        // Besides a bare SMILES, an InChI and a SMILES marked with "SMILES:", the text has short
        // words such as I, CO, NO and H2O, which are expected not to be taken as structures.
        byte[] text = ("Aspirin CC(=O)Oc1ccccc1C(=O)O, InChI=1S/C2H6O/c1-2-3/h3H,2H2,1H3 and I, CO, NO,"
                + " H2O; SMILES: CCN.").getBytes("UTF-8");
        String aspirin = "CC(=O)Oc1ccccc1C(=O)O", inchi = "InChI=1S/C2H6O/c1-2-3/h3H,2H2,1H3";
        assertEquals(List.of(aspirin, inchi, "CCN"), names(text, ""));
        // strictStructureFormats drops the unmarked SMILES but keeps the InChI, which has its own
        // prefix, and the marked SMILES.
        assertEquals(List.of(inchi, "CCN"), names(text, "strictStructureFormats"));
        assertEquals(List.of(inchi), names(text, "-enableSmiles"));
        assertEquals(List.of(aspirin, "CCN"), names(text, "-enableInChI"));
        // The second hit is the InChI, and its third field, the structure, is ethanol.
        assertEquals(unique("CCO"), hits(new ByteArrayInputStream(text), new D2S.Options()).get(1).split(" ")[2]);
    }

    @Test
    public void onlyTheTextInsideTheTagIsSearched() throws Exception {
        byte[] html = "<html><body><h1>ethanol</h1><p>Then cyclohexanol.</p></body></html>".getBytes("UTF-8");
        assertEquals(List.of("ethanol", "cyclohexanol"), names(html, ""));
        // insideTag limits the search to the text of that element: with p the h1 heading is
        // skipped, and in the XML only the content of a counts.
        assertEquals(List.of("cyclohexanol"), names(html, "insideTag=p"));
        byte[] xml = "<?xml version=\"1.0\"?><r><a>ethanol</a> <b>cyclohexanol</b></r>".getBytes("UTF-8");
        assertEquals(List.of("ethanol"), names(xml, "insideTag=a"));
    }

    @Test
    public void theMetadataIsSearchedWhenAsked() throws Exception {
        // The title and the meta content hold a name and a SMILES outside the body.
        byte[] html = ("<html><head><title>On ethanol</title><meta name=\"structure\" content=\"CC(=O)O\"></head>"
                + "<body><p>cyclohexanol</p></body></html>").getBytes("UTF-8");
        assertEquals(List.of("cyclohexanol"), names(html, ""));
        // metadata adds the name from the metadata text after the body hits, and metadataMol adds
        // the SMILES from the meta content instead.
        assertEquals(List.of("cyclohexanol", "ethanol"), names(html, "metadata"));
        assertEquals(List.of("cyclohexanol", "CC(=O)O"), names(html, "metadataMol"));
    }

    @Test
    public void embeddedDocumentsAreSearchedUnlessOleIsOff() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the ZIP stream before reading its bytes completes the archive.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("inner.txt"));
            out.write("The flask held cyclohexanol.".getBytes("UTF-8"));
        }
        assertEquals(List.of("cyclohexanol"), names(zip.toByteArray(), ""));
        // "-enableOle" turns off the search of embedded entries, so the inner text gives no hit.
        assertEquals(List.of(), names(zip.toByteArray(), "-enableOle"));
    }

    /** A drawing of the structure, as CDK depicts it. */
    private static BufferedImage drawing(String smiles) throws Exception {
        // Fixed 400 by 300 size, with the molecule parsed from SMILES by CDK's silent builder.
        return new DepictionGenerator().withSize(400, 300)
                .depict(new SmilesParser(SilentChemObjectBuilder.getInstance()).parseSmiles(smiles)).toImg();
    }

    private static byte[] png(BufferedImage image) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    @Test
    public void structuresDrawnInImagesAreRecognisedUnlessOsrIsOff() throws Exception {
        byte[] benzoic = png(drawing("OC(=O)c1ccccc1")), paracetamol = png(drawing("CC(=O)Nc1ccc(O)cc1"));
        // A recognised structure is reported with a SMILES as its name, so both sides go through
        // unique before they are compared.
        assertEquals(unique("OC(=O)c1ccccc1"), unique(names(benzoic, "").get(0)));
        assertEquals(unique("CC(=O)Nc1ccc(O)cc1"), unique(names(paracetamol, "").get(0)));
        assertEquals(List.of(), names(benzoic, "-enableOSRA"));
        // Turning off OSRA, or setting a confidence threshold of 1.5, each leave the drawing with
        // no result.
        assertEquals(List.of(), names(benzoic, "confidence=1.5"));
        // drawn with five bonds on one carbon, which OSRA reports with a low confidence
        byte[] pentavalent = png(drawing("c1ccccc1C(C)(C)(C)C"));
        // With the threshold at 0 the pentavalent drawing is still dropped, and only "-filterOSR"
        // lets its single structure through.
        assertEquals(List.of(), names(pentavalent, "confidence=0"));
        assertEquals(1, names(pentavalent, "confidence=0,-filterOSR").size());
    }

    @Test
    public void renderedPdfPagesAreRecognisedWhenAsked() throws Exception {
        PDDocument doc = new PDDocument();
        PDPage page = new PDPage();
        doc.addPage(page);
        PDPageContentStream cs = new PDPageContentStream(doc, page);
        // The page holds no text, only the paracetamol drawing as a 400 by 300 image at (100,
        // 400).
        cs.drawXObject(new PDPixelMap(doc, drawing("CC(=O)Nc1ccc(O)cc1")), 100, 400, 400, 300);
        cs.close();
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        doc.save(pdf);
        doc.close();
        // Nothing is found unless runOsraOnRenderedPDF is set, and with it "-enableOSRA" turns the
        // recognition off again.
        assertEquals(List.of(), names(pdf.toByteArray(), ""));
        assertEquals(unique("CC(=O)Nc1ccc(O)cc1"), unique(names(pdf.toByteArray(), "runOsraOnRenderedPDF").get(0)));
        assertEquals(List.of(), names(pdf.toByteArray(), "runOsraOnRenderedPDF,-enableOSRA"));
    }
}
