/*
 * Keeps entries in a doubly linked list in insertion order, with head as the eldest entry and tail
 * as the newest, and offers ascending, descending and head iterators that survive removals. Each
 * iterator handed out is registered as a Listener, and remove notifies every registered one before
 * unlinking so each can move its cursor off the node. Values are fixed per key: put never replaces
 * an existing value and Node.setValue throws. Key lookup walks the list unless a subclass
 * overrides findNode.
 */
package org.o.r.g.cache;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class LinkedIterableMap<K, V> implements Iterable<Map.Entry<K, V>>
{
    Node<K, V> head;
    /**
     * Weak keys let iterators the caller drops be collected without being unregistered; the
     * Boolean values are never read.
     */
    private WeakHashMap<Listener<K, V>, Boolean> iterators = new WeakHashMap<>();
    private int size = 0;
    private Node<K, V> tail;

    /**
     * Walks from cursor up to and including expectedEnd; each subclass picks the direction through
     * forward and backward.
     */
    private static abstract class BaseIterator<K, V> implements Iterator<Map.Entry<K, V>>, Listener<K, V> {
        Node<K, V> cursor;
        Node<K, V> expectedEnd;

        BaseIterator(Node<K, V> cursor, Node<K, V> expectedEnd) {
            this.expectedEnd = expectedEnd;
            this.cursor = cursor;
        }

        /**
         * Runs before the node is unlinked, so its links are still readable. If the node is both
         * the cursor and the end, iteration ends; if it is the end, the end steps back toward the
         * cursor; if it is the cursor, the cursor steps ahead. For A, B, C iterated ascending with
         * the cursor on B, removing B moves the cursor to C, while removing C moves the end to B,
         * so B is the last entry returned.
         */
        @Override
        public void onNodeRemoved(@NonNull Node<K, V> node) {
            if (this.expectedEnd == node && node == this.cursor) {
                this.cursor = null;
                this.expectedEnd = null;
            }
            if (this.expectedEnd == node) {
                this.expectedEnd = backward(this.expectedEnd);
            }
            if (this.cursor == node) {
                this.cursor = nextNode();
            }
        }

        /**
         * Returns null once the cursor reaches the end captured at creation, so an ascending
         * iterator never visits entries appended after it was made.
         */
        private Node<K, V> nextNode() {
            if (this.cursor == this.expectedEnd || this.expectedEnd == null) {
                return null;
            }
            return forward(this.cursor);
        }

        @Override
        public Map.Entry<K, V> next() {
            Node<K, V> node = this.cursor;
            this.cursor = nextNode();
            return node;
        }

        @Override
        public boolean hasNext() {
            return this.cursor != null;
        }

        abstract Node<K, V> backward(Node<K, V> node);

        abstract Node<K, V> forward(Node<K, V> node);
    }

    static class AscendingIterator<K, V> extends BaseIterator<K, V> {
        AscendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        Node<K, V> forward(Node<K, V> cursor) {
            return cursor.next;
        }

        @Override
        Node<K, V> backward(Node<K, V> cursor) {
            return cursor.prev;
        }
    }

    /**
     * Starts before the first entry and follows links as they are at each call, so unlike the
     * other iterators it reaches entries appended after it was created.
     */
    private class HeadIterator implements Iterator<Map.Entry<K, V>>, Listener<K, V> {
        private Node<K, V> current;
        private boolean notStarted = true;

        HeadIterator() {
        }

        /**
         * Steps back to the removed node's predecessor so that the next call lands on its
         * successor. With no predecessor it returns to the not-started state, and the next call
         * reads whatever is then the head.
         */
        @Override
        public void onNodeRemoved(@NonNull Node<K, V> node) {
            if (node == this.current) {
                Node<K, V> previous = this.current.prev;
                this.current = previous;
                this.notStarted = previous == null;
            }
        }

        @Override
        public Map.Entry<K, V> next() {
            if (this.notStarted) {
                this.notStarted = false;
                this.current = LinkedIterableMap.this.head;
            } else {
                Node<K, V> node = this.current;
                this.current = node != null ? node.next : null;
            }
            return this.current;
        }

        /**
         * Before the first next this only checks that the map is non-empty; after that it checks
         * that the current node has a successor.
         */
        @Override
        public boolean hasNext() {
            if (this.notStarted) {
                if (LinkedIterableMap.this.head == null) {
                    return false;
                }
                return true;
            } else if (this.current == null || this.current.next == null) {
                return false;
            } else {
                return true;
            }
        }
    }

    interface Listener<K, V> {
        void onNodeRemoved(@NonNull Node<K, V> node);
    }

    /**
     * Key and value are fixed at creation; only next and prev change, and remove clears both.
     */
    static class Node<K, V> implements Map.Entry<K, V> {
        @NonNull
        final K key;
        @NonNull
        final V value;
        Node<K, V> next;
        Node<K, V> prev;

        Node(@NonNull K key, @NonNull V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        @NonNull
        public K getKey() {
            return this.key;
        }

        @Override
        @NonNull
        public V getValue() {
            return this.value;
        }

        @Override
        public V setValue(V v) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return this.key + "=" + this.value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Node)) {
                return false;
            }
            Node node = (Node) obj;
            if (!this.key.equals(node.key) || !this.value.equals(node.value)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // XOR of the key and value hashes, the formula the Map.Entry contract sets for entry
            // hashes.
            return this.key.hashCode() ^ this.value.hashCode();
        }
    }

    private static class DescendingIterator<K, V> extends BaseIterator<K, V> {
        DescendingIterator(Node<K, V> start, Node<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        Node<K, V> forward(Node<K, V> cursor) {
            return cursor.prev;
        }

        @Override
        Node<K, V> backward(Node<K, V> cursor) {
            return cursor.next;
        }
    }

    @Override
    @NonNull
    public Iterator<Map.Entry<K, V>> iterator() {
        // Runs from head to the tail as it is at this moment, and is registered so that remove can
        // keep it on a live node.
        AscendingIterator<K, V> ascending = new AscendingIterator<>(this.head, this.tail);
        this.iterators.put(ascending, Boolean.valueOf(false));
        return ascending;
    }

    public Iterator<Map.Entry<K, V>> descendingIterator() {
        DescendingIterator<K, V> descending = new DescendingIterator<>(this.tail, this.head);
        this.iterators.put(descending, Boolean.valueOf(false));
        return descending;
    }

    public LinkedIterableMap<K, V>.HeadIterator headIterator() {
        HeadIterator iterator = new HeadIterator();
        this.iterators.put(iterator, Boolean.valueOf(false));
        return iterator;
    }

    public Map.Entry<K, V> eldest() {
        return this.head;
    }

    public Map.Entry<K, V> newest() {
        return this.tail;
    }

    /**
     * Scans from head comparing keys with equals; returns null for an absent key or an empty map.
     */
    protected Node<K, V> findNode(K key) {
        Node<K, V> node;
        Node<K, V> cursor = this.head;
        while (true) {
            node = cursor;
            if (node == null || node.key.equals(key)) {
                break;
            }
            cursor = node.next;
        }
        return node;
    }

    /**
     * Appends at the tail without checking for an existing key, so callers such as put must look
     * the key up first or the map gains a duplicate.
     */
    protected Node<K, V> addEntry(@NonNull K key, @NonNull V value) {
        Node<K, V> node = new Node<>(key, value);
        this.size++;
        if (this.tail == null) {
            this.tail = node;
            this.head = this.tail;
        } else {
            this.tail.next = node;
            node.prev = this.tail;
            this.tail = node;
        }
        return node;
    }

    @Override
    public boolean equals(Object obj) {
        boolean canBeEqual = false;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LinkedIterableMap)) {
            return false;
        }
        LinkedIterableMap that = (LinkedIterableMap) obj;
        // Sizes are compared first. Entries are then compared in iteration order, so two maps
        // holding the same entries in a different order are not equal.
        if (size() != that.size()) {
            return false;
        }
        Iterator<Map.Entry<K, V>> thisIterator = iterator();
        Iterator thatIterator = that.iterator();
        while (thisIterator.hasNext() && thatIterator.hasNext()) {
            Map.Entry<K, V> current = thisIterator.next();
            Object other = thatIterator.next();
            if ((current == null && other != null) || (current != null && !current.equals(other))) {
                return false;
            }
        }
        if (!thisIterator.hasNext() && !thatIterator.hasNext()) {
            canBeEqual = true;
        }
        return canBeEqual;
    }

    @Override
    public int hashCode() {
        // Sums the entry hashes, so order does not matter: entries hashing to 3 and 5 give 8 in
        // either order.
        int h = 0;
        Iterator<Map.Entry<K, V>> i = iterator();
        while (i.hasNext()) {
            h += i.next().hashCode();
        }
        return h;
    }

    @Override
    public String toString() {
        // Produces [k1=v1, k2=v2] with no separator after the last entry, and [] for an empty map.
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next().toString());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    // Keeps an existing value: returns it if the key is present, otherwise appends and returns null.
    public V put(@NonNull K key, @NonNull V v) {
        Node<K, V> entry = findNode(key);
        if (entry != null) {
            return entry.value;
        }
        // A new key goes to the tail, so its entry becomes newest().
        addEntry(key, v);
        return null;
    }

    public V remove(@NonNull K key) {
        Node<K, V> toRemove = findNode(key);
        if (toRemove == null) {
            return null;
        }
        this.size--;
        // Listeners are told before any link changes, because each iterator reads the removed
        // node's next or prev to move off it.
        if (!this.iterators.isEmpty()) {
            for (Listener<K, V> iter : this.iterators.keySet()) {
                iter.onNodeRemoved(toRemove);
            }
        }
        // With no predecessor the node was the head, so head moves to its successor; the tail is
        // handled the same way below.
        if (toRemove.prev != null) {
            toRemove.prev.next = toRemove.next;
        } else {
            this.head = toRemove.next;
        }
        if (toRemove.next != null) {
            toRemove.next.prev = toRemove.prev;
        } else {
            this.tail = toRemove.prev;
        }
        toRemove.next = null;
        toRemove.prev = null;
        return toRemove.value;
    }

    public int size() {
        return this.size;
    }
}
