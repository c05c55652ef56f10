package promise;

/**
 * A promise whose value is not there yet; resolve gives it one.
 */
public class PendingPromise<T> implements Promise<T> {
    private T value;

    public void resolve(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return value;
    }
}
