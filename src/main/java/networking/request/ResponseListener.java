package networking.request;

/**
 * Receives the outcome of one request; both paths are handed the response.
 */
public interface ResponseListener {

    /**
     * Callback for success of a Request.
     * @param response the received response
     */
    void onSuccess(HttpResponse response);

    /**
     * Callback for failure of a Request.
     *
     * @param response the received response
     */
    void onFailure(HttpResponse response);
}
