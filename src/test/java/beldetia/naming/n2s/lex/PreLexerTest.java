/*
 * Checks that PreLexer.preParseName trims the name and rewrites "iso-" and "sulphide", leaving
 * other names unchanged.
 */
package beldetia.naming.n2s.lex;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PreLexerTest {
    @Test
    public void rewritesTheTraditionalSpellings() {
        assertEquals("isopropyl sulfide", PreLexer.preParseName(" iso-propyl sulphide "));
        assertEquals("benzene, 1-methyl-", PreLexer.preParseName("benzene, 1-methyl-"));
    }
}
