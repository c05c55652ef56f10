/*
 * Shows an in-app notification dialog for a timeline event and can play the device's default
 * notification sound. initialize must be called before getInstance returns an instance.
 */
package notifications;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import app.account.TimelineEvent;

import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.ui.InAppNotificationDialog;

import log.Logger2;
import log.Logs;

public class InAppNotifier {
    private static InAppNotifier instance;
    private static Logger2 log = Logs.getLogger(InAppNotifier.class);

    public static InAppNotifier getInstance(){
        return instance;
    }

    public static void initialize(){
        instance = new InAppNotifier();
    }


    private String buildFragmentTag(TimelineEvent e){
        // The tag depends only on the thread id, so notifications for the same thread share one
        // fragment tag.
        String tag = "in-app-notification-" + e.getThreadId();

        log.verbose("frag tag: " + tag);
        return tag;
    }

    public void playSound(String tag){
        log.verbose("play sound for thread " + tag);
        // Any exception, including one from a null ringtone, is caught and printed, so a sound
        // failure never reaches the caller.
        try {
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            log.verbose("sound uri: " + soundUri);
            Ringtone r = RingtoneManager.getRingtone(TelephonyApp.getAppContext(), soundUri);
            r.play();

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show(FragmentActivity fragmentManager, TimelineEvent event) {
        InAppNotificationDialog.showInAppNotification(fragmentManager, event, buildFragmentTag(event));
    }
}
