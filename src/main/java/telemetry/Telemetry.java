package telemetry;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import com.singular.sdk.Singular;
import com.singular.sdk.SingularConfig;

/**
 * Process-wide facade over analytics providers. The code here acts only on Singular, so listing
 * Traffic2 or GDAnalytics gets them logged but sends them nothing.
 */
public class Telemetry {

    // Singleton instance
    private static Telemetry instance;

    /**
     * Static and replaced on every init, so the latest provider list applies to every instance.
     * trackEventFull checks it before sending.
     */
    private static List<TelemetryProvider> services;

    protected Telemetry(Context context, List<TelemetryProvider> supportedProviders, TelemetryConfig config, String associatedId) {
        services = supportedProviders;
        if(supportedProviders.contains(TelemetryProvider.Singular)) {
            configureSingular(context, config, associatedId);
        }
    }

    /**
     * @return Grabs the current instance of Telemetry
     */
    public static Telemetry getInstance() {
        // Null until init or initWithToken has run.
        return instance;
    }

    /**
     * Initializes Telemetry, though providers won't be initialized unless supported.
     * @param context The application context.  If given Activity context, future operations on
     *                this instance of Telemetry will become invalid once the activity completes.
     * @param supportedProviders List of TelemetryProviders to initialize and support.  If a
     *                          provider is not in this list, it will not be initialized and any
     *                          given operations to it amount to no-ops.
     * @param config Telemetry configuration containing credentials for apiKey and apiSecret
     */
    public static void init(Context context, List<TelemetryProvider> supportedProviders, TelemetryConfig config) {
        initWithToken(context, supportedProviders, config, null);
    }

    /**
     * Initializes Telemetry, including associating your event stream with an id, usually an email or username
     * @param context The application context.  If given Activity context, future operations on
     *                this instance of Telemetry will become invalid once the activity completes.
     * @param supportedProviders List of TelemetryProviders to initialize and support.  If a
     *                          provider is not in this list, it will not be initialized and any
     *                          given operations to it amount to no-ops.
     * @param config Telemetry configuration containing credentials for apiKey and apiSecret
     * @param associatedId String id Id to associate this instance of Telemetry with a user
     */
    public static void initWithToken(Context context, List<TelemetryProvider> supportedProviders, TelemetryConfig config, String associatedId) {
        // Every call builds a fresh instance that replaces the previous one, and Singular is
        // configured again.
        instance = new Telemetry(context, supportedProviders, config, associatedId);
        // For example, [Singular, Traffic2] logs "Singular, Traffic2, " with a trailing separator.
        String providers = new String();
        for(TelemetryProvider service : supportedProviders) {
            providers += service.getId() + ", ";
        }
        Log.v("GDTelemetry", "GDTelemetry initialized with these services: " + providers);
    }

    /**
     * Configure Singular with credentials and optional instance id
     * @param context Application context
     * @param config Telemetry configuration containing credentials for apiKey and apiSecret
     */
    private void configureSingular(Context context, TelemetryConfig config, String associatedId) {
        // Setup runs when at least one credential is non-null. With both null, Singular is not
        // configured and associatedId is not applied.
        if(config.getApiKey() != null || config.getApiSecret() != null) {
            SingularConfig singularConfig = new SingularConfig(config.getApiKey(), config.getApiSecret());
            singularConfig.withLoggingEnabled();
            singularConfig.withLogLevel(2);
            Singular.init(context, singularConfig);
            // associatedId is optional; null skips the user association.
            if (associatedId != null) {
                Singular.setCustomUserId(associatedId);
            }
        }
    }

    /**
     * Sets the Firebase Cloud Messaging token so Singular can associate it with the app.
     * You are responsible for obtaining the token and clearing it if the user revokes permission via your own mechanisms
     * @param token String FCM token
     */
    public void setFcmToken(String token) {
        if(token != null) {
            Singular.setFCMDeviceToken(token);  // Optional, set the FCM token
        } else {
            Log.w("GDTelemetry", "setFCMToken: FCM Token is null, cannot set in Singular");
        }
    }

    /**
     * Sets user ID to associate your event stream with a particular user
     * @param userId String User id/email/etc
     */
    public void setUserId(String userId) {
        // A null userId is ignored without a log, unlike setFcmToken.
        if(userId != null) {
            Singular.setCustomUserId(userId);
        }
    }

    public void trackEvent(String eventName) {
        trackEventFull(eventName, null, null);
    }

    public void trackEventWithSubtype(String eventName, String eventSubtype) {
        trackEventFull(eventName, eventSubtype, null);
    }

    /**
     * Non-null data becomes the single "data" entry in the args map.
     */
    public void trackEventWithData(String eventName, String eventSubtype, String data) {
        if(data != null) {
            Map<String, String> args = new HashMap<>();
            args.put("data", data);

            trackEventFull(eventName, eventSubtype, args);
        } else {
            trackEventFull(eventName, eventSubtype, null);
        }
    }

    /**
     * Places an event to Telemetry.  Omitted arguments will simply be dropped from the event.
     * @param eventName String event
     * @param eventSubtype (Optional) String subtype, more specific information of the event above
     * @param args (Optional) Any other arbitrary data
     */
    public void trackEventFull(String eventName, String eventSubtype, Map<String,String> args) {
        String eventString = "";
        boolean isValid = false;

        // Only valid if eventName is present
        if(eventName != null) {
            isValid = true;
            // The subtype is appended after a dot: "login" and "success" give "login.success". A
            // null subtype leaves the name unchanged.
            eventString += eventName + (eventSubtype != null ? "." + eventSubtype : "");
        }

        // If data is valid, then submit event to selected providers
        if (isValid) {
            if(services.contains(TelemetryProvider.Singular)) {
                // A null or empty map sends the event without arguments.
                if (args != null && !args.isEmpty()) {
                    JSONObject jsonArgs = new JSONObject(args);
                    Singular.eventJSON(eventString, jsonArgs);
                } else {
                    Singular.event(eventString);
                }
            }
        } else {
            // Log, but do not stop the process, if data is insufficient
            if (!isValid) {
                // A null eventName drops the event with only a debug log; no provider is called.
                Log.d("GDTelemetry", "Missing Telemetry data");
            }
        }
    }
}
