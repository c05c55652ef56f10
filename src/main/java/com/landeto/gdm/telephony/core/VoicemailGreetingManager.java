/*
 * Keeps one process-wide manager, created by init and read by getInstance, that finds the three
 * greeting WAV files in the app's data directory and sends greeting reset and upload requests
 * through TokenHeartbeatQueue. The Context is held only weakly, in a static field, so each method
 * that needs it checks it first. File lookups throw if it is gone, while resetGreeting and
 * uploadGreeting return without doing anything. Upload state lives in the uploading flag, and the
 * result goes to whatever callback is in uploadCallback when the response arrives.
 */
package com.landeto.gdm.telephony.core;

import android.content.Context;

import app.account.Account;
import app.api.model.ApiErrorResponse;
import app.request.GreetingUploadRequest;
import app.telephony.TokenHeartbeatQueue;

import callback.ResultCallback;

import com.landeto.gdm.smartline.R;

import greeting.ResetGreetingRequest;

import java.io.File;
import java.lang.ref.WeakReference;

import log.Logger2;
import log.Logs;
import networking.request.HttpResponse;
import networking.request.ResponseListener;
import networking.download.DownloadCallback;

public class VoicemailGreetingManager {

	private static Logger2 logger = Logs.getLogger(VoicemailGreetingManager.class);

	/**
	 * Static, so each call to init replaces the Context for all callers. The weak reference means
	 * the manager does not keep the Context alive.
	 */
	private static WeakReference<Context> contextRef;

	private static final Object resetGreetingRequestTag = "req_reset_greeting";

	/**
	 * Stays null until init runs, so getInstance returns null before then.
	 */
	private static VoicemailGreetingManager instance = null;

	/**
	 * Read when the response arrives, not captured by the handlers, so a callback set through
	 * setUploadCallback after uploadGreeting starts still gets the result.
	 */
	private ResultCallback<Void> uploadCallback;

	/**
	 * Set true just before the upload is queued and cleared in either response handler. It stays
	 * false when the Context check returns early, because that check comes before it is set.
	 */
	private boolean uploading = false;

	protected VoicemailGreetingManager(Context context)
	{
		contextRef = new WeakReference<>(context);
	}

	private void deleteFile(File file)
	{
		if(file != null) { file.delete(); }
	}

	/**
	 * Builds dataDir/name, so "currentGreeting.wav" gives <dataDir>/currentGreeting.wav. Throws
	 * TelephonyAppRuntimeException if the Context has been cleared, and creates the directory if
	 * it is missing.
	 */
	private File resolveGreetingFile(String string)
	{
		Context context = contextRef.get();
		if(context == null) { throw new TelephonyAppRuntimeException("GreetingHelper's Context was not available"); }

		File directory = new File(context.getApplicationInfo().dataDir);
		if (!directory.isDirectory()) { directory.mkdirs(); }

		final String filePathStr = String.format("%s/%s", directory, string);
		return new File(filePathStr);
	}

	public static VoicemailGreetingManager getInstance()
	{
		return instance;
	}

	public static void init(Context context)
	{
		instance = new VoicemailGreetingManager(context);
	}

	/**
	 * Returns without calling callback when the Context is gone or no account is selected.
	 * Otherwise it queues a reset for the selected account's phone number and reports TRUE on
	 * success, or an ApiErrorResponse carrying the settings error string on failure.
	 */
	public void resetGreeting(final ResultCallback<Boolean> callback)
	{
		final Context context = contextRef.get();
		if (context == null) { return; }

		final Account selectedAccount = SelectedAccountManager.getInstance().getSelectedAccount();
		if(selectedAccount != null)
		{
			ResetGreetingRequest resetGreetingRequest = new ResetGreetingRequest(selectedAccount.getPhoneNumber());
			ResponseListener responseListener = new ResponseListener() {
				// Resolved once, when the listener is built, while the Context is known to be
				// present.
				final String errorMessage = context.getString(R.string.settings_put_error_message);

				@Override
				public void onFailure(HttpResponse response) {
					logger.debug("onFailure apiResetGreeting response: " + response.getBody());
					if(callback != null) { callback.onFailure(ApiErrorResponse.fromResponse(response, errorMessage)); }
				}

				@Override
				public void onSuccess(HttpResponse response) {
					logger.verbose("onSuccess apiResetGreeting response: " + response.getBody());
					if(callback != null)
					{
						callback.onSuccess(Boolean.TRUE);
					}
				}
			};

			TokenHeartbeatQueue.getInstance().execute(
				context,
				resetGreetingRequestTag,
				resetGreetingRequest,
				responseListener);
		}
		else
		{
			logger.warn("Missing account for resetting voicemail greeting");
		}
	}

	/**
	 * If the Context is gone, the first lookup throws and no file is deleted. Files that do not
	 * exist are skipped quietly, because the delete result is ignored.
	 */
	public void deleteGreetingFiles()
	{
		deleteFile(getDownloadedGreetingFile());
		deleteFile(getRecordedGreetingFile());
		deleteFile(getCurrentGreetingFile());
	}

	public File getDownloadedGreetingFile()
	{
		return resolveGreetingFile("downloadGreeting.wav");
	}

	public File getCurrentGreetingFile()
	{
		return resolveGreetingFile("currentGreeting.wav");
	}

	public File getRecordedGreetingFile()
	{
		return resolveGreetingFile("recordedGreeting.wav");
	}

	public boolean isUploading () {
		return uploading;
	}

	public void setUploadCallback(ResultCallback<Void> callback) {
		uploadCallback = callback;
	}

	public void uploadGreeting(final String systemId,
										final String filePath,
										final ResultCallback<Void> callback) {

		// Stored before the Context check, so it replaces any earlier callback even when no
		// request is sent.
		uploadCallback = callback;
		final Context context = contextRef.get();
		if (context == null) { return; }

		uploading = true;
		GreetingUploadRequest gurw = new GreetingUploadRequest(systemId, new File(filePath));
		DownloadCallback onUploadResult = new DownloadCallback() {

			@Override
			public boolean handleStatusCode(int statusCode) {
				return false;
			}

			@Override
			public void onFailure(HttpResponse response) {
				uploading = false;
				String defaultMessage = context.getString(R.string.greeting_upload_failed);

				String requestPayload = gurw.getOutputStream().toString();
				ApiErrorResponse error = ApiErrorResponse.parse(response.getStatusCode(), requestPayload, defaultMessage);
				logger.error("Greeting upload error: " + error.message);
				if (uploadCallback != null) {
					uploadCallback.onFailure(error);
				}
			}

			@Override
			public void onSuccess(HttpResponse response) {
				uploading = false;
				if (uploadCallback != null) {
					uploadCallback.onSuccess(null);
				}
			}
		};

		TokenHeartbeatQueue.getInstance().execute(context, "upload_greeting", gurw, onUploadResult);
	}
}
