/*
 * Named, typed setting with a default value, used as a key in Options. Identity is the key string
 * alone: equals and hashCode ignore the default and the updater, so two options with the same key
 * replace each other in a map. update lets the setting write its key bytes and a value into a
 * MessageDigest through its Updater. The shared empty updater adds nothing, so options built with
 * of or ofKey leave the digest unchanged.
 */
package image.decode;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

public final class Option<T> {
    /**
     * Ignores all its arguments, which lets one instance serve every type through the unchecked
     * cast in getEmptyUpdater.
     */
    private static final Updater<Object> emptyUpdater = new Updater<Object>() {
        @Override // image.decode.Option.Updater
        public void update(byte[] keyBytes, Object value, MessageDigest messageDigest) {
        }
    };
    /**
     * Filled lazily by getKeyBytes. Volatile makes bytes written by one thread visible to others;
     * two first calls at the same time simply compute equal arrays.
     */
    private volatile byte[] cachedKeyBytes;
    private final String key;
    private final T value;
    private final Updater<T> updater;

    public interface Updater<T> {
        void update(byte[] keyBytes, T value, MessageDigest messageDigest);
    }

    public static <T> Option<T> ofWithUpdater(String identifier, T defaultValue, Updater<T> updater) {
        return new Option<>(identifier, defaultValue, updater);
    }

    private static <T> Updater<T> getEmptyUpdater() {
        return (Updater<T>) emptyUpdater;
    }

    private Option(String key, T value, Updater<T> updater) {
        // Preconditions rejects a null or empty key and a null updater here, so later code never
        // needs to check them.
        this.key = Preconditions.checkNotEmpty(key);
        this.value = value;
        this.updater = Preconditions.checkNotNull(updater);
    }

    private byte[] getKeyBytes() {
        if (this.cachedKeyBytes == null) {
            this.cachedKeyBytes = this.key.getBytes(Key.CHARSET);
        }
        return this.cachedKeyBytes;
    }

    public static <T> Option<T> ofKey(String identifier) {
        // The default is null, so Options.get returns null for this option until a value is set.
        return new Option<>(identifier, null, getEmptyUpdater());
    }

    public static <T> Option<T> of(String identifier, T defaultValue) {
        return new Option<>(identifier, defaultValue, getEmptyUpdater());
    }

    public T getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Option) {
            return this.key.equals(((Option) obj).key);
        }
        return false;
    }

    public void update(T newValue, MessageDigest messageDigest) {
        // Passes the cached key bytes and the caller's value, not the option's default, to the
        // updater.
        this.updater.update(getKeyBytes(), newValue, messageDigest);
    }

    @Override
    public int hashCode() {
        return this.key.hashCode();
    }

    @Override
    public String toString() {
        return "Option{key='" + this.key + "'}";
    }
}
