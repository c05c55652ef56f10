/*
 * Measures elapsed time with SystemClock.elapsedRealtimeNanos, which keeps counting while the
 * device sleeps; elapsedMillis expects a start value taken from nanoTime.
 */
package app.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.SystemClock;

public final class ElapsedTimer {
    /**
     * Equals 1e-6, so 2,500,000 ns elapsed gives 2.5 ms.
     */
    private static final double NANOS_TO_MILLIS = 1 / Math.pow(10, 6);

    public static double elapsedMillis(long startTime) {
        long endTime = nanoTime();
        return (endTime - startTime) * NANOS_TO_MILLIS;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static long nanoTime() {
        return SystemClock.elapsedRealtimeNanos();
    }
}
