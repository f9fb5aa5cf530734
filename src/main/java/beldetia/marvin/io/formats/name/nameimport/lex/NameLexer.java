/*
 * Splits a pre-processed chemical name into a list of tokens: locant lists, hydro markers,
 * separators, bracket groups, ratios and the text parts that StructureLexer turns into tokens.
 * parse runs PreLexer on the name, then the recursive parseName descends into each bracket, and
 * PostLexer fixes the tokens and checks them at the end. Reading a locant relies on the fields
 * num, primes, locant, ringNumbering and dropBracket: parseOneLocant fills them, makeLocantObject
 * builds the locant from them, and parseLocantList resets them before each list. For this reason
 * makeLocantObject must run after parseOneLocant.
 */
package beldetia.marvin.io.formats.name.nameimport.lex;

import beldetia.marvin.io.formats.name.nameimport.NameImportException;
import beldetia.marvin.io.formats.name.nameimport.UnknownTokenException;
import beldetia.marvin.io.formats.name.nameimport.Util;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AtomLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.AzaLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.BondNumber;
import beldetia.marvin.io.formats.name.nameimport.lex.data.BracketToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.ComplexLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.EndingToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.FusedLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Hydro;
import beldetia.marvin.io.formats.name.nameimport.lex.data.IonNumber;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Locant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.LocantList;
import beldetia.marvin.io.formats.name.nameimport.lex.data.NonStdValenceLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.RatioToken;
import beldetia.marvin.io.formats.name.nameimport.lex.data.RingNumber;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Separator;
import beldetia.marvin.io.formats.name.nameimport.lex.data.SimpleLocant;
import beldetia.marvin.io.formats.name.nameimport.lex.data.StereoNumber;
import beldetia.marvin.io.formats.name.nameimport.lex.data.Token;
import beldetia.marvin.io.formats.name.nameimport.parse.IUPACParserCore;
import beldetia.naming.NameFormatException;
import beldetia.naming.NamePrefixException;
import beldetia.naming.n2s.N2S;

import java.util.ArrayList;

public class NameLexer extends Lexer {

    /** When data mining is on, any closing bracket ends a bracketed part of the name.
     */
    private final boolean dataMining;

    int num;

    int primes;

    Locant locant;

    /**
     * If next char is close bracket, then skip it, etc.
     */
    boolean dropBracket;

    boolean ringNumbering;

    public static ArrayList<Token> parse(String name, boolean dataMining) throws NameFormatException {
        return new NameLexer(name, dataMining).parseName();
    }

    /**
     * Lexes the name as given, without pre-parsing and with data mining off; LocantLexer uses it
     * to read bare locant strings.
     */
    NameLexer(String name) {
        super(name);
        dataMining = false;
    }

    /**
     * Creates a lexer on the pre-parsed name.
     */
    private NameLexer(String name, boolean dataMining) {
        super(preParse(name, dataMining));
        this.dataMining = dataMining;
    }

    private static String preParse(String name, boolean dataMining) {
        name = PreLexer.preParseName(name, dataMining);
        return name;
    }

    /**
     * Tokens are fixed by PostLexer before the validity check, so the check sees the fixed list.
     */
    private ArrayList<Token> parseName() throws NameFormatException {
        ArrayList<Token> tokens = parseName('\0');
        tokens = PostLexer.fix(tokens);
        if (!PostLexer.canBeValidName(tokens, dataMining)) {
            throw new NameImportException("Invalid name: " + name);
        }
        return tokens;
    }

    /**
     * Reads tokens until the given closing character has been consumed or the name ends; the top
     * level passes '\0', so it runs to the end of the name.
     */
    private ArrayList<Token> parseName(char close) throws NameFormatException {
        ArrayList<Token> res = new ArrayList<Token>();
        while (hasMore()) {
            if (read(close)) {
                break;
            }
            // Only inside a bracket: in data mining mode any closing bracket ends the group, even
            // one that does not match the opener.
            if (dataMining && close != '\0') {
                if (read(')') || read('}') || read(']')) {
                    break;
                }
            }
            // The order matters: fused locants are tried only before a '[', and locants are tried
            // before ratios and brackets, so "(2H)"-like and stereo forms are taken as locants
            // first.
            if (peek() == '[' && parseFusedLocants(res) || parseLocants(res, close) || parseRatio(res)) {
            } else if (read('{')) {
                parseBracket(res, '{', '}');
            } else if (read('(')) {
                parseBracket(res, '(', ')');
            } else if (read('[')) {
                parseBracket(res, '[', ']');
            } else if (read('-') || read(' ')) {
                // A doubled separator such as "--" or two spaces is consumed as one, and prev() is
                // still that separator character when the token is made.
                read(prev());
                res.add(new Separator(prev()));
            } else if (read("rel-")) {
                // "rel-" adds no token; it only sets the relative flag in the shared N2S state.
                N2S.getState().rel = true;
            } else if (read("$l")) {
                // The "$l^(n)" form becomes a single non-standard valence locant on position 1,
                // with the valence taken from between the brackets.
                int valence = parseLambda();
                LocantList l = new LocantList();
                l.tryAddLocant(new NonStdValenceLocant(1, 0, valence));
                res.add(l);
            } else if (read("\u03bb") || read("lambda")) {
                int valence = readInt();
                LocantList l = new LocantList();
                l.tryAddLocant(new NonStdValenceLocant(1, 0, valence));
                res.add(l);
            } else if (Character.isLetter(peek())) {
                parseText(res);
            } else if (read('\u200B')) {
                // Zero-width space separator
                if (IUPACParserCore.revolution) {
                    res.add(new Separator('\u200B'));
                }
            } else if (read('/')) {
                res.add(new Separator('/'));
            } else {
                throw new NameImportException("Unrecognized name format: " + remainder());
            }
        }
        return res;
    }

    /**
     * The contents are lexed recursively up to the matching closer, then either spliced into res
     * without brackets or wrapped in one BracketToken.
     */
    private void parseBracket(ArrayList<Token> res, char open, char close) throws NameFormatException {
        ArrayList<Token> inside = parseName(close);
        if (avoidBrackets(inside, res, open)) {
            res.addAll(inside);
        } else {
            res.add(new BracketToken(open, close, inside));
        }
    }

    /** Check if the bracket-token pair can be omitted E.g (ethyl)-ethene -> ethyl-ethene
     */
    private boolean avoidBrackets(ArrayList<Token> inside, ArrayList<Token> res, char open) {
        if (inside.size() != 1) {
            return false;
        }
        Token t = inside.get(0);
        if (t.getType() == 5) {
            return true;
        }
        if (t.getType() == 2 && open != '[') {
            return true;
        }
        if (t instanceof Hydro) {
            return true;
        }
        if (res.size() != 0) {
            if (res.get(res.size() - 1) instanceof EndingToken || res.get(res.size() - 1) instanceof Separator) {
                return false;
            }
        }
        if (t.getType() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Whole-word forms such as cis-, ortho- or D- are tried first, and the general locant list is
     * read only when none matches.
     */
    private boolean parseLocants(ArrayList<Token> res, char close) {
        Locant singleLocant = parseSingleLocant();
        if (singleLocant == null) {
            return parseLocantList(res, close);
        }
        LocantList l = new LocantList();
        l.tryAddLocant(singleLocant);
        res.add(l);
        // A prefix that ended in a hyphen gives that hyphen back, so parseName still sees it as a
        // separator; "o-xylene" leaves "-xylene" unread.
        if (prev() == '-') {
            move(-1);
        }
        return true;
    }

    /**
     * Reads comma-separated locants into one LocantList added to res; Hydro tokens go straight to
     * res. Returns true if a list or a hydro was produced; false means nothing matched.
     */
    boolean parseLocantList(ArrayList<Token> res, char close) {
        boolean foundSomething = false;
        ringNumbering = false;
        dropBracket = false;
        boolean complexLocant = false;
        LocantList l = new LocantList();
        locant = null;
        while (hasMore()) {
            if (parseOneLocant(res, close)) {
                foundSomething = true;
            } else if (num != -1 || locant != null) {
                makeLocantObject();
                // Bond number such as "2(3)": the outer locant is kept, '(' is skipped, the inner
                // locant is read, and ')' is skipped, giving BondNumber(2, 3).
                if (remainder().matches("\\(\\d+'*\\).*")) {
                    //is a bond number such as 2(3)
                    SimpleLocant bondNumberStart = (SimpleLocant) locant;
                    locant = null;
                    read();
                    parseOneLocant(res, close);
                    makeLocantObject();
                    locant = new BondNumber(bondNumberStart, (SimpleLocant) locant);
                    read();
                } else if (peek() == '-' && l.getLocantsList().size() == 1 && Character.isLowerCase(next()) && peek(2) == close) {
                    read();
                    char letter = read();
                    int locant1 = l.getLocant(0).getValue();
                    int locant2 = locant.getValue();
                    l = new LocantList();
                    locant = new FusedLocant(locant1, locant2, letter);
                }
                addLocant(l, locant);
                // Before "(2H)" or "(2H," and, under the list-size condition, before a bracketed R
                // or S, the '(' is skipped and dropBracket is set, so parseOneLocant consumes the
                // matching ')'.
                if (peek() == '(' && (remainder().matches("\\(\\d+'*H(\\)|,).*")
                                   || (remainder().matches("\\([RS](\\)|,).*") && l.size() == 0))) {
                    dropBracket = true;
                    move(1);
                }
            } else if (read(',') || ringNumbering && read(".")) {
                continue;
            } else if (l.getLocantsList().size() > 0 && l.getLocantsList().size() % 2 == 0 && read(":")) {
                //complex locant
                complexLocant = true;
            } else {
                break;
            }
        }
        if (complexLocant) {
            l = makeComplexLocant(l);
        }
        if (l.hasLocant()) {
            res.add(l);
            return true;
        }
        return foundSomething;
    }

    /**
     * When a stereo number follows, the atom locants already in the list are turned into stereo numbers.
     */
    private void addLocant(LocantList list, Locant locant) {
        if (list.size() > 0) {
            if (locant instanceof StereoNumber && list.getType() == LocantList.ATOM_LOCANT) {
                LocantList stereoList = new LocantList();
                int size = list.size();
                for (int i = 0;i < size;i++) {
                    StereoNumber sn = ((AtomLocant) list.removeLocant(0)).toStereoNumber();
                    if (sn == null) {
                        throw new NameImportException("Numbering cannot be parsed.");
                    }
                    stereoList.addLocant(sn);
                }
                list.tryAddLocant(stereoList);
            }
        }
        list.addLocant(locant);
    }

    /**
     * Either finishes a locant that parseOneLocant already built, by setting its parent from
     * primes, or builds a RingNumber or a SimpleLocant from num and primes.
     */
    private void makeLocantObject() {
        if (locant != null) {
            locant.setParent(primes);
        } else if (ringNumbering) {
            locant = new RingNumber(num);
        } else {
            locant = new SimpleLocant(num, primes);
        }
    }

    Locant parseLocant() {
        parseOneLocant(null, '\0');
        makeLocantObject();
        return locant;
    }

    /**
     * Parses one locant into the num, primes and locant fields.
     * Returns true when a hydro token was added.
     */
    private boolean parseOneLocant(ArrayList<Token> res, char close) {
        locant = null;
        if (read("α") || (peek(1) == '-' && !eol(2) && (read("a") || read("A")))) {
            locant = new SimpleLocant(Util.ALPHA);
        } else if (read("β") || (peek(1) == '-' && !eol(2) && (read("b") || read("B")))) {
            locant = new SimpleLocant(Util.BETA);
        } else if (read("ω")) {
            locant = new SimpleLocant(Util.OMEGA);
        } else if ((prev() =='(') && read("+")) {
            int charge = readInt();
            locant = new IonNumber(charge);
        } else if ((prev() =='(') && read("-")) {
            int charge = readInt();
            locant = new IonNumber(-charge);
        } else {
            num = readOptionalInt();
            // Plain numbers stay below 100, so they cannot clash with the letter-suffixed encoding
            // num * 100 + letter position; "4b" becomes 402.
            if (num >= 100) {
                throw new NameImportException("Too big locant: " + num);
            }
            if (num != -1) {
                skipSpaces();
            }
            // With no number, an atom letter becomes the locant: N or n gives an aza locant ("N",
            // or "2-N" for "N2"), and any other letter gives an AtomLocant.
            if (num == -1 && isAtomLocant(peek(), 1)) {
                if (read('N') || read('n')) {
                    num = readOptionalInt();
                    if (num == -1) {
                        locant = new AzaLocant("N");
                    } else {
                        locant = new AzaLocant(num + "-N");
                    }
                } else {
                    locant = new AtomLocant(read() + "");
                }
            }
            primes = parsePrimes();
            if (num != -1 && isLatinLowerCase(peek()) && !isLatinLowerCase(peek(1))) {
                num *= 100;
                num += read() - 'a' + 1;
            }
            // Primes are read again after a letter suffix, so both "4'a" and "4a'" carry one
            // prime.
            if (primes == 0) {
                primes = parsePrimes();
            }
            // A hydro marker is added to res at once and ends the locant; with dropBracket set,
            // the ')' of "(2H)" is consumed here.
            if (read('H') || read("(H)")) {
                Hydro h = new Hydro(num, primes);
                res.add(h);
                if (dropBracket && read(')')) {
                    dropBracket = false;
                    if (IUPACParserCore.revolution) {
                        res.add(new Separator('-')); // vinyl(1H)-imidazole
                    }
                }
                return true;
            } else if (read('^')) {
                ringNumbering = true;
                if (num == -1) {
                    throw new NameImportException("Unexpected superscript");
                }
                locant = parseRingNumbering(num);
            } else if (stereoLetter()) {
                char stereo = read();
                boolean relative = false;
                if ("RSrs".indexOf(stereo) != -1) {
                    if (read('*')) {
                        // eg. (1*R)
                        relative = true;
                    }
                }
                //StereoNumber
                if (locant != null) {
                    locant = new StereoNumber(locant, stereo, relative);
                } else {
                    boolean empty = num == -1;
                    if (num == -1) {
                        num = 1;
                    }
                    locant = new StereoNumber(num, stereo, relative, empty);
                }
                if (dropBracket && read(')')) {
                    dropBracket = false;
                }
            }
            // Suffixes that apply only to a bare number: a charge sign just before ')', an aza
            // "-N", a lambda valence, Greek letters, or cis/trans/exo/endo after a hyphen.
            if (locant == null && num != -1) {
                if (peek(1) == ')' && read('+')) {
                    //get number of positive charges from something like 2(+)
                    locant = new IonNumber(num);
                } else if (peek(1) == ')' && read('-')) {
                    //get number of negative charges from something like 2(-)
                    locant = new IonNumber(-num);
                } else if (read("-N")) {
                    locant = new AzaLocant(num + "-N");
                } else if (isAtomLocant(peek(1), 2) && read("-")) {
                    read();
                    locant = new SimpleLocant(num, primes);
                } else if (read("$l")) {
                    int valence = parseLambda();
                    locant = new NonStdValenceLocant(num, 0, valence);
                } else if (read("λ") || read("lambda") || read("-lambda")) {
                    int valence = readInt();
                    locant = new NonStdValenceLocant(num, 0, valence);
                } else if (read("α") || read("-α")) {
                    locant = new SimpleLocant(num, 'a');
                } else if (read("β") || read("-β")) {
                    locant = new SimpleLocant(num, 'b');
                } else if (read("-cis")) {
                    locant = new StereoNumber(num, "cis");
                } else if (read("-trans")) {
                    locant = new StereoNumber(num, "trans");
                } else if (read("-exo")) {
                    locant = new StereoNumber(num, "exo");
                } else if (read("-endo")) {
                    locant = new StereoNumber(num, "endo");
                } else if (peek() == '.' && close != '\0' && locant == null) {
                    locant = new RingNumber(num);
                    ringNumbering = true;
                }
            }
        }
        return false;
    }

    /**
     * 
     * @return whether there is an E/Z/R/S-like stereo letter to read
     */
    private boolean stereoLetter() {
        if ("EZRS".indexOf(peek()) != -1) {
            return true;
        }
        if (("rs".indexOf(peek()) != -1)
                && !Character.isLetter(peek(1))) {
            // lowercase r/s counts only when not followed by a letter
            return true;
        }
        return false;
    }

    /**
     * Primes count only after a number or a locant; each '"' counts two, and single quotes are
     * read after the double quotes, so "\"'" gives 3.
     */
    private int parsePrimes() {
        int primes = 0;
        if (num != -1 || locant != null) {
            while (read('"')) {
                primes += 2;
            }
            while (read('\'')) {
                primes++;
            }
        }
        return primes;
    }

    private static boolean isLatinLowerCase(char c) {
        return c >= 'a' && c <= 'z';
    }

    /**
     * Racemic markers such as "(+)" are consumed together with one following space or hyphen, and
     * so are d-/l- prefixes, but none of them produces a locant. Ortho, meta and para map to
     * positions 2, 3 and 4.
     */
    private Locant parseSingleLocant() {
        if (read("cis-")) {
            return StereoNumber.cis;
        }
        if (read("trans-")) {
            return StereoNumber.trans;
        }
        if (read("(+)")
                || read("(-)")
                || read("(+-)")
                || read("(.+-.)")
                ) {
            if (!read(' ')) {
                read('-');
            }
        }
        if (!read("d-") && read("l-")) {
            // d-/l- prefixes are skipped
        }
        if (read("endo-") || read("(endo)")) {
            return StereoNumber.endo;
        }
        if (read("exo-") || read("(exo)")) {
            return StereoNumber.exo;
        }
        if (read("D-") || read("(D)")) {
            return new StereoNumber(StereoNumber.D);
        }
        if (read("L-") || read("(L)")) {
            return new StereoNumber(StereoNumber.L);
        }
        if (read("DL-") || read("(DL)")) {
            return new StereoNumber(StereoNumber.DL);
        }
        if (read("ortho-") || read("o-") || readToEnd("o")) {
            return new SimpleLocant(2, true);
        }
        if (read("meta-") || read("m-") || readToEnd("m")) {
            return new SimpleLocant(3, true);
        }
        if (read("para-") || read("p-") || readToEnd("p")) {
            return new SimpleLocant(4, true);
        }
        return null;
    }
    /**
     * Reads a bracketed ring numbering of one or two numbers following the locant.
     */
    private Locant parseRingNumbering(int num) {
        char open = read();
        int first = readInt();
        char c = read();
        if (c == closingBracket(open)) {
            return new RingNumber(num, first);
        }
        if (c == ',') {
            int second = readInt();
            char closeBracket = read();
            if (closeBracket == closingBracket(open)) {
                return new RingNumber(num, first, second);
            }
            throw new NameImportException(closingBracket(open) + " expected, " + closeBracket + " found");
        }
        throw new NameImportException("Comma or bracket expected in ring number");
    }

    /**
     * Pairs consecutive locants, so a list 1, 2, 3, 4 becomes (1, 2) and (3, 4); an odd count
     * throws.
     */
    private static LocantList makeComplexLocant(LocantList l) {
        ArrayList<Locant> locants = l.getLocantsList();
        if (locants.size() % 2 != 0) {
            throw new NameImportException("Invalid locant format");
        }
        l = new LocantList();
        int i = 0;
        while (i < locants.size()) {
            SimpleLocant l1 = (SimpleLocant) locants.get(i++);
            SimpleLocant l2 = (SimpleLocant) locants.get(i++);
            ComplexLocant c = new ComplexLocant(l1, l2);
            l.tryAddLocant(c);
        }
        return l;
    }

    private static boolean isAtomLocantStart(char c) {
        return "CNOPSn".indexOf(c) != -1;
    }

    /**
     * True when c is one of C, N, O, P, S or n and the character at offset is the end of the name,
     * a prime, a quote, a hyphen, a comma, E, Z or a digit from 1 to 9.
     */
    private boolean isAtomLocant(char c, int offset) {
        if (!isAtomLocantStart(c)) {
            return false;
        }
        char next = peek(offset);
        if (next == '\0') {
            return true;
        }
        if ("'\"-,EZ123456789".indexOf(next) == -1) {
            return false;
        }
        return true;
    }

    /**
     * "[a]" gives FusedLocant(1, 2, 'a'), and "[ab]" gives (1, 2, 'a') and (2, 3, 'b'), because
     * i++ passes the old value and then the second argument reads the incremented one.
     */
    private boolean parseFusedLocants(ArrayList<Token> res) {
        int len = 0;
        if (Character.isLowerCase(peek(1)) && peek(2) == ']') {
            len = 1;
        } else if (Character.isLowerCase(peek(1)) && Character.isLowerCase(peek(2)) && peek(3) == ']') {
            len = 2;
        } else {
            return false;
        }

        read();
        LocantList l = new LocantList();
        int i = 1;
        while (i <= len) {
            char c = read();
            FusedLocant f = new FusedLocant(i++, i, c);
            l.tryAddLocant(f);
        }
        res.add(l);
        read();
        return true;
    }

    /**
     * Expects "^" then a bracket; the text up to the first matching closer is parsed as an int, so
     * non-numeric text throws NumberFormatException.
     */
    private int parseLambda() {
        mustRead('^');
        char open = read();
        char close = closingBracket(open);
        if (close == '\0') {
            throw new NameImportException("Bracket expected");
        }
        int closeIndex = name.indexOf(close, index);
        if (closeIndex == -1) {
            throw new NameImportException("Missing closing bracket");
        }
        String value = name.substring(index, closeIndex);
        index = closeIndex + 1;
        return Integer.parseInt(value);
    }

    /**
     * Matches exactly five characters such as "(1:1)" with single digits; a '?' as the second
     * value gives -1, and a non-digit makes the method return false without moving.
     */
    private boolean parseRatio(ArrayList<Token> res) {
        if (peek(0) == '(' && peek(2) == ':' && peek(4) == ')') {
            char c1 = peek(1);
            char c2 = peek(3);
            try {
                int mix1 = Integer.parseInt(c1 + "");
                int mix2 = (c2 == '?') ? -1 : Integer.parseInt(c2 + "");
                String text = remainder().substring(0, 5);
                move(5);
                Token t = new RatioToken(mix1, mix2);
                t.setName(text);
                res.add(t);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Collects letters and spaces, and a '.' only right after "compd" or "mixt". The index then
     * goes back by the text length and forward by the part that parsed, so anything after that
     * part is lexed again by parseName.
     */
    private void parseText(ArrayList<Token> res) throws NameFormatException {
        StringBuffer b = new StringBuffer();
        while (Character.isLetter(peek()) || peek() == ' ' || peek() == '.' && (b.toString().equals("compd") || b.toString().equals("mixt"))) {
            // Spaces are accepted inside the text
            b.append(read());
        }
        String text = b.toString();
        if (text.contains("cyclo") && text.endsWith("a") && peek() == '[') {
            // drop the trailing 'a' before a fusion bracket, e.g. cyclobenzo[m]chrysene
            text = text.substring(0, text.length() - 1);
        }
        try {
            index -= text.length();
            String parsed = parseText(text, res);
            index += parsed.length();
        } catch (UnknownTokenException e) {
            // The index has not been advanced after a failure, so the prefix is the name before
            // this text, and the error reports its position within the whole name.
            String prefix = alreadyLexed();
            throw new UnknownTokenException(e.getUnknownToken(), prefix + e.getPrefix());
        } catch (NamePrefixException e) {
            String prefix = alreadyLexed();
            throw new NamePrefixException(prefix + e.getParsed(), e.token);
        }
    }

    /**
     * Tries to parse the full text, then the part before the last space.
     * If success, returns parsed String, otherwise it throws
     */
    private String parseText(String text, ArrayList<Token> res) throws NameFormatException {
        try {
            parseFullText(text, res);
            return text;
        } catch (UnknownTokenException e) {
            int space = text.lastIndexOf(' ');
            if (space == -1) {
                throw e;
            }
            try {
                return parseBeforeSpace(text, space, res);
            } catch (NameFormatException e2) {
                throw e;
            }
        }
    }

    private void parseFullText(String text, ArrayList<Token> res) throws NameFormatException {
        StructureLexer.addStructures(text, res);
    }

    private String parseBeforeSpace(String text, int space, ArrayList<Token> res) throws NameFormatException {
        String textPrefix = text.substring(0, space);
        return parseText(textPrefix, res);
    }
    
    private String parseSplitAtSpace(String text, int space, ArrayList<Token> res) throws NameFormatException {
        ArrayList<Token> newTokens = new ArrayList<Token>();
        String text1 = text.substring(0, space);
        String text2 = text.substring(space + 1);
        parseFullText(text1, newTokens);
        newTokens.add(new Separator(' '));
        parseText(text2, newTokens);
        res.addAll(newTokens);
        return text;
    }

    private String parseRemovingSpace(String text, int space, ArrayList<Token> res) throws NameFormatException {
        String fixedText = text.substring(0, space) + text.substring(space + 1);
        String parsed = parseText(fixedText, res);
        if (parsed == fixedText) {
            // Found a valid text with no space, so consider that as the original text
            return text;
        }
        return parsed;
    }

    /**
     * '~' pairs with itself; any other character that is not a bracket gives '\0'.
     */
    private char closingBracket(char open) {
        switch(open) {
            case '(':
                return ')';
            case '[':
                return ']';
            case '{':
                return '}';
            case '~':
                return '~';
            default:
                return '\0';
        }
    }

    private boolean isOpenBracket(char c) {
        return c == '[' || c == '(' || c == '{';
    }

}
