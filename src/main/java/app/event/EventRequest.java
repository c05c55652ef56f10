/*
 * Sends an analytics event as a GET request. getURL builds an http URL on a tracker host picked
 * from the current environment and puts the event's parameters in the query string. The request
 * has no headers and no content type.
 */
package app.event;

import android.net.Uri;

import com.landeto.gdm.hadoop.core.GdmHadoopRuntimeException;

import app.analytics.event.AnalyticsEvent;
import networking.request.Environment2;
import networking.request.HttpMethod;
import networking.request.HttpRequest;

import java.util.HashMap;
import java.util.Map;

public class EventRequest implements HttpRequest {
    private final AnalyticsEvent event;

    public EventRequest(AnalyticsEvent event) {
        // Rejecting null here lets getParams call event.toParams without a null check.
        if (event == null) {
            throw new GdmHadoopRuntimeException("event must not be null");
        }
        this.event = event;
    }

    @Override
    public HttpMethod getRequestMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getURL() {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme("http");

        Environment2 env = Environment2.getCurrent();
        // MOCK has no tracker host of its own, so it is sent to the PROD host.
        if (env.equals(Environment2.MOCK)) {
            env = Environment2.PROD;
        }

        // The environment's string form goes in front of "tracker.example" inside the host name.
        uriBuilder.authority("img." + env + "tracker.example");
        uriBuilder.appendPath("t");
        uriBuilder.appendPath("1");
        uriBuilder.appendPath("mobile");
        uriBuilder.appendPath("event");

        // toParams is called again on each getURL, and query parameters follow the map's key
        // order.
        Map<String, Object> params = getParams();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            uriBuilder.appendQueryParameter(key, value == null ? null : value.toString());
        }

        return uriBuilder.build().toString();
    }

    @Override
    public Map<String, Object> getParams() {
        return event.toParams();
    }

    @Override
    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    @Override
    public String getContentType() {
        return null;
    }
}
