/*
 * Turns each app request into a URL, an optional byte body and an optional response parser. It
 * hands all of them, with the caller's tag and listener, to the RequestFactory, which also serves
 * image loading and cancelling. Parsers are registered per request class beforehand and are
 * matched by instanceof when a request is enqueued.
 */
package executor;

import android.net.Uri;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.landeto.gdm.networking.core.GdmNetworkingRuntimeException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import networking.request.BodyStringRequest;
import networking.request.HttpMethod;
import networking.request.HttpRequest;
import networking.request.ResponseListener;
import networking.request.StreamingRequest;
import requestqueue.RequestFactory;

/**
 * Sends the app's requests through Volley. The body is the request's own string or stream; else
 * its params, as the query of a GET or DELETE and as JSON (or a form when the content type is not
 * JSON) for the other methods. Responses of registered request types go through their parser.
 */
public class VolleyRequestExecutor implements networking.request.RequestExecutor<HttpRequest, ResponseListener> {

    private final RequestFactory factory;
    /**
     * Keyed by request class. The LinkedHashMap keeps registration order, and that order decides
     * which parser enqueue picks.
     */
    private final Map<Class<?>, RequestBodyParser> parsers = new LinkedHashMap<>();

    public VolleyRequestExecutor(RequestFactory factory) {
        this.factory = factory;
    }

    /**
     * Registering the same type again replaces its parser.
     */
    public void registerRequestType(RequestBodyParser parser, Class<?> type) {
        parsers.put(type, parser);
    }

    @Override
    public void enqueue(Object localCallID, HttpRequest request, ResponseListener callbacks) throws GdmNetworkingRuntimeException {
        String url = request.getURL();
        Map<String, Object> params = request.getParams();
        // Stays null when the request has neither its own body nor params, and when its params
        // went into a GET or DELETE query.
        byte[] body = null;
        try {
            if (request instanceof BodyStringRequest) {
                String text = ((BodyStringRequest) request).getBody();
                body = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
            } else if (request instanceof StreamingRequest) {
                // The content length only sizes the buffer, with at least 32 bytes; the stream
                // grows past it when more is written.
                ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(((StreamingRequest) request).getContentLength(), 32));
                ((StreamingRequest) request).writeBody(out);
                body = out.toByteArray();
            } else if (params != null) {
                HttpMethod method = request.getRequestMethod();
                // GET and DELETE carry params in the URL and keep any query already there: ...?a=1
                // with params {b: 2} becomes ...?a=1&b=2. Each value goes through String.valueOf,
                // so a null value becomes the text null.
                if (method == HttpMethod.GET || method == HttpMethod.DELETE) {
                    Uri.Builder builder = Uri.parse(url).buildUpon();
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                    url = builder.build().toString();
                } else if (request.getContentType() != null && request.getContentType().contains("json")) {
                    body = new Gson().toJson(params).getBytes(StandardCharsets.UTF_8);
                } else {
                    // A form body is the URL-encoded query of an empty Uri, such as a=1&b=x%20y.
                    // With no params that query is null, hence the empty body.
                    Uri.Builder form = new Uri.Builder();
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        form.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                    String query = form.build().getEncodedQuery();
                    body = (query == null ? "" : query).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (IOException e) {
            // An IOException, such as one from writeBody, is rethrown as the networking runtime
            // exception carrying its message.
            throw new GdmNetworkingRuntimeException("request body failed: " + e.getMessage());
        }
        RequestBodyParser parser = null;
        // Every registered type is checked without stopping, so when several types match, the one
        // registered last wins.
        for (Map.Entry<Class<?>, RequestBodyParser> entry : parsers.entrySet()) {
            if (entry.getKey().isInstance(request)) {
                parser = entry.getValue();
            }
        }
        factory.add(localCallID, request, url, body, parser, callbacks);
    }

    @Override
    public ImageLoader getImageLoader() {
        return factory.getImageLoader();
    }

    @Override
    public void cancel(Object tag) {
        factory.cancel(tag);
    }
}
