/*
 * Splits the leading part of a name into dictionary tokens. A shared lexer, built once from two
 * bundled tab-separated dictionaries, matches the text, and each match becomes a typed Token
 * chosen by its value string. Dictionary lines pass through processLine, which combines the value
 * and flag columns, then through extendLexer and put, which register one or more name variants as
 * TokenContainer entries. Each entry also decides which character may follow a match. A name that
 * stops on a prefix token at the end of input is reported with NamePrefixException.
 */
package beldetia.naming.n2s.lex;

import beldetia.naming.NamePrefixException;
import beldetia.naming.n2s.Standardize;
import beldetia.naming.n2s.lex.data.Anhydro;
import beldetia.naming.n2s.lex.data.BridgeStr;
import beldetia.naming.n2s.lex.data.EndingToken;
import beldetia.naming.n2s.lex.data.EtherStr;
import beldetia.naming.n2s.lex.data.Hydro;
import beldetia.naming.n2s.lex.data.Separator;
import beldetia.naming.n2s.lex.data.SpecialGroup;
import beldetia.naming.n2s.lex.data.StructureToken;
import beldetia.naming.n2s.lex.data.Token;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

public class NewStructureLexer {

    /**
     * Special token value for prefixes, announcing the following NamePrefixException.
     */
    static final String PREFIX = "!PREFIX";

    /**
     * Cached lexer; it stays null until getLexer builds it.
     */
    static beldetia.naming.n2s.lexer.Lexer _lexer;


    /**
     * Appends one token per lexer match and returns the length of the lexed text; any text after
     * it is left for the caller.
     */
    public static int addStructures(Reader in, ArrayList<Token> tokens)
            throws NamePrefixException {
        beldetia.naming.n2s.lexer.Lexer.State res;
        try {
            res = getLexer().lex(in);
        } catch (IOException e) {
            throw new RuntimeException("StringReader throws no IOException", e);
        }
        for (beldetia.naming.n2s.lexer.Token t : res.getTokens()) {
            TokenContainer tc = (TokenContainer) t;
            Token tok = dictFormatToToken(tc.val, tc.name);
            tokens.add(tok);
        }
        if (!tokens.isEmpty()) {
            // incomplete name check
            Token t = tokens.get(tokens.size() - 1);
            String name = t.getName();
            if (PREFIX.equals(t.getValue()) && res.trailingText().length() == 0) {
                // It is because lexing stopped on the last token (which is a prefix, not an R/S group), so even
                // the host structure name is incomplete. Example: "2-chloro-3-"
                throw new NamePrefixException(res.getLexedText(), name);
            }
        }

        return res.textLength();
    }


    // The lexer is loaded lazily on first use.
    static beldetia.naming.n2s.lexer.Lexer getLexer() {
        // The first call builds and caches the lexer; later calls return the same instance.
        if (_lexer != null) {
            return _lexer;
        }

        beldetia.naming.n2s.lexer.Lexer res = new beldetia.naming.n2s.lexer.Lexer();
        try {
            // addToken returns a lexer, so the returned instance replaces the one passed in at
            // every step.
            res = loadTokens(res);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        _lexer = res;
        return res;
    }


    private static beldetia.naming.n2s.lexer.Lexer loadTokens(beldetia.naming.n2s.lexer.Lexer lexer)
            throws IOException {
        // Both dictionaries go into one lexer, the SMILES dictionary first.
        lexer = loadTokens(lexer, "/beldetia/naming/n2s/dictionary.smi");
        lexer = loadTokens(lexer, "/beldetia/naming/n2s/nonSmilesDict.txt");
        return lexer;
    }


    private static beldetia.naming.n2s.lexer.Lexer loadTokens(beldetia.naming.n2s.lexer.Lexer lexer,
                                                              String dict) throws IOException {
        InputStream stream = NewStructureLexer.class.getResourceAsStream(dict);

        String line;
        // These options are fixed to false for the bundled dictionaries, so processLine skips its
        // user-data handling and honours the disable column.
        boolean userData = false;
        boolean onlyWhenNew = false;
        boolean allowExtraData = false;
        int lineNum = 0;

        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        while ((line = reader.readLine()) != null) {
            lineNum++;
            lexer = processLine(lexer, line, userData, onlyWhenNew, allowExtraData, lineNum, dict);
        }
        return lexer;
    }

    
    /**
     * Turns one dictionary line into lexer entries. The tab-separated columns are value, name and
     * optional flags; a fourth column of "false" disables the line for non-user data. Empty lines,
     * lines starting with "##", lines with an empty value and lines with fewer than two columns
     * are skipped, the last with a warning.
     */
    private static beldetia.naming.n2s.lexer.Lexer processLine(
            beldetia.naming.n2s.lexer.Lexer lexer, 
            String line, 
            boolean userData, 
            boolean onlyWhenNew, 
            boolean allowExtraData, 
            int lineNum, 
            String dictName) {

        if (line.equals("") || line.startsWith("##")) {
            return lexer;
        }

        String[] data = line.split("\t");
        if (data[0].equals("")) {
            // skip lines without a value
            return lexer;
        }

        if (data.length < 2) {
            System.err.println("Dictionary format error in " + dictName + " line " + lineNum + ".\n" +
                    "Line >>" + line + "<< is ignored.");

            return lexer;
        }

        if (!userData && data.length > 3) {
            if (data[3].equalsIgnoreCase("false")) {
                return lexer;
            }
        }

        String name = data[1];
        if (userData) {
            // User-data names are standardized and lose a trailing "ane", so they match as stems.
            name = Standardize.get(name);
            if (name.endsWith("ane")) {
                name = name.substring(0, name.length() - 3);
            }
        }

        // Flags are appended to the value, each after a tab, and only the first loses surrounding
        // braces: value V with flags {-ate} and X gives "V\t-ate\tX".
        String flags;
        if (data.length == 2) {
            flags = "";

        } else {
            StringBuilder flagsBuilder = new StringBuilder();
            for (int i = 2; i < data.length; i++) {
                flagsBuilder.append('\t');

                String flag = data[i];
                if (i == 2) {
                    // Strip the braces around the first flag (ie {-ate})
                    if (flag.startsWith("{") &&
                        flag.endsWith("}")) {
                        flag = flag.substring(1, flag.length() - 1);
                    }
                }

                flagsBuilder.append(flag);
            }
            flags = flagsBuilder.toString();
        }

        // A trailing dot on the value moves to the very end of the combined string, where
        // dictFormatToToken looks for it: "V." with flag {x} gives "V\tx.".
        if (data[0].endsWith(".")) {
            data[0] = data[0].substring(0, data[0].length() - 1);
            // The trailing dot marks an ending token
            flags = flags + ".";
        }

        try {
            return extendLexer(lexer, name, data[0] + flags, onlyWhenNew, userData);
        } catch (RuntimeException e) {
            throw new RuntimeException("Error while processing dictionary line '" + line + "'", e);
        }
    }

    private static beldetia.naming.n2s.lexer.Lexer extendLexer(beldetia.naming.n2s.lexer.Lexer lexer,
                                            String key, String val, boolean onlyWhenNew, boolean override) {
        // Names split at "@" into a stem and variant endings. "ab@c" registers "ab" and "abc",
        // while "ab@c@d" registers only "abc" and "abd", because the bare stem is added only when
        // there is exactly one ending.
        String[] keyArray = key.split("@"); // variant endings appended to the first part
        if (keyArray.length == 1) {
            return put(lexer, keyArray[0], val, onlyWhenNew, override);
        }

        if (keyArray.length == 2) {
            lexer = put(lexer, keyArray[0], val, onlyWhenNew, override);
        }

        for (int i = 1; i < keyArray.length; i++) {
            lexer = put(lexer, keyArray[0] + keyArray[i], val, onlyWhenNew, override);
        }

        return lexer;
    }

    /**
     * Registers one name with its value and returns the lexer instance from addToken.
     */
    private static beldetia.naming.n2s.lexer.Lexer put(beldetia.naming.n2s.lexer.Lexer lexer, String name, String val, boolean onlyWhenNew, boolean override) {
        TokenContainer t = new TokenContainer(name, val);
        return lexer.addToken(t);
    }


    /**
     * Entry stored in the lexer: the match text, the value string and an optional set of
     * characters allowed right after the match.
     */
    private static class TokenContainer implements beldetia.naming.n2s.lexer.Token {

        private String name;
        private String val;
        private String allowedAfter = null;

        public TokenContainer(String name, String val) {
            // A "vowel?" suffix restricts the next character to a lowercase vowel.
            if (name.endsWith("vowel?")) {
                name = name.substring(0, name.length() - 6); // "vowel?".length();
                allowedAfter = "aeiou";
            }

            // allowed following characters in brackets, like "a[adgs]"
            if (name.endsWith("]")) {
                // A trailing bracket group such as "a[adgs]" gives name "a" and allowed set
                // "adgs". The set is interned so the identity checks against "$" and "^$" in
                // acceptableBefore succeed.
                int start = name.lastIndexOf('[');
                allowedAfter = name.substring(start + 1, name.length() - 1).intern();
                name = name.substring(0, start);
            }

            // use the constant instance so it can be compared by identity
            if (PREFIX.equals(val)) {
                val = PREFIX;
            }

            this.name = name;
            this.val = val;
        }

        @Override
        public String getName() {
            return name;
        }

        /**
         * nextCharacter is -1 at the end of input. "$" accepts only the end, "^$" anything but the
         * end, a set starting with "^" any character outside it, and any other set only its
         * members. Since indexOf(-1) is -1, the end fails a positive set and passes a negated one.
         * Without a set, PREFIX entries match only at the end.
         */
        @Override
        public boolean acceptableBefore(int nextCharacter) {

            if (allowedAfter != null) {
                if (allowedAfter == "$") {
                    // end of string which is word boundary
                    return nextCharacter == -1;
                }

                if (allowedAfter == "^$") {
                    return nextCharacter != -1;
                }

                if (allowedAfter.startsWith("^")) {
                    return allowedAfter.indexOf(nextCharacter) == -1;
                }

                return allowedAfter.indexOf(nextCharacter) != -1;
            }

            if (val == PREFIX) {
                // must be at the end of string
                return nextCharacter == -1;
            }

            return true;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Chooses the token type from the value string, in this order: trailing dot, trailing "*",
     * hydrogen markers, a single space, the specific "!" values, then "spiro", "cyclo" or any
     * other "!" value, and otherwise a structure token. "!EPI", "!ether" and "!thioether" must be
     * tested before the general "!" rule.
     */
    static Token dictFormatToToken(String value, String name) {
        if (value.endsWith(".")) {
            return new EndingToken(name, value);
        }

        // A lone "*" is not treated as a number. Otherwise the star is removed. A name ending in
        // "a" allows both forms and keeps any "(latin)" suffix; otherwise "(latin)" marks a Latin
        // number and is stripped, and anything else is a multiplier.
        if (value.endsWith("*") && value.length() > 1) {
            value = value.substring(0, value.length() - 1);
            beldetia.naming.n2s.lex.data.Number.Type type;

            if (name.endsWith("a")) {
                // names ending in "a" can be used in both forms
                type = beldetia.naming.n2s.lex.data.Number.Type.BOTH;

            } else if (value.endsWith("(latin)")) {
                type = beldetia.naming.n2s.lex.data.Number.Type.LATIN;
                value = value.substring(0, value.length() - 7);

            } else {
                type = beldetia.naming.n2s.lex.data.Number.Type.MULTIPLIER;
            }
            return new beldetia.naming.n2s.lex.data.Number(name, value, type);
        }

        // "H" or "-H", in either case, yields a Hydro, except for the name "hydrogen", which falls
        // through to the later checks.
        if (value.equalsIgnoreCase("H") || value.equalsIgnoreCase("-H")) {
            if (!name.equals("hydrogen")) {
                return new Hydro(name, value);
            }
            // "hydrogen" itself is handled below as a structure token
        }

        if (value.equals(" ")) {
            return new Separator(' ');
        }

        if (value.equals("!EPI")) {
            return new BridgeStr();
        }

        if (name.equals("anhydro")) {
            return new Anhydro();
        }

        if (value.equals("!ether")) {
            // The ether token always uses the fixed name "ether", while the thioether token keeps
            // the dictionary name.
            return new EtherStr("ether", 8);
        }

        if (value.equals("!thioether")) {
            return new EtherStr(name, 16);
        }
        
        // "spiro", "cyclo" and values starting with "!" are special groups
        if (name.equalsIgnoreCase("spiro")  ||   
                name.equalsIgnoreCase("cyclo") || value.startsWith("!")) {
            return new SpecialGroup(name, value);
        }
        
        return StructureToken.create(name, value);
    }

}
