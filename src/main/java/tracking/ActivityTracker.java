package tracking;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.landeto.gdm.telephony.core.AppLaunchNewRelicHelper;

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
    /** When the launch being timed began (the app's start, or its return from the background); 0 when none is. */
    private long launchStart;
    private boolean warm;
    private boolean firstRun;

    public ActivityTracker(Application application, long startTime) {
        this.startTime = startTime;
        this.launchStart = startTime;
        try {
            android.content.pm.PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            firstRun = info.firstInstallTime == info.lastUpdateTime;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            firstRun = false;
        }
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
        if (inBackground) {
            launchStart = System.currentTimeMillis();
            warm = true;
        }
        activeCount++;
        inBackground = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        if (launchStart > 0) {
            // The launch ends when its first screen is in front; New Relic gets its time.
            AppLaunchNewRelicHelper.INSTANCE.newInteractionId();
            AppLaunchNewRelicHelper.INSTANCE.postAppLaunch(launchStart, System.currentTimeMillis(), warm, firstRun && !warm, activity);
            launchStart = 0;
        }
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
