/*
 * Feeds names to NameLexer.parse with data mining off and checks the token stream. It covers the
 * class of each token, its value and its type, and the inner locants of LocantList tokens: stereo
 * numbers, N-locants with primes, numerals, charges, ring numbering, and the merging of locant
 * lists split by a space.
 */
package beldetia.marvin.io.formats.name.nameimport.lex;

import beldetia.marvin.io.formats.name.nameimport.lex.data.AzaLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Number;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Separator;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SpecialGroup;
import beldetia.marvin.io.formats.name.nameimport.lex.data.StereoNumber;
import beldetia.marvin.io.formats.name.nameimport.lex.data.StructureToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import org.junit.Test;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * How the lexer reads locants, numerals, separators and dictionary words into tokens.
 */
public class NameLexerTest {
    private static String describe(ArrayList<Token> tokens) {
        StringBuilder b = new StringBuilder();
        for (Token t : tokens) {
            // Each token prints as class simple name, value and type joined by ':', so one string
            // compares a whole token stream.
            b.append(t.getClass().getSimpleName()).append(':').append(t.getValue()).append(':')
                    .append(t.getTypeInString()).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void locantsSeparatorsAndWords() throws Exception {
        // Four tokens: a locant list, a dash, and two dictionary structures whose values are
        // SMILES fragments.
        assertEquals("LocantList:2:SIMPLE_LOCANTS Separator:-:DASH StructureToken:Cl:STRUCTURE"
                + " StructureToken:CCC:STRUCTURE", describe(NameLexer.parse("2-chloropropane", false)));
    }

    @Test
    public void stereoDescriptorsTakeTheirLocant() throws Exception {
        ArrayList<Token> tokens = NameLexer.parse("(2R)-butan-2-ol", false);
        LocantList stereo = (LocantList) tokens.get(0);
        // "(2R)" is one LocantList whose first locant is a StereoNumber with number 2 and the R
        // descriptor, counted as chiral.
        StereoNumber r = (StereoNumber) stereo.getLocant(0);
        assertEquals("(2R)", stereo.getValue());
        assertEquals(StereoNumber.R, r.getStereoData());
        assertEquals(2, r.getValue());
        assertTrue(r.isChiral());
        StereoNumber e = (StereoNumber) ((LocantList) NameLexer.parse("(E)-but-2-ene", false).get(0)).getLocant(0);
        // A bare "(E)" gives a StereoNumber that is bond stereo instead of chiral.
        assertTrue(e.isBondStereo());
    }

    @Test
    public void primedNitrogenLocantsAndNumerals() throws Exception {
        ArrayList<Token> tokens = NameLexer.parse("N,N'-dimethylethane-1,2-diamine", false);
        LocantList aza = (LocantList) tokens.get(0);
        assertEquals("N,N'", aza.getValue());
        // The second locant, N', is an AzaLocant whose max parent is 1.
        assertEquals(1, ((AzaLocant) aza.getLocant(1)).getMaxParent());
        Number di = (Number) tokens.get(2);
        // Token 2 is the "di" numeral: a MULTIPLIER Number with value 2.
        assertEquals(2, di.getData().intValue());
        assertEquals(Number.MULTIPLIER, di.getType());
    }

    @Test
    public void ionChargesPrintWithOneSign() throws Exception {
        // The charge "(2-)" is token 1, and its value prints with the sign before the digit.
        assertEquals("(-2)", NameLexer.parse("sulfate(2-)", false).get(1).getValue());
    }

    @Test
    public void ringNumberingAfterCyclo() throws Exception {
        ArrayList<Token> tokens = NameLexer.parse("bicyclo[2.2.1]heptane", false);
        assertTrue(tokens.get(1) instanceof SpecialGroup);
        // "cyclo" is lexed as a separate CYCLO SpecialGroup, and the bracket after it is a
        // RING_NUMBERING list that keeps its brackets.
        assertEquals(SpecialGroup.CYCLO, tokens.get(1).getType());
        LocantList ring = (LocantList) tokens.get(2);
        assertEquals(LocantList.RING_NUMBERING, ring.getType());
        assertEquals("[2.2.1]", ring.getValue());
    }

    @Test
    public void aSpaceBetweenLocantListsOfOneKindJoinsThem() throws Exception {
        ArrayList<Token> tokens = NameLexer.parse("2,2 3-chloropropane", false);
        // The space between "2,2" and "3" merges them into one list, so the dash becomes token 1
        // and the structure word token 2.
        assertEquals("2,2,3", tokens.get(0).getValue());
        assertTrue(tokens.get(1) instanceof Separator);
        assertTrue(tokens.get(2) instanceof StructureToken);
    }
}
