/*
 * Converts systematic and trivial names that reach each structure class of the parser and compares
 * unique SMILES. check runs every name in both parser modes, and checkRevolution only with the
 * rewriting parser. It covers chains, stereo, rings, salts, Hantzsch-Widman rings, von Baeyer and
 * spiro systems, fused systems, indicated and added hydrogen, and dictionary vocabulary. Known
 * behaviour of the older parser, including one error message, is checked too.
 */
package beldetia.marvin.io.formats.name.nameimport.parse.data;

import org.junit.After;
import org.junit.Test;

import static beldetia.marvin.io.formats.name.nameimport.NameImportDebuggerTest.convert;
import static beldetia.marvin.io.formats.name.nameimport.NameImportDebuggerTest.unique;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Systematic names that reach each structure class of the parser, lexed and parsed as the
 * debugger joins NameLexer and IUPACParserCore, in both parser modes.
 */
public class StructureClassesTest {
    @After
    public void restoreDefaultMode() {
        // Written fully qualified because IUPACParserCore is not imported here; convert leaves the
        // static flag at its last value.
        beldetia.marvin.io.formats.name.nameimport.parse.IUPACParserCore.revolution = true;
    }

    private static void check(String... nameThenSmiles) throws Exception {
        // Arguments alternate name, SMILES; an odd count makes the last name's index + 1 run past
        // the array.
        for (int i = 0; i < nameThenSmiles.length; i += 2) {
            String name = nameThenSmiles[i];
            // The expected SMILES is canonicalised too, so any valid spelling of the structure may
            // be written.
            String expected = unique(nameThenSmiles[i + 1]);
            assertEquals(name, expected, convert(name, true));
            // Revolution on is checked first; the message then marks which mode failed.
            assertEquals(name + " (revolution off)", expected, convert(name, false));
        }
    }

    /** Names that only the rewriting parser (revolution on) reads. */
    private static void checkRevolution(String... nameThenSmiles) throws Exception {
        for (int i = 0; i < nameThenSmiles.length; i += 2) {
            // The older parser is not checked for these names.
            assertEquals(nameThenSmiles[i], unique(nameThenSmiles[i + 1]), convert(nameThenSmiles[i], true));
        }
    }

    @Test
    public void chainsWithBondsSubstituentsAndSuffixes() throws Exception {
        // Bond position and substituent locants must both land on the right atoms;
        // "2-methylbut-3-yn-2-ol" puts the OH and the methyl on one carbon.
        check("but-2-ene", "CC=CC",
                "2-methylbut-3-yn-2-ol", "CC(C)(O)C#C",
                "1,1,1-trichloro-2,2-difluoroethane", "FC(F)C(Cl)(Cl)Cl");
    }

    @Test
    public void stereoDescriptorsOnAtomsAndBonds() throws Exception {
        // The expected SMILES carry @@ and / marks, so a lost or flipped descriptor no longer
        // matches.
        check("(2R)-butan-2-ol", "C[C@@H](O)CC",
                "(E)-but-2-ene", "C/C=C/C");
    }

    @Test
    public void ringsWithSuffixesAndSubstituents() throws Exception {
        check("cyclohexanol", "OC1CCCCC1",
                "benzoic acid", "OC(=O)c1ccccc1",
                "4-nitrophenol", "Oc1ccc(cc1)[N+](=O)[O-]");
    }

    @Test
    public void acidsAminesEstersAndSalts() throws Exception {
        check("N,N-dimethylethanamine", "CCN(C)C",
                "2-aminopropanoic acid", "CC(N)C(=O)O",
                "ethyl ethanoate", "CCOC(C)=O",
                "sodium ethanoate", "CC(=O)[O-].[Na+]");
    }

    @Test
    public void hantzschWidmanRing() throws Exception {
        check("1,3-thiazole", "c1cscn1");
    }

    @Test
    public void substituentsTakeTheHydrogenOfARingNitrogen() throws Exception {
        // A substituent on a ring nitrogen takes that nitrogen's hydrogen, so no [nH] remains in
        // the expected structures.
        check("1-methylpyrrole", "Cn1cccc1",
                "1-methyl-1H-indole", "Cn1ccc2ccccc21",
                "2-methyl-2-azabicyclo[2.2.2]octane", "CN1CC2CCC1CC2");
    }

    @Test
    public void vonBaeyerAndSpiroSystems() throws Exception {
        // The dispiro name uses superscript locants written as ^{n} inside the bracket.
        check("bicyclo[2.2.1]heptane", "C1CC2CCC1C2",
                "spiro[4.5]decane", "C1CCC2(C1)CCCCC2",
                "dispiro[4.2.4^{8}.2^{5}]tetradecane", "C1CCC2(C1)CCC1(CCCC1)CC2");
    }

    @Test
    public void fusedRingSystemsAndTheirNumbering() throws Exception {
        // Locants on fused systems follow the fused numbering; for example, the 1 in
        // 1-methylnaphthalene is the carbon beside a fusion atom.
        check("naphthalen-2-ol", "Oc1ccc2ccccc2c1",
                "1-methylnaphthalene", "Cc1cccc2ccccc12",
                "quinolin-8-ol", "Oc1cccc2cccnc12",
                "thieno[2,3-b]pyridine", "c1cnc2sccc2c1",
                "2-methylthieno[2,3-b]pyridine", "Cc1cc2cccnc2s1",
                "1H-indole-3-carbaldehyde", "O=Cc1c[nH]c2ccccc12");
    }

    @Test
    public void indicatedHydrogenOnRingSystemsBuiltFromParts() throws Exception {
        // Indicated hydrogen such as 1H or 4H decides which ring atom keeps an explicit hydrogen.
        check("1H-pyrrolo[2,3-b]pyridine", "c1cnc2[nH]ccc2c1",
                "4H-1,2,4-triazole", "c1nnc[nH]1",
                "10H-phenothiazine", "N1c2ccccc2Sc2ccccc12",
                "2H-spiro[naphthalene-1,2'-oxirane]", "C12(CC=Cc3ccccc13)OC2");
    }

    @Test
    public void addedHydrogenStaysOnRingNitrogensBesideOxo() throws Exception {
        // Added hydrogen in brackets, as in "2,4(1H,3H)", keeps the hydrogens on the nitrogens
        // next to the oxo groups.
        check("pyrimidine-2,4(1H,3H)-dione", "O=c1cc[nH]c(=O)[nH]1",
                "spiro[cyclohexane-1,3'-indol]-2'(1'H)-one", "O=C1Nc2ccccc2C13CCCCC3");
    }

    @Test
    public void vocabularyFamiliesOfTheDictionaries() throws Exception {
        check("dodecan-1-ol", "CCCCCCCCCCCCO",
                "2-phenoxyethanol", "OCCOc1ccccc1",
                "butanenitrile", "CCCC#N",
                "potassium chloride", "[K+].[Cl-]",
                "2-azabicyclo[2.2.2]octane", "N1CC2CCC1CC2",
                "1,4-dioxane", "C1COCCO1",
                "pyrimidin-2-amine", "Nc1ncccn1");
    }

    @Test
    public void wordsThatTheParserRulesReadByName() throws Exception {
        // Words the parser rules recognise by name, such as "ketone", "alcohol" and "acetate",
        // must give the same structures as the systematic forms.
        check("ethyl methyl ketone", "CCC(C)=O",
                "tert-butyl alcohol", "CC(C)(C)O",
                "ethyl acetate", "CCOC(C)=O",
                "4-nitrobenzoyl chloride", "ClC(=O)c1ccc(cc1)[N+]([O-])=O",
                "1,2,3,4-tetrahydronaphthalene", "C1CCc2ccccc2C1",
                "sodium nitrate", "[Na+].[O-][N+]([O-])=O",
                "2H-chromene", "C1C=Cc2ccccc2O1");
    }

    @Test
    public void acylSulfonylMetalAndElidedWordsThatTheRulesRead() throws Exception {
        // Only the rewriting parser is checked for acyl, sulfonyl, peroxy, ylidene, metal-salt,
        // N-oxide and elided names.
        checkRevolution("acetyl chloride", "CC(Cl)=O",
                "4-acetamidophenol", "CC(=O)Nc1ccc(O)cc1",
                "methanesulfonic acid", "CS(O)(=O)=O",
                "benzenesulfonyl chloride", "ClS(=O)(=O)c1ccccc1",
                "4-(methanesulfonamido)phenol", "CS(=O)(=O)Nc1ccc(O)cc1",
                "ethaneperoxoic acid", "CC(=O)OO",
                "ethylidenecyclohexane", "CC=C1CCCCC1",
                "nickel sulfate", "[Ni+2].[O-]S([O-])(=O)=O",
                "1-oxidopyridin-1-ium", "[O-][n+]1ccccc1",
                "dimethyl disulfide", "CSSC",
                "1-naphthyl acetate", "CC(=O)Oc1cccc2ccccc12",
                "buta-1,3-diene", "C=CC=C");
    }

    @Test
    public void benzoFusedHeterocyclesFromHeteroPrefixes() throws Exception {
        check("1,3-benzoxazole", "c1ccc2ocnc2c1",
                "1H-benzimidazole", "c1ccc2[nH]cnc2c1",
                "1H-1,2-benzodiazole", "[nH]1ncc2ccccc12",
                "1,3-benzoxazol-2-amine", "Nc1nc2ccccc2o1");
        // The annulene fusion is read only with revolution on.
        checkRevolution("benzo[14]annulene", "c1ccc2C=CC=CC=CC=CC=CC=Cc2c1");
    }

    @Test
    public void hantzschWidmanFormsWithLocantsElisionAndSuffixes() throws Exception {
        check("1,2-oxazole", "c1cnoc1",
                "1H-tetrazole", "c1nnn[nH]1",
                "oxolan-2-one", "O=C1CCCO1",
                "azetidin-2-one", "O=C1CCN1");
    }

    @Test
    public void heteroatomChainsAndMononuclearParents() throws Exception {
        checkRevolution("hexamethyldisiloxane", "C[Si](C)(C)O[Si](C)(C)C",
                "triphenylphosphane", "c1ccc(cc1)P(c1ccccc1)c1ccccc1");
    }

    @Test
    public void acenesPhenesAndAlenes() throws Exception {
        check("tetracene", "c1ccc2cc3cc4ccccc4cc3cc2c1",
                "pentaphene", "c1ccc2cc3c(ccc4cc5ccccc5cc34)cc2c1",
                "heptalene", "C1=CC=C2C=CC=CC=C2C=C1");
    }

    @Test
    public void namesThatReachTheirRuleGiveTheRightStructure() throws Exception {
        // cis and trans differ only in the / and \ marks, so the stereo of the double bond must
        // come out.
        check("cis-but-2-ene", "C/C=C\\C",
                "trans-but-2-ene", "C/C=C/C",
                "dimethyl sulfoxide", "CS(C)=O",
                "hydrogen chloride", "Cl",
                "ammonium sulfate", "[NH4+].[NH4+].[O-]S([O-])(=O)=O",
                "naphthalene-1,4-dione", "O=C1C=CC(=O)c2ccccc12");
        // Only the rewriting parser is checked for "ethylene carbonate".
        checkRevolution("ethylene carbonate", "O=C1OCCO1");
    }

    @Test
    public void theOlderParserPutsBothChalcogensOfADithioicAcidInPlaceOfItsOxygens() throws Exception {
        // Only revolution off is checked; this records the older parser giving CC(=S)S.
        assertEquals(unique("CC(=S)S"), convert("ethanedithioic acid", false));
    }

    @Test
    public void anOrthoLigandOfAMonoAtomicRootIsInvalidNumbering() throws Exception {
        // The older parser must throw the name import exception with exactly this message for an
        // ortho prefix on a one-atom root.
        try {
            convert("o-chloroamine", false);
            fail("o-chloroamine converted");
        } catch (beldetia.marvin.io.formats.name.nameimport.NameImportException expected) {
            assertEquals("Invalid numbering.", expected.getMessage());
        }
    }
}
