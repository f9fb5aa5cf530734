/*
 * Converts molecules to and from text formats, keeping one CXSMILES importer and one cache of
 * export modules per thread so that no instance is shared across threads. importCxSmiles parses
 * into a fresh molecule and returns its simplified form. export looks up or creates the module for
 * the requested format, converts the molecule, and trims a trailing newline.
 */
package beldetia.naming.n2s.util;

import beldetia.formats.MFileFormatUtil;
import beldetia.formats.MolFormatException;
import beldetia.marvin.io.MolExportException;
import beldetia.marvin.io.MolExportModule;
import beldetia.marvin.io.formats.smiles.CxsmilesImport;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Formats {
  private static final ThreadLocal<CxsmilesImport> cxsmilesImporter = new ThreadLocal<CxsmilesImport>() {
    @Override
    protected CxsmilesImport initialValue() {
      return new CxsmilesImport();
    }
  };
  public static Molecule importCxSmiles(String cxsmiles) throws MolFormatException {
    CxsmilesImport imp = cxsmilesImporter.get();
    Molecule res = imp.createMol();
    try {
      imp.readMol(cxsmiles, res);
    } catch (IOException e) {
      // Read errors are rethrown as format errors, so callers handle a single checked exception
      // type.
      throw new MolFormatException(e);
    }
    res = res.getSimplifiedMolecule();
    return res;
  }

  public static String export(Molecule m, String format) throws MolExportException {
    MolExportModule mod = getExportModule(format);
    Object converted = mod.convert(m);
    String res = (String) converted;
    int len = res.length();
    // Trims only when the first newline is the last character: CCO\n becomes CCO, but A\nB\n is
    // kept whole.
    if (len > 0 && res.indexOf('\n') == len - 1) {
      res = res.substring(0, len - 1);
    }
    return res;
  }

  private static MolExportModule getExportModule(String format) throws MolExportException {
    Map<String, MolExportModule> localExportModules = exportModules.get();
    MolExportModule res = localExportModules.get(format);
    // Each module is created once per format and thread; if creation throws, nothing is cached.
    if (res == null) {
      res = MFileFormatUtil.createExportModule(format);
      localExportModules.put(format, res);
    }
    return res;
  }

  private static final ThreadLocal<Map<String, MolExportModule>> exportModules = new ThreadLocal<Map<String, MolExportModule>>() {
    @Override
    protected Map<String, MolExportModule> initialValue() {
      return new HashMap<>();
    }
  };
}
