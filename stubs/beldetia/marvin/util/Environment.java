/* Stand-in for the maker's toolkit class beldetia.marvin.util.Environment: the operating system. Not the maker's code. */
package beldetia.marvin.util;

public class Environment {
    private static final String OS = System.getProperty("os.name", "").toLowerCase();
    public static final boolean LINUX = OS.contains("linux");
    public static final boolean MSWINDOWS = OS.contains("windows");
}
