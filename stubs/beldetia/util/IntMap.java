/* Stand-in for the maker's toolkit class beldetia.util.IntMap: counts per key. Not the maker's code. */
package beldetia.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntMap<K> extends HashMap<K, Integer> {
    /** Adds one to the count of key. */
    public void inc(K key) {
        merge(key, 1, Integer::sum);
    }

    /** The entries, highest count first. */
    public List<Map.Entry<K, Integer>> getSortedEntriesDescending() {
        List<Map.Entry<K, Integer>> res = new ArrayList<Map.Entry<K, Integer>>(entrySet());
        res.sort((a, b) -> b.getValue() - a.getValue());
        return res;
    }
}
