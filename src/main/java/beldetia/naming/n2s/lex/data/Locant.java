package beldetia.naming.n2s.lex.data;

/**
 * A position in a structure, as a name gives it.
 */
public abstract class Locant {
}
