/*
 * Mutable key made of two or three Class objects, with equals and hashCode computed over all three
 * so that it can serve as a map key. set lets one instance be reused for lookups without
 * allocating a new key. first and second must be non-null before equals or hashCode run, while
 * third may be null and then contributes 0 to the hash.
 */
package app.util;

import com.bumptech.glide.util.Util;

/**
 * Used as a key for classes that need to be mapped using one or more class types.
 */
public class MultiClassKey {
    private Class<?> first, second, third;

    public MultiClassKey() { }

    public MultiClassKey(Class<?> first, Class<?> second) {
        set(first, second);
    }

    public MultiClassKey(Class<?> first, Class<?> second, Class<?> third) {
        set(first, second, third);
    }

    /**
     * The two-class form sets third to null, so a reused key keeps no leftover third class.
     */
    public void set(Class<?> first, Class<?> second) {
        this.set(first, second, null);
    }

    public void set(Class<?> first, Class<?> second, Class<?> third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MultiClassKey that = (MultiClassKey) o;

        if (!first.equals(that.first)) return false;
        if (!second.equals(that.second)) return false;
        // third may be null on either side, and two nulls compare as equal.
        if (!Util.bothNullOrEqual(third, that.third)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination, so keys that are equal by equals produce the
        // same hash.
        int result = first.hashCode();
        result = 31 * result + second.hashCode();
        result = 31 * result + (third != null ? third.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MultiClassKey{" +
                "first=" + first +
                ", second=" + second +
                '}';
    }
}
