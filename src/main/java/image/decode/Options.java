/*
 * Collection of Option values that also serves as a cache Key. set and putAll store values, and
 * get falls back to each option's default. updateDiskCacheKey lets every stored option write
 * itself into a digest, so loads with different settings can hash differently. Equality and hash
 * code follow the stored map.
 */
package image.decode;

import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.CachedHashCodeArrayMap;

import java.security.MessageDigest;

public final class Options implements Key {
    private final CachedHashCodeArrayMap<Option<?>, Object> values = new CachedHashCodeArrayMap<>();

    private static <T> void updateOption(Option<T> option, Object value, MessageDigest messageDigest) {
        // Unchecked cast: the map holds values as Object, but set only accepts a T that matches
        // its Option<T>, so the cast holds for entries added through set.
        option.update((T) value, messageDigest);
    }

    @Override // image.decode.Key
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        CachedHashCodeArrayMap<Option<?>, Object> arrayMap = this.values;
        // Walks the entries by index in map order; options with the empty updater add nothing to
        // the digest.
        for (int i = 0; i < arrayMap.size(); i++) {
            updateOption(arrayMap.keyAt(i), arrayMap.valueAt(i), messageDigest);
        }
    }

    public <T> T get(Option<T> option) {
        // Uses containsKey rather than a null check, so a value explicitly set to null comes back
        // as null instead of the default.
        return this.values.containsKey(option) ? (T) this.values.get(option) : option.getValue();
    }

    public void putAll(Options options) {
        // Entries from the other instance overwrite entries here that have an equal option key.
        this.values.putAll((SimpleArrayMap<Option<?>, Object>) options.values);
    }

    public <T> Options set(Option<T> option, T value) {
        // Replaces any earlier value for an option with the same key, and returns this so calls
        // can be chained.
        this.values.put(option, value);
        return this;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Options) {
            return this.values.equals(((Options) obj).values);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.values.hashCode();
    }

    @Override
    public String toString() {
        return "Options{values=" + this.values + '}';
    }
}
