package app.util2;

import android.app.Activity;
import android.content.Context;

/**
 * Remembers, per screen class, that the user declined its prompt.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    public static void markDismissed(Activity activity) {
        activity.getSharedPreferences("activity_helper", Context.MODE_PRIVATE).edit()
                .putBoolean(activity.getClass().getName() + ".dismissed", true).apply();
    }
}
