/* Stand-in for the maker's toolkit interface beldetia.license.Licensable: a module that needs a licence. Not the maker's code. */
package beldetia.license;

public interface Licensable {
    boolean isLicensed();

    void setLicenseEnvironment(String env);
}
