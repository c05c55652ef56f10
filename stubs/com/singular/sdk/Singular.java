// Stand-in for the Singular SDK's com.singular.sdk.Singular (not served): sends nothing, records
// what the app gives it (config, custom user id, FCM token, events with their JSON arguments).
package com.singular.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Singular {
    public static SingularConfig config;
    public static String customUserId;
    public static String fcmToken;
    /** Event names in the order sent. */
    public static final List<String> events = new ArrayList<>();
    /** Arguments of each event, null when sent without. */
    public static final List<JSONObject> eventArgs = new ArrayList<>();

    public static boolean init(Context context, SingularConfig singularConfig) {
        config = singularConfig;
        return true;
    }

    public static void setCustomUserId(String id) {
        customUserId = id;
    }

    public static void setFCMDeviceToken(String token) {
        fcmToken = token;
    }

    public static boolean event(String name) {
        return eventJSON(name, null);
    }

    public static boolean eventJSON(String name, JSONObject args) {
        if (config == null) {
            return false;
        }
        events.add(name);
        eventArgs.add(args);
        return true;
    }
}
