/*
 * Size-bounded cache over an access-ordered LinkedHashMap: get and put both move an entry to the
 * most recently used end, and trimToSize drops entries from the least recently used end until the
 * total size fits. Each item weighs sizeOf(item), which is 1 unless a subclass overrides it, and
 * onEntryEvicted is called for entries dropped by trimming, replaced by a different item, or
 * rejected as too large.
 */
package app.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache2<T, Y> {

    private final Map<T, Y> map = new LinkedHashMap<T, Y>(100, 0.75f, true);

    private final long initialMaxSize;
    private long maxSize;
    private long size;

    public LruCache2(long size) {
        this.initialMaxSize = size;
        this.maxSize = size;
    }

    private void trimToMaxSize() {
        trimToSize(maxSize);
    }

    public void evictAll() {
        trimToSize(0);
    }

    public synchronized Y get(T key) {
        return map.get(key);
    }

    public synchronized long getMaxSize() {
        return maxSize;
    }

    public synchronized Y put(T key, Y item) {

        final long itemSize = sizeOf(item);
        // An item whose size is at least maxSize is not stored, goes straight to onEntryEvicted,
        // and any existing entry for the key stays; with the default size of 1, a maxSize of 1
        // rejects every put.
        if (itemSize >= maxSize) {
            onEntryEvicted(key, item);
            return null;
        }

        if (item != null) {
            size += itemSize;
        }

        final Y oldItem = map.put(key, item);

        // Replacing a key subtracts the old item's size; the old item is reported as evicted only
        // if it differs from the new one by equals.
        if (oldItem != null) {
            size -= sizeOf(oldItem);
            if (!oldItem.equals(item)) {
                onEntryEvicted(key, oldItem);
            }

        }

        // Example: with maxSize 2 holding a and b, calling get(a) and then put(c) drops b, the
        // least recently used entry.
        trimToMaxSize();

        return oldItem;
    }

    public synchronized Y remove(T key) {
        final Y value = map.remove(key);
        if (value != null) {
            size -= sizeOf(value);
        }
        return value;
    }

    /**
     * Each pass removes the iterator's first entry, which is the least recently accessed one, and
     * reports it to onEntryEvicted.
     */
    protected synchronized void trimToSize(long maxSize) {
        while (size > maxSize) {
            final Iterator<Map.Entry<T, Y>> iterator = map.entrySet().iterator();
            final Map.Entry<T, Y> toRemove = iterator.next();
            final Y value = toRemove.getValue();
            size -= sizeOf(value);
            final T key = toRemove.getKey();
            iterator.remove();
            onEntryEvicted(key, value);
        }
    }

    /**
     * Subclasses override this to weigh items; it must return the same value for an item at put
     * and at removal, or the running size drifts.
     */
    protected int sizeOf(Y item) {
        return 1;
    }

    protected void onEntryEvicted(T key, Y value) {}

}
