package beldetia.naming.n2s.parse;

import beldetia.naming.n2s.lex.data.LocantList;
import beldetia.naming.n2s.lex.data.Str;

/**
 * A suffix that changes the parent instead of adding a group, as a bond ending ("ene", "yne").
 */
public abstract class ModifierSuffix extends Suffix {
    /**
     * No value is given, so the group value stays empty and connect(parent, atom) adds no atoms.
     */
    protected ModifierSuffix(String name, LocantList locants, int mul) {
        super(name, locants, mul);
    }

    /**
     * Changes the parent; pass 0 is the first try, when the parent may still be incomplete.
     *
     * @return true if the change was made
     */
    public abstract boolean apply(Str parent, int pass);
}
