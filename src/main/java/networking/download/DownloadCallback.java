package networking.download;

import networking.request.ResponseListener;

/**
 * A request listener that also decides whether a failed attempt is sent again.
 */
public interface DownloadCallback extends ResponseListener {

    default boolean shouldRetry(int attempt) {
        return false;
    }
}
