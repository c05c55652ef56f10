package callstate;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Hands the phone's call state changes (TelephonyManager.listen with LISTEN_CALL_STATE) to the test
 * call screens: ringing is the test call reaching the phone, off-hook a call in progress, idle its end.
 */
public class CallStateListener extends PhoneStateListener {
    public interface Callback {
        void onCallDialing(String phoneNumber);

        void onCallConnected(String phoneNumber);

        void onCallEnded(String phoneNumber);
    }

    private final Callback callback;

    public CallStateListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            callback.onCallConnected(phoneNumber);
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            callback.onCallDialing(phoneNumber);
        } else {
            callback.onCallEnded(phoneNumber);
        }
    }
}
