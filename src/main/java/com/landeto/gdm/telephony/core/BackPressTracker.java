package com.landeto.gdm.telephony.core;

import android.app.Activity;

/**
 * Records a press of the back button on a screen as an analytics action named after the screen.
 */
public class BackPressTracker {

    private static final BackPressTracker instance = new BackPressTracker();

    public static BackPressTracker getInstance() {
        return instance;
    }

    public void trackBackPress(Activity activity) {
        AnalyticsTracker.getInstance().trackAction("back.pressed", activity.getClass().getSimpleName());
    }
}
