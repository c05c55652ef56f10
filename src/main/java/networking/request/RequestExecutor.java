package networking.request;

import com.android.volley.toolbox.ImageLoader;
import com.landeto.gdm.networking.core.GdmNetworkingRuntimeException;

/**
 * A service which queues requests and performs the networking.
 */
public interface RequestExecutor<R extends HttpRequest, C extends ResponseListener> {

    /**
     * Queues a request for execution.
     *
     * @param request the request to perform
     * @param callbacks the post network computation callbacks
     */
    void enqueue(Object localCallID, R request, C callbacks) throws GdmNetworkingRuntimeException;

    ImageLoader getImageLoader();

    /**
     * Cancels pending work identified by the given tag object.
     */
    void cancel(Object tag);
}
