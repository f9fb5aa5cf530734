/*
 * Stand-in for the maker's toolkit class beldetia.formats.MolImporter: imports molecules from
 * strings ("smiles", "cxsmiles" and the project's "name" format, options after a colon) and reads
 * files of molecules record by record (SMILES lines with an optional name, lines of names, or SD
 * files), keeping each record's end position. Import formats are modules loaded by name; a
 * Licensable module that is not licensed is refused. Not the maker's code.
 */
package beldetia.formats;

import beldetia.license.Licensable;
import beldetia.license.LicenseException;
import beldetia.marvin.io.MolImportModule;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class MolImporter {
    /** Import modules of the formats that this stand-in does not read itself. */
    private static final String[][] MODULES = {{"name", "beldetia.marvin.io.formats.name.NameImport"}};

    private final byte[] data;
    private int pos;
    private final boolean sdf;
    /** The import module of the format the file was opened in, or null for the formats read here. */
    private MolImportModule module;

    public MolImporter(String file) throws IOException {
        this(new File(file));
    }

    public MolImporter(File file) throws IOException {
        this(new FileInputStream(file));
    }

    public MolImporter(InputStream in) throws IOException {
        data = in.readAllBytes();
        String text = new String(data, StandardCharsets.UTF_8);
        sdf = text.contains("\n$$$$") || text.contains("M  END");
    }

    /** Opens a file in the given format ("name", "name:options", ...), read with its import module. */
    public MolImporter(File file, String format) throws IOException {
        this(new FileInputStream(file));
        module = openModule(format);
        module.initMolImport(new MolInputStream(new ByteArrayInputStream(data), format, "UTF-8"));
    }

    /** Reads SMILES or CXSMILES. */
    public static Molecule importMol(String s) throws MolFormatException {
        return importMol(s, "cxsmiles");
    }

    public static Molecule importMol(String s, String format) throws MolFormatException {
        int colon = format.indexOf(':');
        String fmt = (colon < 0 ? format : format.substring(0, colon)).toLowerCase();
        if (fmt.equals("smiles") || fmt.equals("cxsmiles") || fmt.equals("smi") || fmt.equals("cxsmi")) {
            try {
                return Molecule.fromSmiles(s);
            } catch (Exception e) {
                throw new MolFormatException("Invalid SMILES " + s + ": " + e.getMessage());
            }
        }
        MolImportModule module = openModule(format);
        Molecule m = module.createMol();
        try {
            module.initMolImport(new MolInputStream(new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8)), fmt, "UTF-8"));
            if (!module.readMol(m)) throw new MolFormatException("No molecule in the input");
        } catch (MolFormatException e) {
            throw e;
        } catch (IOException e) {
            throw new MolFormatException(e);
        }
        return m;
    }

    private static MolImportModule openModule(String format) throws MolFormatException {
        int colon = format.indexOf(':');
        String fmt = colon < 0 ? format : format.substring(0, colon);
        MolImportModule module = createModule(fmt);
        module.setOptions(colon < 0 ? null : format.substring(colon + 1));
        // The options come first, as they may name the licence environment.
        if (module instanceof Licensable && !((Licensable) module).isLicensed()) {
            throw new LicenseException("The " + fmt + " import module is not licensed");
        }
        return module;
    }

    private static MolImportModule createModule(String fmt) throws MolFormatException {
        for (String[] mod : MODULES) {
            if (mod[0].equals(fmt)) {
                MolImportModule module;
                try {
                    module = (MolImportModule) Class.forName(mod[1]).getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new MolFormatException("Cannot load the " + fmt + " format: " + e);
                }
                return module;
            }
        }
        throw new MolFormatException("Unsupported import format: " + fmt);
    }

    /** @return the next molecule of the file, or null at its end */
    public Molecule read() throws IOException {
        if (module != null) {
            Molecule m = module.createMol();
            return module.readMol(m) ? m : null;
        }
        while (pos < data.length) {
            int start = pos;
            String record = sdf ? nextSdfRecord() : nextLine();
            if (record.trim().isEmpty()) continue;
            Molecule m = sdf ? sdfMolecule(record) : lineMolecule(record.trim());
            m.setEndPosition(pos);
            if (start == pos) break;
            return m;
        }
        return null;
    }

    private String nextLine() {
        int end = pos;
        while (end < data.length && data[end] != '\n') end++;
        String line = new String(data, pos, end - pos, StandardCharsets.UTF_8);
        pos = Math.min(end + 1, data.length);
        return line;
    }

    private String nextSdfRecord() {
        StringBuilder sb = new StringBuilder();
        while (pos < data.length) {
            String line = nextLine();
            if (line.startsWith("$$$$")) break;
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    /** A SMILES line with an optional name after white space, or a line that is a name. */
    private static Molecule lineMolecule(String line) {
        String[] parts = line.split("[ \t]", 2);
        try {
            Molecule m = Molecule.fromSmiles(parts[0]);
            if (parts.length > 1) m.setName(parts[1].trim());
            return m;
        } catch (Exception e) {
            Molecule m = new Molecule();
            m.setName(line);
            return m;
        }
    }

    /** The name (first line) and the data fields of an SD record. */
    private static Molecule sdfMolecule(String record) {
        Molecule m = new Molecule();
        String[] lines = record.split("\r?\n");
        m.setName(lines[0].trim());
        for (int i = 1; i < lines.length; i++) {
            int lt = lines[i].indexOf('<'), gt = lines[i].indexOf('>', lt + 1);
            if (lines[i].startsWith(">") && lt > 0 && gt > lt && i + 1 < lines.length) {
                m.setProperty(lines[i].substring(lt + 1, gt), lines[i + 1]);
            }
        }
        return m;
    }
}
