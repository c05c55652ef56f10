package networking.download;

import networking.request.ResponseListener;

/**
 * A request listener that also decides whether a failed attempt is sent again, and follows
 * the download of the answer.
 */
public interface DownloadCallback extends ResponseListener {

    default boolean shouldRetry(int attempt) {
        return false;
    }

    /** Told the size in bytes of the answer before it is written out. */
    default boolean onTotalDownloadSize(int totalDownloadSize) {
        return false;
    }

    /** Told how much of the answer is written out, in percent. */
    default boolean onProgress(int percent) {
        return false;
    }

    /** Told the status of a failed answer; true when the callback has dealt with it, so onFailure is not called. */
    default boolean handleStatusCode(int statusCode) {
        return false;
    }
}
