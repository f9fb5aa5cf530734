/* Stand-in for the maker's toolkit class beldetia.util.LoggingUtil: loggers named after classes. Not the maker's code. */
package beldetia.util;

import java.util.logging.Logger;

public class LoggingUtil {
    public static Logger getLogger(Class<?> c) {
        return Logger.getLogger(c.getName());
    }
}
