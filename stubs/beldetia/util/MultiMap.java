/* Stand-in for the maker's toolkit class beldetia.util.MultiMap: a map from a key to a list of values. Not the maker's code. */
package beldetia.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiMap<K, V> {
    private final Map<K, List<V>> map = new HashMap<K, List<V>>();

    public void put(K key, V value) {
        map.computeIfAbsent(key, k -> new ArrayList<V>()).add(value);
    }

    /** @return the values of key, or null */
    public List<V> get(K key) {
        return map.get(key);
    }
}
