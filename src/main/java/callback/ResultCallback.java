package callback;

import app.api.model.ApiErrorResponse;

/**
 * The outcome of one API call: its parsed result, or the server's error. Callers report an error
 * through onFailure or onError and implementers override either one; each passes on to the other.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    default void onFailure(ApiErrorResponse error) {
        onError(error);
    }

    default void onError(ApiErrorResponse error) {
        onFailure(error);
    }
}
