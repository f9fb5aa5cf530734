/*
 * Stand-in for the maker's licence server client beldetia.license.LicenseHandler. It always
 * refuses: no product is licensed on this build, and no key, property or setting changes that.
 * Not the maker's code.
 */
package beldetia.license;

public final class LicenseHandler {
    private static final LicenseHandler INSTANCE = new LicenseHandler();

    private LicenseHandler() {
    }

    public static LicenseHandler getInstance() {
        return INSTANCE;
    }

    /** @return always false */
    public boolean isLicensed(String product, String environment) {
        return false;
    }

    /** @throws LicenseException always */
    public void checkLicense(String product) {
        checkLicense(product, null);
    }

    /** @throws LicenseException always */
    public void checkLicense(String product, String environment) {
        throw new LicenseException("No valid licence for " + product);
    }
}
