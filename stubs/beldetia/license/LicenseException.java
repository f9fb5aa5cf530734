/* Stand-in for the maker's toolkit class beldetia.license.LicenseException: a product is not licensed. Not the maker's code. */
package beldetia.license;

public class LicenseException extends RuntimeException {
    public LicenseException(String message) {
        super(message);
    }
}
