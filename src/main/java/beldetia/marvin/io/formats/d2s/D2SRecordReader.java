package beldetia.marvin.io.formats.d2s;

import beldetia.marvin.io.formats.name.NameImport;
import beldetia.naming.document.D2S;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Reads the records of the "d2s" format, the structures D2S finds in a document.
 */
public class D2SRecordReader {
    /**
     * The options of the "d2s" format, comma-separated: a public field of D2S.Options by its name,
     * "field" or "+field" for true and "-field" for false, "field=value" for a number or text;
     * "pages=FROM-TO" for the page range; "insideTag=NAME" for the element to search in; any name
     * import option (see NameImport.applyOption) for the name conversion.
     *
     * @throws IllegalArgumentException for an unknown option or a value of the wrong kind
     */
    public static D2S.Options parseOptions(String options) {
        D2S.Options res = new D2S.Options();
        if (options == null) {
            return res;
        }
        for (String opt : options.split(",")) {
            opt = opt.trim();
            // A piece that NameImport accepts never reaches the D2S fields, even when a field has
            // the same name. Empty pieces from ",," or a trailing comma are skipped.
            if (opt.isEmpty() || NameImport.applyOption(opt, res.n2sOptions)) {
                continue;
            }
            // Only a leading '-' gives false, so "x" and "+x" both mean true. The sign is stripped
            // before the '=' split, so "-x=3" gives name "x" and argument "3".
            boolean value = !opt.startsWith("-");
            String name = opt.replaceFirst("^[-+]", "");
            String arg = null;
            int eq = name.indexOf('=');
            if (eq >= 0) {
                arg = name.substring(eq + 1);
                name = name.substring(0, eq);
            }
            // Without '=' the name falls through to set and is looked up as a field.
            if (name.equals("insideTag") && arg != null) {
                res.insideTag(arg);
                continue;
            }
            if (name.equals("pages") && arg != null) {
                // "pages=3-7" gives pages 3 to 7, and "pages=5" gives 5 to 5. A bad number throws
                // NumberFormatException, which is an IllegalArgumentException.
                String[] range = arg.split("-");
                res.setStartPage(Integer.parseInt(range[0]));
                res.setEndPage(Integer.parseInt(range[range.length - 1]));
                continue;
            }
            set(res, name, arg, value);
        }
        return res;
    }

    /**
     * Only public instance fields are reachable. The field's type decides whether an argument is
     * required.
     */
    private static void set(D2S.Options options, String name, String arg, boolean value) {
        try {
            Field f = D2S.Options.class.getField(name);
            if (Modifier.isStatic(f.getModifiers())) {
                throw new NoSuchFieldException(name);
            }
            Class<?> t = f.getType();
            // A boolean takes no '=', so "x=true" ends in the error branch. Numbers, text and
            // enums need '='.
            if (t == boolean.class && arg == null) {
                f.setBoolean(options, value);
            } else if (t == int.class && arg != null) {
                f.setInt(options, Integer.parseInt(arg));
            } else if (t == double.class && arg != null) {
                f.setDouble(options, Double.parseDouble(arg));
            } else if (t == String.class && arg != null) {
                f.set(options, arg);
            } else if (t.isEnum() && arg != null) {
                f.set(options, Enum.valueOf(t.asSubclass(Enum.class), arg));
            } else if (t.isEnum()) {
                // A bare enum option needs constants named exactly "On" and "Off", or Enum.valueOf
                // throws.
                f.set(options, Enum.valueOf(t.asSubclass(Enum.class), value ? "On" : "Off"));
            } else {
                throw new IllegalArgumentException("Invalid value for d2s option " + name);
            }
        } catch (NoSuchFieldException | IllegalAccessException | NumberFormatException e) {
            // A malformed number is wrapped under this same message.
            throw new IllegalArgumentException("Unknown d2s option: " + name, e);
        }
    }
}
