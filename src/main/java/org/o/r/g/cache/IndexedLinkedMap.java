/*
 * Adds a HashMap from key to list node on top of LinkedIterableMap, so put, remove and lookups
 * find a node without walking the list. Order and iterator updates stay in the base class.
 */
package org.o.r.g.cache;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class IndexedLinkedMap<K, V> extends LinkedIterableMap<K, V> {

    private HashMap<K, Node<K, V>> index = new HashMap<>();

    public boolean contains(K k) {
        return index.containsKey(k);
    }

    @Override
    protected Node<K, V> findNode(K key) {
        return index.get(key);
    }

    @Override
    public V put(@NonNull K key, @NonNull V value) {
        Node<K, V> existing = findNode(key);
        if (existing != null) {
            return existing.value;
        }
        index.put(key, addEntry(key, value));
        return null;
    }

    @Override
    public V remove(@NonNull K key) {
        // super.remove finds the node through findNode, which reads the index. The index entry
        // must therefore be dropped afterwards; dropping it first would make the base class find
        // nothing and return null.
        V removed = super.remove(key);
        index.remove(key);
        return removed;
    }

    // Returns the entry inserted just before the given key, if the key is present.
    public Map.Entry<K, V> getPreviousEntry(K k) {
        if (contains(k)) {
            // Null when k is the first entry, since that node has no predecessor.
            return index.get(k).prev;
        }
        return null;
    }
}
