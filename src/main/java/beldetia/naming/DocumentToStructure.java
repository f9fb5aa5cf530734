package beldetia.naming;

/**
 * Document to structure, the product that finds the chemical names of documents and converts
 * them (beldetia.naming.document.D2S does the work). Its name is the logging category of D2S.
 */
public final class DocumentToStructure {
    /**
     * Never instantiated; the class only lends its name as the logging category of D2S.
     */
    private DocumentToStructure() {
    }
}
