package greeting;

/**
 * The greeting settings screen as GreetingPresenter drives it.
 */
public interface GreetingView {
    void showResetSuccess();

    void showMessage(String message);

    void openRecordingScreen();

    void setProgressVisible(boolean progressVisible);

    void stopAudio();

    void playGreeting(boolean useExternalUrl);
}
