/*
 * Compound view that plays one downloadable audio item through the shared MediaPlayerManager
 * singleton, with a play button, a speaker toggle, a seek bar and a position/duration label.
 * loadMedia starts the download with a MediaCallback, and those callbacks drive the UI: a spinner
 * while downloading, the duration once it is known, and a 250 ms position timer while playing. The
 * timer runs on its own thread and only posts updateTimeTask to the seek bar, so every view change
 * happens on the view's thread. Speaker, drag-to-seek and stop-on-tap act on the manager only when
 * isCurrentMedia() confirms that the manager's current download is this view's item.
 */
package com.landeto.gdm.telephony.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AbstractDownloadItem;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.ClientRegistry;
import com.landeto.gdm.telephony.core.MediaPlayerManager;

import java.util.Timer;
import java.util.TimerTask;

import app.util2.StringUtils;
import app.contacts2.PhoneUtils;
import log.Logger2;
import log.Logs;
import model.Flag;

public class AudioPlayer extends LinearLayout {
	private static final Logger2 logger = Logs.getLogger(AudioPlayer.class);

	/**
	 * These are static, so one timer and one enabled flag are shared by every AudioPlayer
	 * instance; startTimer in any player cancels the timer that was running before.
	 */
	private static Timer positionTimer;
	private static boolean timerEnabled = false;

	private Context context;

	private Button playButton;
	private Button speakerButton;
	private SeekBar seekBar;
	private TextView endText;
	private View loadProgress;

	/**
	 * Length of the media in whole seconds, while the seek bar counts milliseconds (its max is
	 * duration * 1000).
	 */
	private int duration = 0;

	private String voicemailEndpoint;

	private AbstractDownloadItem mediaItem;

	/**
	 * True only between onStartTrackingTouch and onStopTrackingTouch, so the label follows the
	 * user's drag but ignores progress set by code.
	 */
	private boolean seeking;

	public AudioPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void showLoadProgress() {
		playButton.setVisibility(View.GONE);
		loadProgress.setVisibility(View.VISIBLE);
	}

    /**
     * PositionTimerTask posts this to the view's thread; once the manager has no current download
     * it stops the timer instead of updating.
     */
    private final Runnable updateTimeTask = new Runnable() {
        public void run() {
            logger.info("running");
            if (MediaPlayerManager.getInstance().getCurrentDownload() != null) {
                updateMediaTimeUI();
            } else {
                doStopMediaPlayer();
            }
        }
    };

	// Resets the seek bar after playback has completed
    private final Runnable resetSeekBarTask = new Runnable() {
        @Override
        public void run() {
            logger.verbose("AudioPlayer, resetSeekBarTask, setProgress(0)");
            seekBar.setProgress(0);
            seekBar.setEnabled(true);
            // Re-applies the stored duration, which also rewrites the label for position zero.
            setDuration(duration);
        }
	};

	private void startTimer() {
		logger.info("set timerEnabled = true");

		// Cancels the earlier timer so only one schedule ticks; Timer.cancel stops all further
		// runs of its tasks.
		if (positionTimer != null) {
			positionTimer.cancel();
		}

		positionTimer = new Timer();

		timerEnabled = true;
		// First tick right away, then every 250 ms at a fixed rate.
		positionTimer.scheduleAtFixedRate(new PositionTimerTask(), 0, 250);
	}

	private void hideLoadProgress() {
		playButton.setVisibility(View.VISIBLE);
		loadProgress.setVisibility(View.GONE);
	}

	private void doStopMediaPlayer() {
		// The flag is cleared first, so a PositionTimerTask tick that still runs cancels instead
		// of posting an update.
		timerEnabled = false;
		logger.info("set timerEnabled = false");
		if (null != positionTimer) {
			positionTimer.cancel();
			positionTimer = null;
		}
	}

	private void updateMediaTimeUI() {
        if (MediaPlayerManager.getInstance().getCurrentDownload() != null) {
            // The position is in milliseconds, the same unit as the seek bar.
            int position = MediaPlayerManager.getInstance().getCurrentPosition();
            seekBar.setProgress(position);
            endText.setText(formatDuration(position));
            logger.info("updateMediaTimeUI " + position + " " + formatDuration(position));
        }
	}

	private void updatePlayButton(boolean isPlaying) {
		playButton.setBackgroundResource(isPlaying ? R.drawable.play : R.drawable.pause);
	}

	private void refreshSpeakerButton() {
		// The speaker icon follows the manager's isSpeakerOn() value.
		setSpeakerState(MediaPlayerManager.getInstance().isSpeakerOn());
	}

	private void setSpeakerState(boolean b) {
		speakerButton.setBackgroundResource(b ? R.drawable.speaker_on : R.drawable.speaker_off);
	}

	/**
	 * @return true if the ID of the current download is not empty and is equal to the ID
	 * of the media shown by this player
	 */
	private boolean isCurrentMedia() {
        AbstractDownloadItem currentDownload = MediaPlayerManager.getInstance().getCurrentDownload();
		if (currentDownload != null && mediaItem != null) {
			String mediaId = currentDownload.getId();
			if (!StringUtils.isNullOrEmpty(mediaId)) {
				return mediaId.equals(mediaItem.getId());
			}
		}

		return false;
	}

	private String formatDuration(int milliseconds) {
		int position = milliseconds / 1000;
		// Clamps to the known duration so the label never passes the end; with duration 90, an
		// input of 95500 ms gives 95 s, which is shown as 90.
		if (position > duration) {
			position = duration;
		}
		String formattedPositionString = PhoneUtils.formatDuration(position);

		String formattedDurationString = PhoneUtils.formatDuration(duration);
		logger.verbose("formattedDurationString: " + formattedDurationString);

		return String.format("%s / %s", formattedPositionString, formattedDurationString);
	}

	private void initViews(Context context) {
		this.context = context;
		inflate(context, R.layout.audio_player, this);

		playButton = findViewById(R.id.player_playButton);
		speakerButton = findViewById(R.id.player_speakerButton);
		seekBar = findViewById(R.id.player_seek);
		endText = findViewById(R.id.player_endText);
		loadProgress = findViewById(R.id.player_loadProgress);

		// True is passed whenever playback is not running, and false only from onStarted.
		updatePlayButton(true);
		refreshSpeakerButton();

		playButton.setOnClickListener(new PlayClickListener());
		speakerButton.setOnClickListener(new SpeakerClickListener());
		seekBar.setOnTouchListener(new TouchParentListener());
		seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());

		// Stays hidden until setDuration makes it visible.
		endText.setVisibility(View.INVISIBLE);
	}

	public void stop() {
		MediaPlayerManager.getInstance().pause();
		updatePlayButton(true);
		// The timer is stopped only if it is running.
		if (timerEnabled) {
			doStopMediaPlayer();
		}
	}

	/**
	 * Must be called before the play button is used, because the play branch reads
	 * mediaItem.getId().
	 */
	public void loadMedia(AbstractDownloadItem item) {
		mediaItem = item;
		logger.verbose("onMedia download");
		MediaPlayerManager.getInstance().startDownload(item, new MediaCallback());
	}

	public void reset(){
        doStopMediaPlayer();
		updatePlayButton(true);
		seekBar.setProgress(0);
        MediaPlayerManager.getInstance().stop();
	}

	public void setDuration(int duration) {
		this.duration = duration;
		// Example: a 42 s item gives a max of 42000, so progress values are milliseconds.
		seekBar.setMax(duration * 1000);
		endText.setVisibility(VISIBLE);
		endText.setText(formatDuration(0));
	}

	public void setVoicemailEndpoint(final String voicemailEndpoint) {
		this.voicemailEndpoint = voicemailEndpoint;
	}

	// Updates the time label while the user drags the seek bar

	private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (!seeking) {
				return;
			}
			endText.setText(formatDuration(progress));
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			seeking = true;
			// Stop the timer and pause playback while the user drags
			if (isCurrentMedia()) {
                if (timerEnabled) {
                    doStopMediaPlayer();
                }
                MediaPlayerManager.getInstance().pause();
			}
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			seeking = false;
			if (isCurrentMedia()) {
                // The progress is in milliseconds and is passed to the manager as the target
                // position.
                MediaPlayerManager.getInstance().seek(seekBar.getProgress());
			}
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private class TouchParentListener implements OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			ViewParent parent = v.getParent();
			if (parent instanceof ViewGroup) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					parent.requestDisallowInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					parent.requestDisallowInterceptTouchEvent(false);
				}
			}
			return false;
		}
	}

	private class SpeakerClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			if(isCurrentMedia()){
				MediaPlayerManager mediaPlayerManager = MediaPlayerManager.getInstance();
				// Flips the isSpeakerOn() value and applies the result to both the speakerphone and
				// the icon.
				boolean speakerOn = !mediaPlayerManager.isSpeakerOn();
				mediaPlayerManager.enableSpeakerPhone(speakerOn);
				setSpeakerState(speakerOn);
			}
		}

	}

	private class PlayClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			// If another item is playing, the else branch runs and starts this item.
			if (MediaPlayerManager.getInstance().isPlaying() && isCurrentMedia()) {
				stop();
			} else {
                // Starts from the seek bar progress in milliseconds, which is 0 after reset or
                // completion.
                MediaPlayerManager.getInstance().play(mediaItem.getId(), seekBar.getProgress(), new MediaCallback());
				AnalyticsTracker.getInstance().trackActionIfMatches("telephony.welcomemessage.listen", voicemailEndpoint);
			}
		}
	}

	private class MediaCallback implements MediaPlayerManager.MediaPlayerListener {
		@Override
		public void onMediaReady() {
			logger.verbose("onMediaReady");
            // The manager reports milliseconds, and integer division truncates: 42750 ms gives 42
            // s.
            setDuration(MediaPlayerManager.getInstance().getDuration() / 1000);
		}

		@Override
		public void onDownloadStart() {
			logger.verbose("onMediaLoadStarted");
			showLoadProgress();
        }

		@Override
		public void onStopped() {
			doStopMediaPlayer();
			updatePlayButton(true);
			endText.setText(formatDuration(0));
		}

		@Override
		public void onCompleted() {
			logger.verbose("onMediaPlaybackCompleted()");
			doStopMediaPlayer();
			// The bar is disabled and shown full for 500 ms. PositionTimerTask skips its ticks
			// while the bar is disabled, and resetSeekBarTask then rewinds and re-enables it.
			seekBar.setEnabled(false);
			seekBar.setProgress(seekBar.getMax());
			// Resets and re-enables the seek bar after 500 ms
			seekBar.postDelayed(resetSeekBarTask, 500);
			endText.setText(formatDuration(0));
			updatePlayButton(true);
		}

		@Override
		public void onDownloadComplete() {
			logger.verbose("onMediaLoadCompleted");
			hideLoadProgress();

			if (!playButton.isEnabled()) {
				playButton.setEnabled(true);
			}
			logger.verbose("onMediaLoadCompleted seeking");
			AbstractDownloadItem item = MediaPlayerManager.getInstance().getCurrentDownload();
			if (item != null && item.getPath() != null) {
				// A temporary MediaPlayer reads the downloaded file's length in milliseconds and
				// is released at once; when create returns null, the duration stays unchanged.
				MediaPlayer mp = MediaPlayer.create(context, Uri.parse(item.getPath()));
				if (mp != null) {
					setDuration(mp.getDuration() / 1000);
					mp.release();
				}
			}
		}

		@Override
		public void onNoNetwork() {
			logger.verbose("onMediaNoNetworkConnection");

			hideLoadProgress();
			if (!playButton.isEnabled()) {
				playButton.setEnabled(true);
			}
			ClientRegistry.getNetwork().post(new Flag(false));
		}

		@Override
		public void onStarted() {
			logger.verbose("onMediaPlaybackStarted");
			seekBar.setEnabled(true);
			updatePlayButton(false);
			updateMediaTimeUI();
			// Runs after an immediate update, so the label is correct before the first tick.
			startTimer();
		}

	}

	private class PositionTimerTask extends TimerTask {
		public void run() {
			if (timerEnabled) {
				// Runs on the Timer's thread and skips the tick while playback is paused or the
				// seek bar is disabled after completion.
				if (!MediaPlayerManager.getInstance().isPlaying() || !seekBar.isEnabled()) {
					return;
				}
				seekBar.post(updateTimeTask);
			} else {
				// Once the flag has been cleared elsewhere, the timer cancels itself on its next
				// tick.
				if (positionTimer != null) {
					positionTimer.cancel();
				}
			}
		}
	}
}
