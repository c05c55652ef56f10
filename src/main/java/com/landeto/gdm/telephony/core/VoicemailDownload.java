/*
 * Downloads one voicemail to "<dataDir>/<mediaId>.vm.wav" in the app's data directory and tells
 * MediaPlayerManager when the file is ready. start queues a TimelineMediaRequest that writes into
 * the file; its callback marks the item downloaded and calls onDownloadReady. Before that, getPath
 * returns null, which makes MediaPlayerManager.play start a download. Once the item is downloaded,
 * start skips the request and reports ready at once.
 */
package com.landeto.gdm.telephony.core;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import app.request.TimelineMediaRequest;
import app.telephony.TokenHeartbeatQueue;
import log.Logger2;
import log.Logs;
import networking.download.DownloadCallback;
import networking.request.HttpResponse;

public class VoicemailDownload extends AbstractDownloadItem {

	private final static Logger2 logger = Logs.getLogger(GreetingDownloader.class);

	private Context context;
	private String ownerUid;
	private String ownerPhone;
	private String mediaId;
	private String filePath;
	private String requestTag;
	private boolean downloaded;
	private TimelineMediaRequest downloadRequest;

	public VoicemailDownload(Context context, String accountUid, String phoneNumber, String mediaId) {
		this.context = context;
		this.ownerUid = accountUid;
		this.ownerPhone = phoneNumber;
		this.mediaId = mediaId;

		this.filePath = String.format("%s/%s.vm.wav", context.getApplicationInfo().dataDir, mediaId);
		// A mediaId of abc gives the request tag vm-abc.
		this.requestTag = String.format("vm-%s", mediaId);
	}

	@Override
	public void start() {
		if (!downloaded) {
			try {
				// Creating the stream creates or truncates the file before any data arrives.
				FileOutputStream fos = new FileOutputStream(filePath);
				downloadRequest = new TimelineMediaRequest(ownerUid, ownerPhone, mediaId, fos);
				TokenHeartbeatQueue.getInstance().execute(context, requestTag, downloadRequest, new GreetingDownloadCallback());
			} catch (FileNotFoundException e) {
				logger.error("Failed to create file for voicemail download", e);
			}
		} else {
			MediaPlayerManager.getInstance().onDownloadReady(this);
		}
	}

	@Override
	public String getPath() {
		return downloaded ? filePath : null;
	}

	@Override
	public String getId() {
		return mediaId;
	}

	private class GreetingDownloadCallback implements DownloadCallback {

		@Override
		public boolean shouldRetry(int responseCode) {
			// Failed downloads are not retried by the queue.
			return false;
		}

		@Override
		public void onFailure(HttpResponse response) {
			// The downloaded flag stays false, so a later start sends a new request.
			logger.error("Greeting download failed");
		}

		@Override
		public void onSuccess(HttpResponse response) {
			downloaded = true;
			downloadRequest = null;
			MediaPlayerManager.getInstance().onDownloadReady(VoicemailDownload.this);
		}
	}
}
