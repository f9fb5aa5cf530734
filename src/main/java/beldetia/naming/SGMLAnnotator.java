/*
 * Copies a document and marks its chemical names, or with "-d" as second argument checks names
 * already marked. run reads the whole file, calls the analyze hook, then either annotate (hits
 * from DocumentExtractor, each wrapped in a tag) or deannotate (strips the tags and requires each
 * tagged name to import), and writes basename_annot.ext. Alongside, the html writer receives the
 * same plain text plus an image preview of each hit. Subclasses steer the output through the hooks
 * analyze, configure, ignore, addHit, getTagName and getAttributes.
 */
package beldetia.naming;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolImporter;
import beldetia.license.Base64;
import beldetia.naming.document.Extractor;
import beldetia.naming.n2s.Standardize;
import beldetia.struc.Molecule;
import beldetia.util.IO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Wraps the chemical names found in a document into tags, or with "-d" checks
 * the already tagged names. It also generates an HTML preview with structure images.
 */
public class SGMLAnnotator {
    private static final boolean check = false;
    private static final boolean generateHTML = true;

	public static void main(String[] args) throws IOException{
		new SGMLAnnotator().run(args);
	}

	boolean deannotate = false;
	String filename;
	BufferedWriter html;

	public void run(String[] args) throws IOException {
		String ext,basename;
		filename = args[0];
		// The file name must contain a '.', otherwise lastIndexOf gives -1 and substring throws;
		// for "paper.txt" basename is "paper", ext "txt", giving paper_beldetia.html and
		// paper_annot.txt.
		basename = filename.substring(0,filename.lastIndexOf('.'));
		ext = filename.substring(filename.lastIndexOf('.')+1);
		// HTML input is mirrored into the preview as is; any other input gets a head and body
		// wrapper here, and HTMLize asks for the closing tags at the end. HTMLize is static, so
		// once set it stays true for later runs in the same JVM.
		if (ext.endsWith("html")) {
			html = IO.bufferedFileWriter(new File(basename + "_beldetia." + ext),IO.UTF8);
		} else {
			HTMLize = true;
			html = IO.bufferedFileWriter(new File(basename + "_beldetia.html"),IO.UTF8);
			html.append("<html><head><META http-equiv='Content-Type' content='text/html; charset=UTF-8'>");
			html.append("<title>"+filename+"</title></head><body>");
		}
		deannotate = args.length>1 && args[1].equals("-d");
		BufferedReader r = reader(filename);
		// readAll ends every line with '\n', so CRLF input is written back with LF line endings.
		String wholeText = readAll(r);
		r.close();
		analyze(wholeText);
		String annotatedText;
		if (deannotate) {
			annotatedText = deannotate(wholeText);
		} else {
			annotatedText = annotate(wholeText);
		}
		// This writer uses the charset that reader reads the input with.
		Charset charset = Charset.defaultCharset().name().equals("US-ASCII") ? Charset.forName("UTF-8")
				: Charset.defaultCharset();
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(basename + "_annot." + ext),
				charset));
		out.append(annotatedText);
		out.close();
		if (html!=null) {
			if (HTMLize) {
				html.append("\n</body>\n</html>\n");
			}
			html.close();
		}
	}

	protected void analyze(String sourceText) {
	}

	/**
	 * Copies the text with each tag pair removed but its content kept. Each content must import as
	 * "name:ocr"; if not, it is trimmed, a trailing plural 's' is dropped and it is retried, and a
	 * second failure throws a RuntimeException carrying the name. Every opening tag needs a '>'
	 * and a matching closing tag, or the scan throws.
	 */
	public String deannotate(String wholeText) {
		StringBuilder res = new StringBuilder(10000);
		String openTag = "<" + getTagName();
		String closeTag = "</" + getTagName() + ">";
		int pos=0,hit,end;
		while ((hit=wholeText.indexOf(openTag,pos))!=-1) {
			res.append(wholeText.substring(pos, hit));
			// Skips any attributes up to the '>' that ends the opening tag.
			for (pos=hit+openTag.length();wholeText.charAt(pos)!='>';pos++) {
			}
			pos++;
			end = wholeText.indexOf(closeTag, pos);
			String name = wholeText.substring(pos,end);
			res.append(name);
			// Entities are decoded, inner markup becomes spaces and line breaks are dropped, so
			// only the name text reaches the importer.
			name = removeTags(Standardize.decodeHTML(name));
			name = name.replace("\n", "");
			try {
				MolImporter.importMol(name,"name:ocr");
			} catch (MolFormatException e) {
				name = Extractor.trimWord(name);
				if (name.endsWith("s")) {
					name = name.substring(0,name.length()-1);
				}
				try {
					MolImporter.importMol(name,"name:ocr");
				} catch (MolFormatException e1) {
					throw new RuntimeException(name,e1);
				}
			}
			pos = end + closeTag.length();
		}
		res.append(wholeText.substring(pos));
		return res.toString();
	}

	/**
	 * Replaces each tag with one space, e.g. "a<i>b</i>" becomes "a b ".
	 */
	private String removeTags(String text) {
		StringBuilder res = new StringBuilder();
		String openTag = "<";
		int pos=0,hit;
		while ((hit=text.indexOf(openTag,pos))!=-1) {
			res.append(text.substring(pos, hit));
			for (pos=hit+openTag.length();text.charAt(pos)!='>';pos++) {
			}
			pos++;
			res.append(' ');
		}
		res.append(text.substring(pos));
		return res.toString();
	}

	public String annotate(String wholeText) {
		Reader r = new StringReader(wholeText);
		DocumentExtractor x = new DocumentExtractor(r);
		configure(x);
		try {
			x.processHTML();
			List<DocumentExtractor.Hit> hits = x.getHits();
			return annotate(wholeText,hits);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Allows the configuration of the extractor before processing.
	 * @param x the extractor
	 */
	public void configure(DocumentExtractor x) {
	}

	/**
	 * @param hit the hit found in the text
	 * @return false if the hit should be inserted in the output, true otherwise
	 */
	public boolean ignore(DocumentExtractor.Hit hit) {
		return false;
	}

	/**
	 * Hits must come in increasing position order without overlap; done marks the end of what has
	 * already been written, and hit.position is 1-based, hence the minus one.
	 */
	private String annotate(String sourceText, List<DocumentExtractor.Hit> hits) throws IOException {
        StringBuilder out = new StringBuilder(10000);
		int done=0;
		for (DocumentExtractor.Hit hit: hits) {
			if (ignore(hit)) {
				continue;
			}
			int pos = hit.position - 1;
			String name = sourceText.substring(pos,pos + hit.text.length());
			// A leading "&hyphen;" entity is left in the plain text before the tag instead of
			// inside it.
			if (name.startsWith("&hyphen;")) {
				int skip = "&hyphen;".length();
				pos += skip;
				name = name.substring(skip);
			}
			// If the name closes an italic tag opened just before it, the opening tag is pulled
			// into the name so the tagged span stays nested; e.g. "<I>tert</I>-butanol" with the
			// hit at "tert" moves pos back 3 and gives "<I>tert</I>-butanol". Upper and lower case
			// are checked separately.
			if (sourceText.substring(done,pos).endsWith("<I>")) {
				int close = name.indexOf("</I>");
				if (close!=-1) {
					int open = name.indexOf("<I>");
					if (open == -1 || open > close) {
						pos -= "<I>".length();
						name = "<I>"+name;
					}
				}
			}
			if (sourceText.substring(done,pos).endsWith("<i>")) {
				int close = name.indexOf("</i>");
				if (close!=-1) {
					int open = name.indexOf("<i>");
					if (open == -1 || open > close) {
						pos -= "<i>".length();
						name = "<i>"+name;
					}
				}
			}
			// A name that still closes a foreign tag is skipped; done is not advanced, so its text
			// goes out as plain text with the next chunk.
			if (closeUnopenedTag(name)) {
				continue;
			}
			outputPlain(out,sourceText.substring(done,pos));
			String annotated = annotate(hit,name);
			out.append(annotated);
			if (html!=null) {
				html.append(annotateHTML(hit, name));
			}
			addHit(hit);
			done = pos + name.length();
		}
		outputPlain(out,sourceText.substring(done));
		return out.toString();
	}

	/**
	 * Checks whether the name closes a tag that was not opened as the last tag inside it.
	 */
	private boolean closeUnopenedTag(String name) {
		// Tag names are the run of letters after '<' or '</'; each closing tag is compared only
		// with the most recent opening tag, which is not cleared once matched.
		String lastTag = null;
		int pos = 0;
		while (true) {
			pos = name.indexOf('<',pos);
			if (pos==-1) {
				return false;
			}
			boolean closing = name.charAt(pos+1)=='/';
			if (closing) {
				pos++;
			}
			int end = pos;
			char c;
			while (true) {
				end++;
				c = name.charAt(end);
				if ((c<'a' || c>'z') && (c<'A' || c>'Z')) {
					break;
				}
			}
			String tag = name.substring(pos+1,end);
			pos = end;
			if (!closing) {
				lastTag = tag;
			} else {
				if (!tag.equals(lastTag)) {
					return true;
				}
			}
		}
	}

	/**
	 * Keeps the preview in step with the annotated output for text outside hits.
	 */
	private void outputPlain(StringBuilder out, String text) throws IOException {
		out.append(text);
		if (html!=null) {
			html.append(text);
		}
	}

	static boolean HTMLize = false;
	final static String lineSeparator = System.getProperty("line.separator");
	final static DecimalFormat massFormat = new DecimalFormat("#.###");
	private String standardize(String name) {
		name = Standardize.get(name);
		name = Standardize.normalize(name);
		return name;
	}

	void addProperties(Molecule m) {
	}

	/**
	 * Collect each successfully processed hit with this method.
	 * @param hit the annotated hit
	 */
	protected void addHit(DocumentExtractor.Hit hit) {
	}

	String getKey(Molecule structure) {
		return null;
	}

	/**
	 * Gives "<chemical-structure>text</chemical-structure>" by default; a non-null getAttributes
	 * result is inserted after the tag name, separated by a space.
	 */
	private String annotate(DocumentExtractor.Hit hit, String originalText) {
		String res = "<" + getTagName();		
		String attr = getAttributes(hit);
		if (attr!=null) {
			res += " "+attr;
		} 
		res += ">" + originalText + "</" + getTagName() + ">";
		return res;
	}

	/**
	 * Shows the structure as an inline base64 PNG data URI above the decoded name; hit.structure
	 * must be set.
	 */
	private String annotateHTML(DocumentExtractor.Hit hit, String originalText) {
		StringBuilder res = new StringBuilder();
		res.append("<table style='display:inline-table'>"
			+ "<tr>"
			+ "<td>");
		byte[] imageData = hit.structure.toBinFormat("png");
		String base64 = Base64.encodeToString(imageData);
		res.append("<img src='" + "data:image/png;base64,"+base64+"' />");
		res.append("</td></tr><tr><td align='center'>");
		res.append(Standardize.decodeHTML(originalText));
		res.append("</td></tr></table>");
		return res.toString();
	}

	protected String getTagName() {
		return "chemical-structure";
	}

	protected String getAttributes(DocumentExtractor.Hit hit) {
		return null;
	}

	/**
	 * Uses the platform charset unless it is US-ASCII, then UTF-8; run picks the output charset by
	 * the same rule so input and output encodings match.
	 */
	private static BufferedReader reader(String filename) throws FileNotFoundException {
		Charset charset = Charset.defaultCharset();
		if (charset.name().equals("US-ASCII")) {
			charset = Charset.forName("UTF-8");
		}
		return new BufferedReader(new InputStreamReader(new FileInputStream(filename),charset));
	}

	private static String readAll(BufferedReader r) throws IOException {
		StringBuilder res = new StringBuilder(10000);
		String line;
		while ((line = r.readLine())!=null) {
			res.append(line).append('\n');
		}
		return res.toString();
	}
}
