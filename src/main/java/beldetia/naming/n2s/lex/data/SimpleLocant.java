/*
 * Stores a number and a prime count, and prints them back the way a name writes them.
 */
package beldetia.naming.n2s.lex.data;

/**
 * A numeric locant with its primes: "2", "3'", "4a" (value 401), alpha or beta.
 */
public class SimpleLocant extends Locant {
    public SimpleLocant(int value) {
        this(value, 0);
    }

    public SimpleLocant(int value, int primes) {
        this.value = value;
        this.primes = primes;
    }

    @Override
    public String toString() {
        // Values above 100 become hundreds plus a letter: 402 gives 4 and 'a'+2-1, so "4b". Each
        // prime then adds an apostrophe.
        String res = value == ALPHA ? "\u03b1" : value == BETA ? "\u03b2"
                : value > 100 ? (value / 100) + "" + (char) ('a' + value % 100 - 1) : Integer.toString(value);
        for (int i = 0; i < primes; i++) {
            res += "'";
        }
        return res;
    }
}
