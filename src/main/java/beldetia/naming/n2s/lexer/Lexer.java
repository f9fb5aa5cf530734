/*
 * Stores token names in a character trie. Each Lexer node stands for one prefix and indexes its
 * children by character code. lex walks the trie from the root. At every node it tries two paths:
 * continuing down the trie, or, when a token ends there, recording it and restarting at
 * completeLexer, the root. It then keeps whichever path understood more source. A State carries
 * the read position, the lexed tokens and the understood length, and it is cloned for each path.
 * Recursion deepens with every character read.
 */
package beldetia.naming.n2s.lexer;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * The object that handles the lex phase of the processing. Lexing consists of recognizing tokens in a sequence of characters.
 * The Lexer object doesn't contain state specific to an actual lexing, hence it may be reused.
 */
public class Lexer {

    /**
     * The token whose whole name spells the path from the root to this node; each node holds at
     * most one.
     */
    private Token terminal;

    public Lexer addToken(Token token) {
        String name = token.getName();
        // An empty name would put a terminal at the root, which matches zero characters and would
        // restart at the root forever.
        if ( name.length() == 0 )
            throw new IllegalArgumentException("Trying to add token with zero-length name, that would cause infinite lexings: "+token);
        return addToken(name, token);
    }

    private Lexer addToken(String name, Token token) {
        if ( name.length() == 0 ) {
            if ( terminal != null )
                throw new RuntimeException("Identical tokens: "+terminal+" and "+token);
            terminal = token;
            return this;
        }
        char first = name.charAt(0);
        // Name characters must have codes below 128 to index transition.
        if ( transition[first] == null )
            transition[first] = new Lexer();
        // Each level uses one character. Adding "ol", for example, makes an 'o' node, then an 'l'
        // node whose terminal is the token.
        transition[first] = transition[first].addToken(name.substring(1), token);
        return this;
    }


    public State lex(Reader in) throws IOException {
        State initial = new State(this, in);
        State res = lex(initial);
        if ( dbg )
            System.out.println("FINAL: "+res);
        return res;
    }

    private State lex(State state) throws IOException {
        if ( dbg )
            System.out.println("=>:"+state);
        // The clone walks further down the trie while state stays at this node for the terminal
        // path. The tokens list is copied, so the two paths don't share results.
        State stateContinued = state.clone();
        int ch = stateContinued.read();
        boolean eof = ch == -1;
        // End of input, or a code of 128 or more, ends the trie path here.
        Lexer next = eof || ch >= transition.length ? null : transition[ch];

        if ( next != null ) {
            stateContinued = next.lex(stateContinued);
        }
        // ch was read only on the clone, so it serves as lookahead. state's pos has not moved past
        // it, and the restart reads it again.
        if ( terminal != null && terminal.acceptableBefore(ch) ) {
            state.lexed(terminal);
            if ( dbg )
                System.out.println("$$:"+state);
            if ( !eof ) {
                state = state.completeLexer.lex(state);
            }
        }
        if ( dbg )
            System.out.println(stateContinued+" <> "+state);

        // The path that understood more source wins; 10 characters beats 7.
        if ( state.textLength() != stateContinued.textLength() )
            return stateContinued.textLength() > state.textLength() ? stateContinued : state;

        // Tricky comparison of the two results to decide which one to use.  It's a heuristics, doesn't guarantee perfect choice.
        // It's about comparing the tokens from back.  (Everything fails if there's an unrecognizable token at the end, but we
        // tolerate this.)
        int i = stateContinued.tokens.size();
        // On a tie, token name lengths are compared from the back. The first pair that differs
        // decides, and the path whose token there is longer wins. The non-short-circuit &
        // decrements both indexes every time.
        int j = state.tokens.size();
        while ( --i>=0 & --j>=0 ) {
            if (state.tokens.get(j).getName().length() != stateContinued.tokens.get(i).getName().length())
                return state.tokens.get(j).getName().length() < stateContinued.tokens.get(i).getName().length() ? stateContinued : state;
        }


        // A full tie keeps the path that ended a token at this node.
        return state;
    }

    public static class State implements Cloneable {

        private final Lexer completeLexer;
        SavingReader in;
        int pos;
        int understood;
        StringBuilder text, correctedText;

        State(Lexer completeLexer, Reader in) {
            this.completeLexer = completeLexer;
            this.in = new SavingReader(in);
        }

        public void lexed(Token token) {
            tokens.add(token);
            // understood turns the read count into a position in the source through the reader,
            // and textLength reports it.
            understood = in.getSourcePosition(pos);
        }

        public int textLength() {
            return understood;
        }

        int read() throws IOException {
            // Reading at an explicit pos lets clones, which share this reader, re-read from their
            // own positions. pos is not advanced at end of input.
            int res = in.read(pos);
            if ( res != -1 )
                pos++;
            return res;
        }

        void unread() {
            pos--;
        }

        List<Token> tokens = new ArrayList<Token>();
        private boolean doneSomething;

        /**
         * A shallow copy: the reader and the text builders are shared, and only tokens is
         * duplicated.
         */
        @Override public State clone() {
            try {
                State res = (State)super.clone();
                res.tokens = new ArrayList<Token>(res.tokens);
                return res;
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

        private boolean doneSomething() {
            boolean res = doneSomething;
            doneSomething = false;
            return res;
        }

        public String getLexedText() {
            return in.substring(0, understood);
        }

        public String trailingText() {
            return in.trailingText(understood);
        }

        public java.util.List<Token> getTokens() {
            return tokens;
        }

        @Override public String toString() {
            // Shows the understood text, "$", the read but unresolved text, "^", the rest of the
            // input, and then the tokens.
            return in.substring(0, understood)+"$"+in.substring(understood, pos)+"^"+in.substring(pos)+" "+tokens.toString();
        }
    }

    /**
     * Indexed by character code, 0 to 127.
     */
    private Lexer[] transition = new Lexer[128];

    public static boolean dbg = false;

}
