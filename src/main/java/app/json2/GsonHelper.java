package app.json2;

import com.google.gson.JsonSyntaxException;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import mb.f_2;
import mb.g_2;

@Instrumented
public class GsonHelper {

    /**
     * Builds a new serializer on every call. JsonSyntaxException is left to the caller.
     */
    public static <T> T fromJson(String json, Class<T> type) throws JsonSyntaxException {
        final f_2 serializer = new g_2().b();

        // routed through the New Relic instrumentation when possible
        if (serializer instanceof f_2) {
            return GsonInstrumentation.fromJson(serializer, json, type);
        }

        return serializer.i(json, type);
    }

    public static String toJson(Object src) {
        final f_2 serializer = new g_2().b();

        if (serializer instanceof f_2) {
            return GsonInstrumentation.toJson(serializer, src);
        }

        return serializer.t(src);
    }
}
