/*
 * Plays a short bundled beep, and optionally vibrates, for an Activity. updateState decides from
 * the beep setting and the ringer mode whether sound is allowed, and lazily builds one prepared
 * MediaPlayer. playBeepOrVibrate replays that player, onCompletion rewinds it, and onError either
 * finishes the activity or rebuilds the player. The methods that touch the player, apart from
 * onCompletion, are synchronized, and close releases it.
 */
package device.sensor;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;

public final class BeepPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, Closeable {

    private static final String TAG = BeepPlayer.class.getSimpleName();
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private MediaPlayer player;
    private boolean playBeep;
    private boolean beepEnabled = true;
    private boolean vibrateEnabled = false;

    public BeepPlayer(Activity activity) {
        this.activity = activity;
        this.player = null;
        updateState();
    }

    /**
     * Returns a prepared player at 10% volume on the music stream, or null if the raw resource
     * cannot be loaded, in which case beeps are silently skipped. The asset descriptor is closed
     * once setDataSource has used it, and the player is released on failure so it is not leaked.
     */
    private MediaPlayer createPlayer(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            AssetFileDescriptor file = context.getResources().openRawResourceFd(RawIds.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            } finally {
                file.close();
            }

            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
            mediaPlayer.prepare();
            return mediaPlayer;

        } catch (IOException e) {
            Log.w(TAG, e);
            mediaPlayer.release();
            return null;
        }
    }

    /**
     * Sound is allowed only when enabled and the ringer is in normal mode; silent or vibrate
     * ringer modes suppress it.
     */
    private static boolean shouldPlayBeep(boolean isBeepActive, Context activity) {
        boolean shouldPlayBeep = isBeepActive;
        if (shouldPlayBeep) {
            AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                shouldPlayBeep = false;
            }
        }
        return shouldPlayBeep;
    }

    @Override
    public synchronized void close() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public synchronized void playBeepOrVibrate() {
        if (playBeep && player != null) {
            player.start();
        }
        if (vibrateEnabled) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * Takes effect only at the next updateState call.
     */
    public void setBeepEnabled(boolean beepEnabled) {
        this.beepEnabled = beepEnabled;
    }

    public synchronized void updateState() {
        playBeep = shouldPlayBeep(beepEnabled, activity);
        if (playBeep && player == null) {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            player = createPlayer(activity);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Rewinds so the next start plays the clip from the beginning.
        mp.seekTo(0);
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled. A dead media server ends the activity; any
        // other error discards the player, and updateState builds a new one if sound is still
        // allowed.
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            activity.finish();

        } else {
            mp.release();
            player = null;
            updateState();
        }
        return true;
    }
}
