package app.util2;

import android.app.Activity;
import android.content.Intent;

import app.config.OptionsHolder;

/**
 * Screen navigation shared by the redirecting screens: a started screen listens on the options bus for
 * {@link Defaults}, which sends it to the redirect target (the forced update).
 */
public final class NavigationHelper {

    /** Posted when the app's defaults demand the redirect. */
    public static class Defaults {
    }

    private NavigationHelper() {
    }

    public static void launchActivity(Activity activity, Class<?> target) {
        activity.startActivity(new Intent(activity, target));
    }

    public static void ensureStarted(Object subscriber) {
        if (!OptionsHolder.getInstance().quinaryOptions.isRegistered(subscriber)) {
            OptionsHolder.getInstance().quinaryOptions.register(subscriber);
        }
    }

    public static void stopIfStarted(Object subscriber) {
        if (OptionsHolder.getInstance().quinaryOptions.isRegistered(subscriber)) {
            OptionsHolder.getInstance().quinaryOptions.unregister(subscriber);
        }
    }
}
