/* Stand-in for the maker's toolkit class beldetia.common.util.BasicEnvironment: finds resources beside a class. Not the maker's code. */
package beldetia.common.util;

import java.io.InputStream;

public class BasicEnvironment {
    public static InputStream getResourceAsStream(Class<?> c, String name) {
        return c.getResourceAsStream(name);
    }
}
