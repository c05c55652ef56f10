package promise;

public final class Promises {

    private Promises() {
    }

    /**
     * A promise that already holds value.
     */
    public static <T> Promise<T> resolved(T value) {
        PendingPromise<T> promise = new PendingPromise<>();
        promise.resolve(value);
        return promise;
    }
}
