package tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Follows the app's activities: the one in front, how many are started, and whether the app went to the
 * background (every started activity stopped; a fresh start is not in the background).
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private final long startTime;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private int activeCount;
    private boolean inBackground;

    public ActivityTracker(Application application, long startTime) {
        this.startTime = startTime;
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public int getActiveCount() {
        return activeCount;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (currentActivity.get() == null && activeCount == 0 && !inBackground) {
            Log.v("ActivityTracker", "first activity " + (System.currentTimeMillis() - startTime) + " ms after start");
        }
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activeCount++;
        inBackground = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activeCount--;
        inBackground = activeCount <= 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }
}
