/*
 * Stand-in for the maker's toolkit class beldetia.struc.Molecule: a MoleculeGraph with a name,
 * string properties and the format conversions this project calls (SMILES and CXSMILES through
 * CDK, PNG through CDK's depiction). Not the maker's code.
 */
package beldetia.struc;

import beldetia.marvin.io.MolExportException;
import org.openscience.cdk.depict.DepictionGenerator;
import org.openscience.cdk.exception.CDKException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class Molecule extends MoleculeGraph {
    private String name = "";
    private final MPropertyContainer properties = new MPropertyContainer();
    private long endPosition;

    /** Reads SMILES or CXSMILES (atom labels become alias strings and R-group numbers). */
    public static Molecule fromSmiles(String smiles) throws CDKException {
        return CdkBridge.fromSmiles(smiles);
    }

    public String getName() { return name; }

    public void setName(String name) { this.name = name == null ? "" : name; }

    public MPropertyContainer properties() { return properties; }

    public String getProperty(String key) { return properties.getString(key); }

    public void setProperty(String key, String value) { properties.setString(key, value); }

    /** Byte position in the input just after this molecule's record (set by MolImporter). */
    public long getEndPosition() { return endPosition; }

    public void setEndPosition(long pos) { endPosition = pos; }

    /** Empties the molecule before an import in the given format. */
    public void clearForImport(String format) {
        clear();
        name = "";
        properties.clear();
    }

    /** A deep copy: new atoms and bonds, the same name and properties. */
    public Molecule cloneMolecule() {
        Molecule m = new Molecule();
        Map<MolAtom, MolAtom> copy = new IdentityHashMap<MolAtom, MolAtom>();
        for (MolAtom a : atoms) {
            MolAtom c = a.clone();
            c.stereoParity = a.stereoParity;
            copy.put(a, c);
            m.add(c);
        }
        for (MolAtom a : atoms) {
            if (a.stereoRefs == null) continue;
            MolAtom[] refs = new MolAtom[4];
            for (int i = 0; i < 4; i++) refs[i] = copy.get(a.stereoRefs[i]);
            copy.get(a).stereoRefs = refs;
        }
        for (MolBond b : bonds) {
            MolAtom a1 = copy.get(b.atom1), a2 = copy.get(b.atom2);
            if (a1 == null || a2 == null) continue;
            MolBond c = new MolBond(a1, a2, b.flags);
            c.stereo2 = b.stereo2; c.ref1 = copy.get(b.ref1); c.ref2 = copy.get(b.ref2);
            m.add(c);
        }
        for (MolAtom a : atoms) copy.get(a).fixedH = a.fixedH;
        m.dim = dim;
        m.name = name;
        m.properties.putAll(properties);
        return m;
    }

    /** The molecule without its explicit hydrogens. */
    public Molecule getSimplifiedMolecule() {
        Molecule m = cloneMolecule();
        m.implicitizeHydrogens(0);
        return m;
    }

    /**
     * Writes the molecule as "smiles" or "cxsmiles"; options follow a colon (u: unique SMILES,
     * a: aromatic symbols).
     */
    public String toFormat(String format) {
        String fmt = format, opts = "";
        int colon = format.indexOf(':');
        if (colon >= 0) {
            fmt = format.substring(0, colon);
            opts = format.substring(colon + 1);
        }
        fmt = fmt.toLowerCase();
        // This stub writes only SMILES and CXSMILES, while the toolkit class also writes other
        // formats such as molfile and SDF.
        if (fmt.equals("smiles") || fmt.equals("smi")) return new CdkBridge(this).toSmiles(false, opts);
        if (fmt.equals("cxsmiles") || fmt.equals("cxsmi")) return new CdkBridge(this).toSmiles(true, opts);
        throw new IllegalArgumentException("Unsupported export format: " + format);
    }

    public String exportToFormat(String format) throws MolExportException {
        try {
            return toFormat(format);
        } catch (RuntimeException e) {
            throw new MolExportException(e.getMessage());
        }
    }

    /** Only "png" is written: a depiction of the molecule. */
    public byte[] toBinFormat(String format) {
        // This stub writes only PNG and ignores any options after the name, while the toolkit
        // class also writes other image formats.
        if (!format.toLowerCase().startsWith("png")) {
            throw new IllegalArgumentException("Unsupported binary format: " + format);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new DepictionGenerator().withAtomColors().depict(new CdkBridge(this).container).writeTo("png", out);
            return out.toByteArray();
        } catch (CDKException | IOException e) {
            throw new IllegalStateException("Cannot draw the molecule: " + e.getMessage());
        }
    }

    /** String properties of a molecule. */
    public static class MPropertyContainer extends HashMap<String, String> {
        public void setString(String key, String value) {
            if (value == null) remove(key);
            else put(key, value);
        }

        public String getString(String key) {
            return get(key);
        }
    }
}
