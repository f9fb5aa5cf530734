/* Stand-in for the maker's toolkit class beldetia.license.Base64: Base64 encoding, handed on to java.util.Base64. Not the maker's code. */
package beldetia.license;

public class Base64 {
    public static String encodeToString(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
