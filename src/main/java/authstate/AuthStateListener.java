package authstate;

/**
 * Told when the sign-in state changes: a fresh login, or a change of the message state.
 */
public interface AuthStateListener {

    void onStateChanged(boolean freshLogin, boolean messageStateChange);
}
