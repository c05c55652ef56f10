/*
 * Static JSON helpers that build a fresh default Gson on each call and hand it to the
 * instrumentation wrapper, which does the actual parsing or serialising.
 */
package app.json2;

import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

@Instrumented
public class GsonHelper {

    /**
     * Malformed input reaches the caller as JsonSyntaxException; both response handlers catch it
     * as a parse failure.
     */
    public static <T> T fromJson(String json, Class<T> type) throws JsonSyntaxException {
        final Gson serializer = new GsonBuilder().create();

        // routed through the New Relic instrumentation when possible
        if (serializer instanceof Gson) {
            return GsonInstrumentation.fromJson(serializer, json, type);
        }

        return serializer.fromJson(json, type);
    }

    public static String toJson(Object src) {
        final Gson serializer = new GsonBuilder().create();

        if (serializer instanceof Gson) {
            return GsonInstrumentation.toJson(serializer, src);
        }

        return serializer.toJson(src);
    }
}
