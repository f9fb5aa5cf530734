package beldetia.marvin.io.formats.name;

import beldetia.formats.MolFormatException;
import beldetia.formats.MolInputStream;
import beldetia.license.Licensable;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.marvin.io.MolImportModule;
import beldetia.naming.n2s.N2S;
import beldetia.naming.n2s.Options;
import beldetia.naming.n2s.Util;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads one name per input line and imports it into a molecule; text after a TAB on that line
 * becomes molecule properties.
 */
public class NameImport extends MolImportModule implements Licensable {
    private MolInputStream istream;
    private String licenseEnvironment = "";
    private ArrayList<String> fieldNames = null;

    private Options options;
    private void setDefaultOptions() {
        options = new Options(null, false, false, 5, true, false);
    }

    private boolean ignoreErrors = false;

    public static final String CORRECTED_NAME = "CorrectedName";
    public static final String APPROXIMATE = "Approximate";
    public static final String AMBIGUOUS = "Ambiguous";
    public static final String TYPE = "type";
    public static final String GENERIC = "generic";
    public static final String SYSTEMATIC = "systematic";
    public static final String COMMON = "common";
    public static final String CUSTOM = "custom";
    public static final String ELEMENT = "element";
    public static final String EXCEPTION ="Exception";


    //initializing the parser
    public void initMolImport(MolInputStream is) throws IOException {
        this.istream = is;
    }

    /**
     * Returns false only at end of input; otherwise every line yields a molecule, even a failed
     * one when errors are ignored.
     */
    public boolean readMol(Molecule m) throws IOException {
        m.clearForImport("name");
        //reading the next line, for the next name
        String line = istream.readLine();
        if (line == null) return false;

        String name = readData(line, m);

        Molecule mol;
        try {
            mol = importName(name);
        } catch (MolFormatException e) {
            // Once the viewer property is seen the flag stays set for this importer, because it is
            // OR-ed and never cleared here.
            ignoreErrors |= "true".equals(System.getProperty("beldetia.marvin.View.running"));
            if (!ignoreErrors) {
                throw e;
            }
            // Placeholder molecule keeps the original name and the error text so the record is
            // still produced instead of aborting the stream.
            mol = new Molecule();
            mol.setName(name);
            mol.setProperty(EXCEPTION, e.toString());
            N2S.setStateProperties(mol);
        }

        m.setDim(mol.getDim());
        m.setName(name);
        // CorrectedName is set only when the importer changed the name, so its presence marks a
        // correction.
        if (!name.equals(mol.getName())) m.setProperty(CORRECTED_NAME, mol.getName());
        m.setProperty(APPROXIMATE, Util.getProperty(mol, APPROXIMATE));
        m.setProperty(AMBIGUOUS, Util.getProperty(mol, AMBIGUOUS));
        m.setProperty(TYPE, Util.getProperty(mol, TYPE));
        m.setProperty(EXCEPTION, Util.getProperty(mol, EXCEPTION));
        m.setProperty("english", Util.getProperty(mol, "english"));
        // Properties are copied before fusing so they end up on the caller's molecule whatever
        // fuse does with them.
        m.fuse(mol);
        
        return true;
    }

    public Molecule importName(String name) throws MolFormatException {
        try {
            // Lazy default lets importName work even when setOptions was never called.
            if (options==null) {
                setDefaultOptions();
            }
            return N2S.importName(name, options, licenseEnvironment);
        } catch (MolFormatException e) {
            // MolFormatException and LicenseException are rethrown unchanged; only other
            // exceptions are wrapped, with the name prefixed.
            throw e;
        } catch (LicenseException le) {
            throw le;
        } catch (Exception e) {
            throw new MolFormatException(name+" : error in molecule file: "+e);
        }
    }

    private String readData(String line, Molecule m) {
        // A line without TAB is the whole name and adds no properties.
        if (line.indexOf('\t') == -1) return line;
        
        String[] data = line.split("\t");
        for (int i = 1; i < data.length; ++i) {
            String fieldName;
            // Field i (1-based after the name) uses the i-th declared field name, else "field_i";
            // e.g. "benzene\t12\tx" with names [id] gives id=12, field_2=x. Trailing empty fields
            // are dropped by split.
            if (fieldNames != null && fieldNames.size() >= i) {
                fieldName = fieldNames.get(i - 1);
            } else {
                fieldName = "field_" + i;
            }
            m.setProperty(fieldName, data[i]);
        }

        return data[0];
    }

    public Molecule createMol() {
        return new Molecule();
    }

    public boolean isLicensed() {
        return LicenseHandler.getInstance().isLicensed("Name to Structure", licenseEnvironment);
    }

    public void setLicenseEnvironment(String env) {
        licenseEnvironment = env;
    }

    /**
     * Allows additional comma separated options after the module key.
     * Also there is support for field names for tab separated values.
     * TAB character is used to separate different fields
     * options:
     * licenseEnvironment=your_name
     * dataMining              : switch on data mining mode
     * ignoreErrors            : swallow invalid name exceptions, and set the "Exception" property instead
     * ambiguous[=0]           : allow or not allow ambiguous compound names
     * nextgen                 : ignored
     * 
     * f0 f1 f2 ... fn         : field names. first field of a line is used as name, the others are included
     *                           as molecule properties under these names
     * 
     * any option accepted by {@link #applyOption(String, Options)}
     *
     * @param opts options in a single String
     */
    public void setOptions(String opts) {
        // Each call resets options and field names, so settings do not accumulate across calls;
        // licenseEnvironment and ignoreErrors are not reset.
        setDefaultOptions();
        fieldNames = null;
        if (opts == null) return;
        while (opts.length() > 0) {
            if (opts.startsWith("licenseEnvironment=")) {
                int end = opts.indexOf(',');
                if (end == -1) end = opts.length();
                // Value is taken after the first '=' up to the next comma, so it cannot contain a
                // comma.
                licenseEnvironment = opts.substring(opts.indexOf('=') + 1, end);
                opts = opts.substring(end);
            } else {
                int end = opts.indexOf(',');
                if (end == -1) end = opts.length();
                String thisOpt = opts.substring(0, end);
                // Generic options are tried first, so a name they accept is never read as a field
                // name or another keyword.
                if (applyOption(thisOpt, options)) {
                    opts = opts.substring(end);
                } else if (thisOpt.equalsIgnoreCase("dataMining")) {
                    opts = opts.substring(end);
                    options.dataMining = true;
                } else if (thisOpt.equalsIgnoreCase("ignoreErrors")) {
                    opts = opts.substring(end);
                    ignoreErrors = true;
                } else if (opts.startsWith("ambiguous")) {
                    String opt = opts.substring("ambiguous".length(), end);
                    opts = opts.substring(end);
                    if (opt.equals("")) {
                        options.setAmbiguous(10);
                    } else if (opt.equals("=0")) {
                        options.setAmbiguous(0);
                    } else {
                        throw new RuntimeException("Unsupported option: " + opt);
                    } 
                } else if (opts.startsWith("nextgen")) {
                    opts = opts.substring(end); // ignored
                } else
                { char c = opts.charAt(0);
                  // The loop leaves the separating comma at the front of opts; this branch
                  // consumes it, so "a,b" takes two passes per option.
                  if (c == ',') {
                      opts = opts.substring(1);
                  } else if (c == 'f') {
                      // An option starting with 'f' not matched above is a field name without its
                      // 'f', e.g. "fid" declares "id"; order gives field position.
                      String fieldName = opts.substring(1, end);
                      if (fieldNames == null) { fieldNames = new ArrayList(); }
                      fieldNames.add(fieldName);
                      opts = opts.substring(end);
                  } else {
                      // The message is blanked when a license text is present so its value is not
                      // echoed.
                      if (opts.indexOf("license") != -1) { opts = ""; }
                      throw new IllegalArgumentException("Unknow name import option: " + opts);
                  }
              }
          }
       }
    }

    /**
     * Apply a single option on the name import options. Options (with initial - or +)
     * <p/>
     * <ul><li><b>systematic</b> use systematic names</li>
     * <li><b>common</b> use common names</li>
     * <li><b>candidate</b> return candidate results (always switched on)</li>
     * <li><b>elements</b> convert elements</li>
     * <li><b>ions</b> convert ions</li>
     * <li><b>groups</b> convert functional groups</li>
     * <li><b>cas</b> accept CAS numbers</li>
     * <li><b>casNames</b> accept CAS names</li>
     * <li><b>rgroups</b> use R-group attachments</li>
     * <li><b>expectGroup</b> expect a group</li>
     * <li><b>ocr</b> OCR correction</li>
     * <li><b>valencecheck</b> valence check</li>
     * <li><b>_english</b> display English</li>
     * <li><b>dict=path</b> user dictionary path</li>
     * <li><b>webservice=value</b> web service</li></ul>
     *
     * @param opt  option
     * @param dict options to apply the option on
     * @return true if successful, false otherwise
     */
    public static boolean applyOption(String opt, Options dict) {
        boolean val = true;
        // A leading '-' sets the flag false, '+' or no prefix sets it true; candidate is always
        // set true regardless of prefix.
        if (opt.startsWith("-")) {
            val = false;
            opt = opt.substring(1);
        } else if (opt.startsWith("+")) {
            opt = opt.substring(1);
        }
        if      (opt.equals(SYSTEMATIC)) { dict.systematic = val; }
        else if (opt.equals(COMMON))     { dict.common = val; }
        else if (opt.equals("candidate"))    { dict.candidate = true; }
        else if (opt.equals("elements")) { dict.convertElements = Options.OnOffDefault.create(val); }
        else if (opt.equals("ions"))     { dict.convertIons = val; }
        else if (opt.equals("groups"))   { dict.convertGroups = val; }
        else if (opt.equals("cas"))      { dict.casNumbers = val; }
        else if (opt.equals("casNames")) { dict.casNames = val; }
        else if (opt.equals("rgroups"))  { dict.useRGroupAttachments = val; }
        else if (opt.equals("expectGroup"))  { dict.expectGroup = val; }
        else if (opt.equals("ocr"))      { dict.ocrCorrection = val; }
        else if (opt.equals("valencecheck"))      { dict.valenceCheck = val; }
        else if (opt.equals("_english")) { dict.displayEnglish = val; }
        else if (opt.startsWith("dict=")) { dict.userDictPath = opt.substring(opt.indexOf('=') + 1); }
        else if (opt.startsWith("webservice=")) { dict.webservice = opt.substring(opt.indexOf('=') + 1); }
        else return false;
        return true;
    }



}
