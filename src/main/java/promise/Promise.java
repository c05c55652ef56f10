package promise;

/**
 * A value that is there now or comes later.
 */
public interface Promise<T> {

    /**
     * The value, or null while the promise is still pending.
     */
    T get();
}
