/*
 * Sends named analytics events and timed performance events to a Metrics backend through one
 * process-wide instance that init creates. Event names are the tracking prefix, the event name and
 * any extra parts joined by dots, and every event is sent with the same common parameter map.
 * Timed events are keyed by NavigationPath: startTiming makes a random id and stores it, and
 * endTiming ends only an event whose id is still mapped to that path, so a timing must be started
 * before it can be ended.
 */
package com.landeto.gdm.telephony.core;

import android.text.TextUtils;

import app.contacts2.PhoneUtils;
import metrics.Metrics;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AnalyticsTracker {
    /**
     * Stays null until init runs, so getInstance returns null before then.
     */
    private static AnalyticsTracker instance = null;
    private String trackingPrefix;
    private Metrics tracker = null;

    /**
     * Filled once in the constructor and passed with every page, start and end event.
     */
    private HashMap<String, String> commonParams = new HashMap<>();

    /**
     * Holds at most one running id per path, so a second startTiming for the same path replaces
     * the earlier id. It is a concurrent map, so puts and removes from different threads do not
     * corrupt it.
     */
    private Map<NavigationPath, String> timingIds = new ConcurrentHashMap<>();

    private AnalyticsTracker(String trackingPrefix, Metrics adobeMetrics) {
        this.trackingPrefix = trackingPrefix;
        tracker = adobeMetrics;

        // Add params that we want associated with every metrics event
        commonParams.put("plat", "android");
        commonParams.put("AppName", "SmartLine");
    }

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    /**
     * Each call replaces the shared instance, which drops any timing ids the previous instance
     * held.
     */
    public static void init(String prefix, Metrics adobeMetrics) {
        instance = new AnalyticsTracker(prefix, adobeMetrics);

    }

    private void putTimingId(NavigationPath path, String timingId) {
        timingIds.put(path, timingId);
    }

    /**
     * Example: prefix "app", event "call" and parts {"start","ok"} give "app.call.start.ok". With
     * no varargs the array is empty and the name is just "app.call".
     */
    private void sendEvent(String metricsEventType, String eventName, String[] additionaEventNames) {
        String additionalNames = "";

        if (additionaEventNames.length > 0){
            additionalNames = "." + TextUtils.join(".", additionaEventNames);
        }

        tracker.trackPageEvent(
                trackingPrefix + "." + eventName + additionalNames,
                metricsEventType,
                commonParams);
    }

    public void trackAction(String actionName, String... parts) {
        sendEvent("action", actionName, parts);
    }

    public void endTiming(NavigationPath path) {
        final String timingId = getTimingId(path);

        // The two-argument remove succeeds only while the path still maps to this exact id. If
        // removeTimingId or a new startTiming runs in between, the event is not ended here.
        if (timingId != null && timingIds.remove(path, timingId)) {
            tracker.endEvent(
                    timingId,
                    commonParams);
        }
    }

    public String getTimingId(NavigationPath path) {
        return timingIds.get(path);
    }

    public void trackImpression(String impressionName, String... parts) {
        sendEvent("impression", impressionName, parts);
    }

    /**
     * Check if the number matches a single string value. If it matches, then track that action
     */
    public void trackActionIfMatches(String actionName, String number) {
        // Does nothing when either argument is null.
        if (actionName != null && number != null){
            String userFacingNumber = "5550100199"; // sent for only a specific number
            // The input goes through PhoneUtils.extractUsNumber first, and only that result is
            // compared with the fixed value.
            String cleanedUpNumber = PhoneUtils.extractUsNumber(number);

            if (userFacingNumber.equals(cleanedUpNumber)) {
                // Sends through the shared instance, which is not necessarily this object if init
                // has run again.
                getInstance().trackAction(actionName);
            }
        }
    }

    /**
     * Forgets the id without ending the event in the metrics backend.
     */
    public void removeTimingId(NavigationPath path) {
        timingIds.remove(path);
    }

    public void startTiming(NavigationPath path) {
        // The id is stored before startEvent is called, so endTiming can find it under this path.
        String timingId = UUID.randomUUID().toString();

        putTimingId(path, timingId);

        tracker.startEvent(
                timingId,
                "SmartLine Performance Event",
                "timing",
                commonParams,
                path.toString());
    }
}
