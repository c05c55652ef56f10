package actions;

/**
 * Told once when an action has completed.
 */
public interface SimpleCallback {
    void onComplete();
}
