package networking;

import networking.request.HttpRequest;
import networking.request.RequestExecutor;
import networking.request.ResponseListener;

/**
 * The one entry point for sending requests: hands each one, with its tag, to the executor that
 * the application set.
 */
public class ApiClient {

    private static final ApiClient instance = new ApiClient();

    private static RequestExecutor<HttpRequest, ResponseListener> executor;

    public static ApiClient getInstance() {
        return instance;
    }

    public static ApiClient get() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public static void setRequestExecutor(RequestExecutor executor) {
        ApiClient.executor = executor;
    }

    public void send(Object tag, HttpRequest request, ResponseListener listener) {
        executor.enqueue(tag, request, listener);
    }

    public void cancel(Object tag) {
        executor.cancel(tag);
    }
}
