/*
 * Drives playback of downloaded media by sending command intents to MediaService, and keeps up to
 * 10 download items in an LRU cache keyed by media id. init must run first: it creates the
 * singleton, switches audio to in-call mode and binds to the service with the singleton as the
 * connection. Once connected, the binder is stored and this object registers as the service's
 * playback listener, relaying its events to the current MediaPlayerListener. In play, a media item
 * with no local path starts its download. The item reports back through onDownloadReady, which
 * plays at the saved seek position unless startDownload cleared autoPlay.
 */
package com.landeto.gdm.telephony.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.IBinder;
import android.util.LruCache;

import com.landeto.gdm.telephony.TelephonyApp;
import com.landeto.gdm.telephony.services.MediaService;

import java.lang.ref.WeakReference;

import app.util2.StringUtils;
import log.Logger2;
import log.Logs;
import telephony.media.MediaBinder;

/**
 * Plays downloaded media through the MediaService.
 * Maintains a cache of download items.
 */
public class MediaPlayerManager implements ServiceConnection, MediaService.PlaybackListener {

	/**
	 * Stays null until init runs, so getInstance returns null before then.
	 */
	private static MediaPlayerManager instance;

	private static AudioManager audioManager;
	private static WeakReference<Context> contextRef;
	private static final Logger2 logger = Logs.getLogger(MediaPlayerManager.class);

	/**
	 * Set in onServiceConnected and cleared on disconnect, so every service query checks it for
	 * null first.
	 */
	private static MediaBinder serviceBinder;
	/**
	 * Set true as soon as bindService is called, before the connection arrives, so callers that
	 * use the binder also check it for null.
	 */
	private static boolean bound;

	private MediaPlayerListener listener;
	private String currentSoundPath;
	private AbstractDownloadItem currentDownload;
	/**
	 * Read by onDownloadReady: play sets it true to start playback when the download finishes, and
	 * startDownload sets it false to download only.
	 */
	private boolean autoPlay = true;
	/**
	 * Seek offset kept by play for the case where playback has to wait for a download.
	 */
	private int seekPosition = 0;

	/**
	 * All access is synchronized on the cache itself, because lookups and inserts must happen
	 * together.
	 */
	private final LruCache<String, AbstractDownloadItem> downloadCache = new LruCache<>(10);

	protected MediaPlayerManager(Context context) {
		MediaPlayerManager.contextRef = new WeakReference<>(context);
	}

	public static MediaPlayerManager getInstance() {
		return instance;
	}

	public static void init(Context context) {
		instance = new MediaPlayerManager(context);
		try {
			audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Any exception, including a null AudioManager, is logged and init still goes on to
			// bind the service.
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		} catch (Exception e) {
			logger.error("Failed to initialize and store AudioManager settings");
		}
		bindToMediaService(context);
	}

	private static void bindToMediaService(Context context) {
		logger.verbose("bindToMediaService");

		Intent serviceIntent = new Intent(context, MediaService.class);
		context.bindService(serviceIntent, instance, Context.BIND_AUTO_CREATE);

		bound = true;
	}

	/**
	 * Returns true only when the speaker intent was sent, which needs the bind flag and a stored
	 * binder.
	 */
	public boolean enableSpeakerPhone(boolean on) {
		logger.verbose("enableSpeakerPhone " + on);
		boolean sent = false;
		if (bound && serviceBinder != null) {
			sendSpeakerIntent(on);
			sent = true;
		}
		return sent;
	}

	/**
	 * Returns 0 while the service is not connected, so callers can't tell that case from position
	 * zero.
	 */
	public int getCurrentPosition() {
		int position = 0;
		if (serviceBinder != null && serviceBinder.service != null) {
			position = serviceBinder.service.getCurrentPosition();
		}
		return position;
	}

	public int getDuration() {
		int duration = 0;
		if (serviceBinder != null && serviceBinder.service != null) {
			duration = serviceBinder.service.getDuration();
		}
		return duration;
	}

	public AbstractDownloadItem getCurrentDownload() {
		return currentDownload;
	}

	/**
	 * Returns the cached item or creates and caches a VoicemailDownload owned by the selected
	 * account's phone number. A null or empty key is logged and yields null.
	 */
	public AbstractDownloadItem getDownload(String fromPhone, String key) {
		if (!StringUtils.isNullOrEmpty(key)) {
			synchronized (downloadCache) {
				AbstractDownloadItem item = downloadCache.get(key);
				if (item == null) {
					item = new VoicemailDownload(TelephonyApp.getAppContext(), SelectedAccountManager.getInstance().getSelectedAccount().getPhoneNumber(), fromPhone, key);
					downloadCache.put(key, item);
				}
				return item;
			}
		} else {
			logger.warn("Invalid mediaId specified, cannot look up media object " + key);
			return null;
		}
	}

	public boolean isPlaying() {
		return (bound && serviceBinder != null && serviceBinder.service != null && serviceBinder.service.isPlaying());
	}

	public boolean isSpeakerOn() {
		return (bound && serviceBinder != null && serviceBinder.service != null && serviceBinder.service.isSpeakerOn());
	}

	public void onDownloadReady(final AbstractDownloadItem download) {
		// Equality is by path and id, so a download that finishes after play has moved on to
		// another item is ignored.
		if (currentDownload != null && currentDownload.equals(download)) {
			String path = download.getPath();
			logger.verbose("setting soundPath to " + path);
			currentSoundPath = path;
			if (listener != null) {
				listener.onDownloadComplete();
			}
			if (autoPlay) {
				// The saved seek position from play is used, not a value carried by the download.
				sendPlayIntent(seekPosition);
			}
		} else {
			logger.verbose("message id and download id not the same.. returning");
		}
	}

	public void pause() {
		if (currentDownload == null) {
			logger.warn("called pause() but there's no current mediaDownload");
		} else {
			sendPauseIntent();
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		logger.verbose("onServiceConnected: " + service);
		// Only a MediaBinder is accepted; any other binder is logged and leaves the binder field
		// unchanged.
		if (service instanceof MediaBinder) {
			logger.verbose("service connected " + service);
			serviceBinder = (MediaBinder) service;
			bound = true;
			serviceBinder.service.setListener(this);
		} else {
			logger.debug("shouldn't get here..  service connected was  " + service);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		serviceBinder = null;
		bound = false;
	}

	/**
	 * The item must already be cached via getDownload or startDownload, or nothing happens. The
	 * previous sound is paused and its listener notified before the listener is replaced. With no
	 * local path, playback waits for the download and then starts at the saved seek position.
	 */
	public void play(String messageId, int seekMilliseconds, MediaPlayerListener listener) {
		if (this.listener != null && isPlaying()) {
			// stop the previous sound and notify its listener before switching to the new one
			sendPauseIntent();
			this.listener.onStopped();
		}

		synchronized (downloadCache) {
			currentDownload = downloadCache.get(messageId);
		}

		if (currentDownload != null) {
			this.listener = listener;
			currentSoundPath = currentDownload.getPath();
			// A null or empty path means the file is not local yet; VoicemailDownload returns null
			// until its download succeeds.
			if (currentSoundPath == null || currentSoundPath.isEmpty()) {
				if (NetworkMonitor.getInstance().isNetworkAvailable()) {
					if (listener != null) listener.onDownloadStart();
					// These two values are read later by onDownloadReady once the download reports
					// back.
					autoPlay = true;
					seekPosition = seekMilliseconds;
					currentDownload.start();
				} else {
					if (listener != null) listener.onNoNetwork();
				}
			} else {
				sendPlayIntent(seekMilliseconds);
			}
		} else {
			logger.warn("Requested media " + messageId + " not available");
		}
	}

	public void seek(int millis) {
		if (currentDownload == null) {
			logger.warn("called seek(" + millis + ") but there's no current message");
		} else {
			if (millis < 0) {
				logger.warn("called seek(" + millis + ") position, set to 0 seconds");
				millis = 0;
			}
			sendSeekIntent(millis);
		}
	}

	public void startDownload(AbstractDownloadItem download, MediaPlayerListener listener) {
		// The listener is replaced even when download is null.
		this.listener = listener;

		if (download == null) {
			logger.warn("called startDownload() but there's no current message");
		} else {
			autoPlay = false;
			synchronized (downloadCache) {
				String downloadId = download.getId();
				AbstractDownloadItem cachedDownload = downloadCache.get(downloadId);
				// An equal cached entry is kept; otherwise the given item replaces whatever was
				// stored under its id.
				if (cachedDownload == null || !cachedDownload.equals(download)) {
					downloadCache.remove(downloadId);
					downloadCache.put(downloadId, download);
				}
			}
			currentDownload = download;
			download.start();
		}
	}

	public void stop() {
		// State is cleared before the intent is built, so the stop intent carries a null
		// MediaPathTag.
		currentDownload = null;
		currentSoundPath = null;
		listener = null;

		sendStopIntent();
	}

	@Override
	public void onPrepared() {
		if (listener != null) {
			listener.onMediaReady();
		}
	}

	@Override
	public void onPlaying() {
		logger.verbose("onMediaStarted()");
		if (listener != null) {
			listener.onStarted();
		}
	}

	/**
	 * The service's stop event is reported to the listener as onCompleted, not onStopped.
	 */
	@Override
	public void onStopped() {
		logger.verbose("onMediaEnded()");
		if (listener != null) {
			listener.onCompleted();
		}
	}

	private void sendPauseIntent() {
		try {
			// No intent is sent without a current download or while the app reports it is not
			// authenticated; exceptions go to CrashlyticsHelper and the log.
			if (currentDownload != null && !TelephonyApp.isNotAuthenticated()) {
				Intent mediaIntent = new Intent(TelephonyApp.getAppContext(), MediaService.class);
				mediaIntent.setAction("MediaActionPause");
				mediaIntent.putExtra("MediaPathTag", currentSoundPath);
				TelephonyApp.getAppContext().startService(mediaIntent);
			}
		} catch (Exception e) {
			CrashlyticsHelper.getInstance().recordException(e);
			logger.error("sendPauseMediaIntent: " + e.toString());
		}
	}

	private void sendPlayIntent(int seekPos) {
		// No intent is sent until the path is known. A negative seek is raised to 0, so -500 plays
		// from 0.
		if (currentDownload != null && currentSoundPath != null) {
			if (seekPos < 0) {
				seekPos = 0;
			}
			Intent mediaIntent = new Intent(TelephonyApp.getAppContext(), MediaService.class);
			mediaIntent.setAction("MediaActionPlay");
			mediaIntent.putExtra("MediaPathTag", currentSoundPath);

			logger.info("setting seekPos of " + seekPos);
			mediaIntent.putExtra("MediaSeekTag", seekPos);
			TelephonyApp.getAppContext().startService(mediaIntent);
		}
	}

	private void sendSpeakerIntent(boolean on) {
		Intent mediaIntent = new Intent(TelephonyApp.getAppContext(), MediaService.class);
		mediaIntent.setAction("MediaActionChangeOut");
		mediaIntent.putExtra("MediaOutputTag", on);
		TelephonyApp.getAppContext().startService(mediaIntent);
	}

	private void sendSeekIntent(int millis) {
		// There is no clamping here; seek clamps before calling.
		if (currentDownload != null) {
			Intent mediaIntent = new Intent(TelephonyApp.getAppContext(), MediaService.class);
			mediaIntent.setAction("MediaActionSeek");
			mediaIntent.putExtra("MediaPathTag", currentSoundPath);
			mediaIntent.putExtra("MediaSeekTag", millis);
			TelephonyApp.getAppContext().startService(mediaIntent);
		}
	}

	private void sendStopIntent() {
		Intent mediaIntent = new Intent(TelephonyApp.getAppContext(), MediaService.class);
		mediaIntent.setAction("MediaActionStop");
		mediaIntent.putExtra("MediaPathTag", currentSoundPath);
		TelephonyApp.getAppContext().startService(mediaIntent);
	}

	/**
	 * Callbacks relayed by MediaPlayerManager: download progress comes from play and
	 * onDownloadReady, and playback events come from the service callbacks.
	 */
	public interface MediaPlayerListener {
		void onDownloadStart();
		void onNoNetwork();
		void onDownloadComplete();
		void onStarted();
		void onCompleted();
		void onStopped();
		void onMediaReady();
	}
}
