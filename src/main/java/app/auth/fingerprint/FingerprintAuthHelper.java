/*
 * Wraps the platform fingerprint API (API 23 and up) to run one scan and pass its outcome to an
 * AuthCallback. The static init(context) fills the static managers and flag that isAvailable and
 * authenticate read, and every instance shares them. An instance is built around one callback.
 * authenticate starts a scan under a fresh CancellationSignal, and the system then calls the four
 * overridden methods, which turn each outcome into showMessage or onSucceeded. Errors thrown while
 * starting the scan also go to showMessage, with code -1.
 */
package app.auth.fingerprint;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthHelper extends FingerprintManager.AuthenticationCallback {

    /**
     * Set together with keyguardManager by init; both stay null before API 23 or until init runs.
     */
    private static FingerprintManager fingerprintManager;
    private static KeyguardManager keyguardManager;
    private CancellationSignal cancellationSignal;
    private AuthCallback callback;
    private static boolean initialized;

    public interface AuthCallback {
        void showMessage(String message, int errorCode);
        void onSucceeded(FingerprintManager.AuthenticationResult result);
    }

    public FingerprintAuthHelper(AuthCallback callback) {
        this.callback = callback;
    }

    public static boolean isAvailable() {
        // Without init a stack trace is printed, but the checks below still run and give the
        // answer.
        if (!initialized) {
            try {
                throw new Exception("Call GdmFingerprintHelper.init(context) first");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The && order matters: before API 23 isSdkSupported is false and nothing after it runs,
        // and with no fingerprint manager isHardwareDetected returns false, so isKeyguardSecure is
        // not reached.
        return isSdkSupported() && isHardwareDetected() && isKeyguardSecure() && isFingerprintEnrolled();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean isFingerprintEnrolled() {

        return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean isHardwareDetected() {

        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    private static boolean isKeyguardSecure() {

        return keyguardManager.isKeyguardSecure();
    }

    private static boolean isSdkSupported() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static void init(Context context) {
        if (isSdkSupported()) {
            fingerprintManager = (FingerprintManager)context.getSystemService(Context.FINGERPRINT_SERVICE);
            keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
            initialized = true;
        }
    }

    public void cancel() {

        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    public void authenticate() {

        if (!initialized) {
            try {
                throw new Exception("Call GdmFingerprintHelper.init(context) first");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A new signal per scan; cancel() acts on the one from the latest call.
        cancellationSignal = new CancellationSignal();

        try {
            fingerprintManager.authenticate(null, cancellationSignal, 0, this, null);
        } catch (SecurityException sece) {
            // Start-up failures use code -1, the code the dialog treats as a recoverable failed
            // attempt.
            callback.showMessage("An error occurred:\n" + sece.getMessage(), -1);
        } catch (Exception e) {
            callback.showMessage("An error occurred\n" + e.getMessage(), -1);
        }
    }

    //
    // FingerprintManager.AuthenticationCallback
    //

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {

        callback.showMessage("Authentication error\n" + errString, errMsgId);
    }

    @Override
    public void onAuthenticationFailed() {

        // A non-matching finger does not end the scan, so it is reported with -1 rather than as an
        // error code.
        callback.showMessage("Authentication failed.", -1);
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {

        callback.showMessage("Authentication help\n" + helpString, -1);
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

        callback.onSucceeded(result);
    }
}
