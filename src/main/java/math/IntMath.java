package math;

import base.Preconditions;

/**
 * {@link Math} addition for {@link Integer}-based types.
 */
public final class IntMath extends MathBase {

    /**
     * Clamps integer value to the specified range.
     *
     * <p>Clamping ensures that the input {@code Integer} value is confined
     * within the specified integer bounds {@code min} and {@code max}.
     *
     * @param value Value to be clamped.
     * @param min   Minimum boundary for the input {@code Integer}: any input less
     *              than {@code min} yields {@code min}.
     * @param max   Maximum boundary for the input {@code Integer}: any input greater
     *              than {@code max} yields {@code max}.
     * @return The result of the clamping operation, ensuring the value lies within
     * the inclusive range [{@code min}, {@code max}].
     */
    public static int clamp(int value, int min, int max) {
        // This check is required. With min greater than max, the chain below would return max for
        // every value.
        Preconditions.checkArgument(
                min <= max,
                "min (%s) must be less than or equal to max (%s)",
                min,
                max);
        // For example, clamp(15, 0, 10) gives 10, clamp(-3, 0, 10) gives 0 and clamp(7, 0, 10)
        // gives 7.
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Returns the {@code int} nearest in value to {@code value}.
     *
     * @param value Any {@code long} value.
     * @return The same value cast to {@code int} if it is representable as an
     * {@code int}, {@code Integer.MAX_VALUE} if it is positive, or
     * {@code Integer.MIN_VALUE} if it is negative.
     */
    public static int saturatedInt(long value) {
        // For example, 3_000_000_000L gives 2147483647, whereas a plain cast would wrap to
        // -1294967296.
        if (value > Integer.MAX_VALUE)
            return Integer.MAX_VALUE;
        if (value < Integer.MIN_VALUE)
            return Integer.MIN_VALUE;
        return (int) value;
    }
}
