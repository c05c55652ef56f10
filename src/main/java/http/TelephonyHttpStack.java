/*
 * Executes each Volley request with OkHttp. The client is built once with the given interceptors
 * in list order and copied for each call with the request's timeout. The merged headers and the
 * body are set on an OkHttp request, and the response is buffered into Volley's HttpResponse. Each
 * call runs synchronously on the caller's thread.
 */
package http;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley's transport on OkHttp, so that the app's interceptors see every request.
 */
public class TelephonyHttpStack extends BaseHttpStack {

    /**
     * Built once; the per-call copies made by newBuilder share its interceptors.
     */
    private final OkHttpClient client;

    public TelephonyHttpStack(List<Interceptor> interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        client = builder.build();
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        // One value sets the connect, read and write timeouts, so 5000 ms gives each phase 5000
        // ms.
        int timeout = request.getTimeoutMs();
        OkHttpClient call = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // The request's own headers go in after additionalHeaders, so they win when both name the
        // same header.
        Map<String, String> headers = new HashMap<>(additionalHeaders);
        headers.putAll(request.getHeaders());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // As HttpURLConnection (Volley's HurlStack) does, a header without a value is not sent. A value's
            // surrounding white space, such as a Base64.DEFAULT signature's trailing line break, is dropped: OkHttp
            // refuses line breaks in header values.
            if (header.getValue() != null) builder.addHeader(header.getKey(), header.getValue().trim());
        }
        byte[] body = request.getBody();
        // A null body becomes an empty one, because OkHttp's POST, PUT and PATCH need a body. The
        // content type comes from Volley's getBodyContentType.
        RequestBody requestBody = RequestBody.create(body == null ? new byte[0] : body, MediaType.parse(request.getBodyContentType()));
        switch (request.getMethod()) {
            case Request.Method.POST:
                builder.post(requestBody);
                break;
            case Request.Method.PUT:
                builder.put(requestBody);
                break;
            case Request.Method.PATCH:
                builder.patch(requestBody);
                break;
            case Request.Method.DELETE:
                // DELETE sends a body only when the request has one.
                builder.delete(body == null ? null : requestBody);
                break;
            case Request.Method.HEAD:
                builder.head();
                break;
            // GET, and any other method code, falls back to a plain GET.
            default:
                builder.get();
        }
        Response response = call.newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<>();
        // Headers are copied pair by pair, so repeated names are kept.
        for (int i = 0; i < response.headers().size(); i++) {
            responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody responseBody = response.body();
        // Without a body, Volley gets only the code and the headers.
        if (responseBody == null) {
            return new HttpResponse(response.code(), responseHeaders);
        }
        // The body is read fully into memory, which also closes the OkHttp body. The length passed
        // on is its byte count.
        byte[] bytes = responseBody.bytes();
        return new HttpResponse(response.code(), responseHeaders, bytes.length, new java.io.ByteArrayInputStream(bytes));
    }
}
