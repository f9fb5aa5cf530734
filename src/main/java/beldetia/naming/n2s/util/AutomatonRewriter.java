/*
 * Rewrites strings by replacing occurrences of fixed substrings, given as alternating input/output
 * pairs, with their paired outputs. The constructor compiles every input into one deterministic
 * automaton and fills the lookup map. rewrite replaces all non-overlapping matches in a single
 * pass, while rewriteOverlapping rescans after each single replacement so that replaced text can
 * match again.
 */
package beldetia.naming.n2s.util;

import dk.brics.automaton.Automaton;
import dk.brics.automaton.AutomatonMatcher;
import dk.brics.automaton.BasicAutomata;
import dk.brics.automaton.RunAutomaton;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AutomatonRewriter {

  private RunAutomaton automaton;

  public AutomatonRewriter(String ...rules) {
    this(Arrays.asList(rules));
  }

  public AutomatonRewriter(List<String> rules) {
    this.automaton = buildAutomaton(rules);
  }

  /**
   * The field initializer runs before the constructor body, so the map already exists when
   * buildAutomaton fills it.
   */
  private HashMap<String, String> replacements = new HashMap<>();

  public String rewrite(String input) {
    AutomatonMatcher matcher = automaton.newMatcher(input);
    if (!matcher.find())
      return input;
    StringBuilder res = new StringBuilder(input.length());
    int added = 0;
    // Copies the gap before each match, then its mapped output; e.g. the rule ab→X turns cabab
    // into cXX.
    do {
      res.append(input, added, matcher.start());
      String replaced = replacements.get(matcher.group());
      res.append(replaced);
      added = matcher.end();
    } while (matcher.find());
    res.append(input, added, input.length());
    return res.toString();
  }

  public String rewriteOverlapping(String input) {
    int steps = 0;
    // At most nine replacements are made; e.g. the rule aa→a turns aaaa into aaa, then aa, then a,
    // and the next scan finds no match.
    while (++steps < 10) {
      AutomatonMatcher matcher = automaton.newMatcher(input);
      if (!matcher.find())
        return input;
      String replaced = replacements.get(matcher.group());
      input = input.substring(0, matcher.start()) +
        replaced +
        input.substring(matcher.end());
    }
    return input;
  }

  private RunAutomaton buildAutomaton(List<String> rules) {
    assert rules.size() % 2 == 0;
    // Integer division drops an unpaired last rule when assertions are off.
    int n = rules.size() / 2;
    String[] inputs = new String[n];
    for (int i = 0; i < n; ++i) {
      String in = rules.get(i * 2);
      String out = rules.get(i * 2 + 1);
      inputs[i] = in;
      replacements.put(in, out);
    }
    Automaton union = BasicAutomata.makeStringUnion(inputs);
    return new RunAutomaton(union);
  }
}
