package greeting;

import android.os.Handler;
import android.os.Looper;

import app.api.model.ApiErrorResponse;
import callback.ResultCallback;
import com.landeto.gdm.telephony.core.VoicemailGreetingManager;
import com.landeto.gdm.telephony.ui.BasePresenter;

/**
 * Greeting settings: plays the current greeting when the screen is attached, opens the recorder,
 * and resets the greeting on the server (then plays the default one again).
 */
public class GreetingPresenter extends BasePresenter<GreetingView> {

    /** The screen binds its player after attaching (GreetingActivity.onCreate), so the first play waits for the main loop. */
    @Override
    public void attach(GreetingView view) {
        super.attach(view);
        new Handler(Looper.getMainLooper()).post(() -> view.playGreeting(true));
    }

    public void recordGreeting() {
        view.stopAudio();
        view.openRecordingScreen();
    }

    public void resetGreeting() {
        view.stopAudio();
        view.setProgressVisible(true);
        VoicemailGreetingManager.getInstance().resetGreeting(new ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                view.setProgressVisible(false);
                VoicemailGreetingManager.getInstance().deleteGreetingFiles();
                view.showResetSuccess();
                view.playGreeting(true);
            }

            @Override
            public void onFailure(ApiErrorResponse error) {
                view.setProgressVisible(false);
                view.showMessage(error.message);
            }
        });
    }
}
