/*
 * Wraps the app's HttpRequest objects into Volley requests on one shared RequestQueue. add picks a
 * retry policy, builds an ApiRequest around the request, body, optional body parser and listener,
 * turns caching off and tags it so that cancel can drop it later. ApiRequest maps the app's method
 * to Volley's, runs the parser on the raw bytes off the main thread, and turns every reply or
 * error into an HttpResponse for the listener. The image loader is built lazily on the same queue,
 * with a soft-reference bitmap cache.
 */
package requestqueue;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;

import executor.RequestBodyParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import networking.download.DownloadCallback;
import networking.request.HttpMethod;
import networking.request.HttpRequest;
import networking.request.HttpResponse;
import networking.request.MetricsSource;
import networking.request.ResponseListener;

/**
 * Turns the app's requests into Volley requests on one queue, with the queue's retry policy
 * unless the request names its own (MetricsSource: limit = timeout ms, count = retries, ratio =
 * backoff).
 */
public class RequestFactory {

    private final RequestQueue queue;
    /**
     * These defaults apply to requests that have neither a DownloadCallback listener nor their own
     * metrics; AskingRetryPolicy reuses only timeoutMs.
     */
    private int timeoutMs = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
    private int maxRetries = DefaultRetryPolicy.DEFAULT_MAX_RETRIES;
    private float backoff = DefaultRetryPolicy.DEFAULT_BACKOFF_MULT;
    private ImageLoader imageLoader;

    public RequestFactory(RequestQueue queue) {
        this.queue = queue;
    }

    /**
     * Only requests added after this call are affected, because add reads these fields when it
     * builds each policy.
     */
    public void setRetryPolicy(int timeoutMs, int maxRetries, float backoff) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoff = backoff;
    }

    public void add(Object tag, HttpRequest request, String url, byte[] body, RequestBodyParser parser, ResponseListener listener) {
        // Policies are chosen in this order: a DownloadCallback listener always gets the asking
        // policy, whatever the request is; otherwise a MetricsSource supplies its own values;
        // otherwise the stored defaults apply. For example, limit 5000, count 2 and ratio 1.5 give
        // a 5000 ms first timeout, then 12500 ms on the first retry, with at most two retries.
        RetryPolicy policy = listener instanceof DownloadCallback
                ? new AskingRetryPolicy(timeoutMs, (DownloadCallback) listener)
                : request instanceof MetricsSource
                ? new DefaultRetryPolicy(((MetricsSource) request).getLimit(), ((MetricsSource) request).getCount(), ((MetricsSource) request).getRatio())
                : new DefaultRetryPolicy(timeoutMs, maxRetries, backoff);
        ApiRequest volleyRequest = new ApiRequest(request, url, body, parser, listener);
        volleyRequest.setRetryPolicy(policy);
        // With caching off, each add goes to the network, even though parseNetworkResponse still
        // passes the parsed cache headers along.
        volleyRequest.setShouldCache(false);
        // cancel matches on this tag, so all requests that share a tag are dropped together.
        volleyRequest.setTag(tag);
        queue.add(volleyRequest);
    }

    public void cancel(Object tag) {
        queue.cancelAll(tag);
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(queue, new ImageLoader.ImageCache() {
                private final Map<String, java.lang.ref.SoftReference<android.graphics.Bitmap>> cache = new HashMap<>();

                @Override
                public android.graphics.Bitmap getBitmap(String url) {
                    java.lang.ref.SoftReference<android.graphics.Bitmap> ref = cache.get(url);
                    android.graphics.Bitmap bitmap = ref == null ? null : ref.get();
                    // A reference whose bitmap has been collected is removed here, so the lookup
                    // misses and the map does not keep the dead entry.
                    if (ref != null && bitmap == null) cache.remove(url);
                    return bitmap;
                }

                @Override
                public void putBitmap(String url, android.graphics.Bitmap bitmap) {
                    // Before each insert, the whole map is swept for collected bitmaps. There is
                    // no size limit, so only the garbage collector bounds what is held.
                    java.util.Iterator<java.lang.ref.SoftReference<android.graphics.Bitmap>> it = cache.values().iterator();
                    while (it.hasNext()) {
                        if (it.next().get() == null) it.remove();
                    }
                    cache.put(url, new java.lang.ref.SoftReference<>(bitmap));
                }
            });
        }
        return imageLoader;
    }

    /**
     * Sends a failed download again for as long as its callback says so.
     */
    private static class AskingRetryPolicy extends DefaultRetryPolicy {
        private final DownloadCallback callback;
        private int attempt;

        AskingRetryPolicy(int timeoutMs, DownloadCallback callback) {
            // The superclass gets zero retries, and retry below never calls super, so every
            // attempt uses the same timeoutMs.
            super(timeoutMs, 0, 1f);
            this.callback = callback;
        }

        @Override
        public int getCurrentRetryCount() {
            // Reports the callback-approved count, since the superclass counter never moves.
            return attempt;
        }

        /**
         * Volley calls this after each failed attempt, and throwing ends the request with that
         * error. The callback sees 1 for the first retry, 2 for the second, and so on until it
         * answers false.
         */
        @Override
        public void retry(VolleyError error) throws VolleyError {
            attempt++;
            if (!callback.shouldRetry(attempt)) {
                throw error;
            }
        }
    }

    static int volleyMethod(HttpMethod method) {
        switch (method) {
            case POST:
                return Request.Method.POST;
            case PUT:
                return Request.Method.PUT;
            case DELETE:
                return Request.Method.DELETE;
            case PATCH:
                return Request.Method.PATCH;
            default:
                return Request.Method.GET;
        }
    }

    /**
     * A missing body becomes an empty string, and the bytes are always decoded as UTF-8, whatever
     * charset the headers name.
     */
    static HttpResponse toResponse(NetworkResponse response) {
        String body = response.data == null ? "" : new String(response.data, StandardCharsets.UTF_8);
        return new HttpResponse(response.statusCode, body, response.headers);
    }

    /**
     * One Volley request carrying the app request's method, headers, content type and body; every
     * outcome reaches the listener as an HttpResponse (status -1 when no response came back).
     */
    private static class ApiRequest extends Request<HttpResponse> {

        private final HttpRequest request;
        private final byte[] body;
        private final RequestBodyParser parser;
        private final ResponseListener listener;

        ApiRequest(HttpRequest request, String url, byte[] body, RequestBodyParser parser, ResponseListener listener) {
            // No Volley error listener is given, because deliverError is overridden and reports
            // failures to the app listener itself.
            super(volleyMethod(request.getRequestMethod()), url, null);
            this.request = request;
            this.body = body;
            this.parser = parser;
            this.listener = listener;
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = request.getHeaders();
            // A null header map from the request is replaced by an empty one.
            return headers == null ? new HashMap<>() : headers;
        }

        @Override
        public String getBodyContentType() {
            return request.getContentType() == null ? super.getBodyContentType() : request.getContentType();
        }

        @Override
        public byte[] getBody() {
            return body;
        }

        @Override
        protected Response<HttpResponse> parseNetworkResponse(NetworkResponse response) {
            // When there is a parser, it receives the raw bytes before the reply is wrapped. An
            // IOException from it turns the response into a ParseError, which then reaches the
            // listener through deliverError.
            if (parser != null) {
                DownloadCallback download = listener instanceof DownloadCallback ? (DownloadCallback) listener : null;
                try {
                    // A download's size is reported only once every byte has arrived, and progress
                    // jumps straight to 100 after parsing, with no steps in between.
                    if (download != null) download.onTotalDownloadSize(response.data.length);
                    parser.parse(request, response.data);
                    if (download != null) download.onProgress(100);
                } catch (java.io.IOException e) {
                    return Response.error(new com.android.volley.ParseError(e));
                }
            }
            return Response.success(toResponse(response), HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(HttpResponse response) {
            listener.onSuccess(response);
        }

        @Override
        public void deliverError(VolleyError error) {
            // An error that carries a reply keeps its status and body, unless a DownloadCallback
            // claims the status code, in which case the listener hears nothing. Without a reply (a
            // timeout, no connection or a ParseError), the body is the error message, which is the
            // text "null" when the message is absent.
            if (error.networkResponse != null) {
                if (listener instanceof DownloadCallback && ((DownloadCallback) listener).handleStatusCode(error.networkResponse.statusCode)) return;
                listener.onFailure(toResponse(error.networkResponse));
            } else {
                listener.onFailure(new HttpResponse(-1, String.valueOf(error.getMessage()), new HashMap<>()));
            }
        }
    }
}
