package y5;

/**
 * Whether sign-in is busy (true while the signed-in account is being loaded): posted on the sign-in
 * state bus.
 */
public class LoadingStateEvent {
    private final boolean loading;

    public LoadingStateEvent(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }
}
