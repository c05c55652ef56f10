/*
 * A process-wide singleton that forwards enqueue, image-loader and cancel calls to one static
 * executor. setRequestExecutor must run before any of these calls, or they fail on a null
 * executor.
 */
package networking;

import com.android.volley.toolbox.ImageLoader;

import networking.request.HttpRequest;
import networking.request.RequestExecutor;
import networking.request.ResponseListener;

/**
 * The one entry point for sending requests: hands each one, with its tag, to the executor that
 * the application set.
 */
public class ApiClient implements RequestExecutor<HttpRequest, ResponseListener> {

    private static final ApiClient instance = new ApiClient();

    /**
     * Static and replaced by each setRequestExecutor call, so all callers share the executor that
     * was set last.
     */
    private static RequestExecutor<HttpRequest, ResponseListener> executor;

    public static ApiClient getInstance() {
        return instance;
    }

    /**
     * Returns the same instance as getInstance.
     */
    public static ApiClient get() {
        return instance;
    }

    /**
     * The raw parameter type lets any executor be set without a compile-time type check.
     */
    @SuppressWarnings("unchecked")
    public static void setRequestExecutor(RequestExecutor executor) {
        ApiClient.executor = executor;
    }

    @Override
    public void enqueue(Object tag, HttpRequest request, ResponseListener listener) {
        executor.enqueue(tag, request, listener);
    }

    @Override
    public ImageLoader getImageLoader() {
        return executor.getImageLoader();
    }

    @Override
    public void cancel(Object tag) {
        executor.cancel(tag);
    }
}
