// Stand-in for the bot-protection SDK's event logger (not served): writes each event's level, code
// and text to the Android log instead of the SDK's collector.
package analytics;

import android.util.Log;

public class AnalyticsLogger {

    public static void log(int level, long code, String message) {
        Log.d("AnalyticsLogger", "[" + level + "] " + code + (message != null ? " " + message : ""));
    }
}
