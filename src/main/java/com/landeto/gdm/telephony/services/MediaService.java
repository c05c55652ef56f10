/*
 * Keeps at most one MediaPlayer together with the path it was prepared from. onStartCommand maps
 * each intent action onto that player. Completion, the stop action and service destruction all go
 * through release(), which tears the player down and sends onStopped. A failed play or a player
 * error reports onPrepared instead.
 */
package com.landeto.gdm.telephony.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import log.Logger2;
import log.Logs;
import telephony.media.MediaBinder;

/**
 * Plays a downloaded media file. MediaPlayerManager binds to it for position, duration and state,
 * and sends it the MediaAction* intents (path in MediaPathTag, position in MediaSeekTag, speaker
 * in MediaOutputTag).
 */
public class MediaService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final Logger2 logger = Logs.getLogger(MediaService.class);

    public interface PlaybackListener {
        void onPrepared();
        void onPlaying();
        void onStopped();
    }

    private final MediaBinder binder = new MediaBinder(this);
    /**
     * player and path are set and cleared together; a null player means nothing is loaded, so the
     * getters return 0 or false.
     */
    private MediaPlayer player;
    private String path;
    private boolean speakerOn;
    private PlaybackListener listener;

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public int getCurrentPosition() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public int getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without an action, is ignored.
        String action = intent != null ? intent.getAction() : null;
        if (action == null) {
            return START_NOT_STICKY;
        }
        switch (action) {
            case "MediaActionPlay":
                play(intent.getStringExtra("MediaPathTag"), intent.getIntExtra("MediaSeekTag", 0));
                break;
            case "MediaActionPause":
                // Pausing when nothing plays does nothing.
                if (isPlaying()) {
                    player.pause();
                }
                break;
            case "MediaActionSeek":
                // With no player the seek is dropped, not remembered for a later play.
                if (player != null) {
                    player.seekTo(intent.getIntExtra("MediaSeekTag", 0));
                }
                break;
            case "MediaActionChangeOut":
                // The flag is stored even without a player, so isSpeakerOn reports the request.
                speakerOn = intent.getBooleanExtra("MediaOutputTag", false);
                ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(speakerOn);
                break;
            case "MediaActionStop":
                release();
                break;
            default:
                logger.warn("Unknown media action " + action);
        }
        return START_NOT_STICKY;
    }

    private void play(String newPath, int seek) {
        try {
            // The player is reused only for the same path: playing a.mp3, pausing, then playing
            // a.mp3 at 5000 resumes the same player at 5000 ms without preparing again. A new path
            // releases the old player first, which sends onStopped.
            if (player == null || newPath == null || !newPath.equals(path)) {
                release();
                path = newPath;
                player = new MediaPlayer();
                player.setOnCompletionListener(this);
                player.setOnErrorListener(this);
                player.setDataSource(newPath);
                // prepare() is synchronous, so this blocks the main thread, where onStartCommand
                // runs, until the file is ready.
                player.prepare();
            }
            player.seekTo(seek);
            player.start();
            if (listener != null) {
                listener.onPlaying();
            }
        } catch (Exception e) {
            logger.error("Cannot play " + newPath, e);
            // Release may send onStopped first if a player existed, then onPrepared follows.
            release();
            if (listener != null) {
                listener.onPrepared();
            }
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
            // Clearing the path makes the next play of the same file build a new player.
            path = null;
            if (listener != null) {
                listener.onStopped();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        release();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        logger.error("Media error " + what + "/" + extra);
        // The player is released directly, not through release(), so no onStopped is sent.
        // Returning true marks the error as handled, so onCompletion is not called afterwards.
        mp.release();
        player = null;
        path = null;
        if (listener != null) {
            listener.onPrepared();
        }
        return true;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }
}
