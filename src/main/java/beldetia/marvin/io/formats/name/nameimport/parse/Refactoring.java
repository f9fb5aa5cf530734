package beldetia.marvin.io.formats.name.nameimport.parse;

/**
 * One step of the tree refactoring that IUPACParserCore runs after parsing.
 *
 * @param <T> the kind of tree the step works on
 */
public interface Refactoring<T> {
    /**
     * Changes the tree where the step applies.
     *
     * @return true if the tree was changed
     */
    boolean checkTree(T root);
}
