/*
 * Provides the current voicemail greeting to MediaPlayerManager, either by reusing the file
 * already on disk or by downloading a fresh copy. start decides which. With forceDownload, or when
 * no current file exists, it streams the greeting into a separate download file through
 * TokenHeartbeatQueue; otherwise it reports ready at once. The inner callback moves a finished
 * download over the current file and then reports ready, and clear cancels a download still in
 * flight. The downloaded and downloadRequest fields carry state between start, the callback and
 * clear.
 */
package com.landeto.gdm.telephony.core;

import android.content.Context;
import android.widget.Toast;

import com.landeto.gdm.smartline.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import app.account.Account;
import app.api.model.ApiErrorResponse;
import networking.ApiClient;
import networking.download.DownloadCallback;
import log.Logger2;
import log.Logs;
import networking.request.HttpResponse;
import app.telephony.TokenHeartbeatQueue;
import app.request.GreetingDownloadRequest;

/**
 * Handles asynchronous loading of the greeting file
 */

public class GreetingDownloader extends AbstractDownloadItem {
    private static final Logger2 logger = Logs.getLogger(GreetingDownloader.class);
    /**
     * getId returns this value, and the same string is the tag under which the download is queued
     * and cancelled.
     */
    private String greetingKey;
    private Context context;
    private GreetingDownloadRequest downloadRequest;
    private boolean forceDownload;
    private boolean downloaded;

    public GreetingDownloader(Context context, boolean forceDownload) {
        this.context = context;
        this.greetingKey = "current_greeting";
        this.forceDownload = forceDownload;
    }

    @Override
    public void start() {
        try {
            // if greeting already exists, signal MediaPlayerManager that file is ready to go
            if (forceDownload || getPath() == null) {
                logger.verbose("Downloading greeting");
                File currentGreetingFile = VoicemailGreetingManager.getInstance().getDownloadedGreetingFile();
                Account account = SelectedAccountManager.getInstance().getSelectedAccount();
                // Without a selected account nothing is requested, and MediaPlayerManager is never
                // told the greeting is ready.
                if (account != null) {
                    // The stream opens the download file, not the current one. If it can't be
                    // opened, the FileNotFoundException ends start with only a log entry.
                    downloadRequest =
                            new GreetingDownloadRequest(account.getPhoneNumber(), new FileOutputStream(currentGreetingFile));
                    TokenHeartbeatQueue.getInstance().execute(context, "current_greeting", downloadRequest, new GreetingDownloadCallback());
                } else {
                    logger.warn("Missing account for downloading greeting");
                }
            } else {
                logger.verbose("Using existing greeting");
                MediaPlayerManager.getInstance().onDownloadReady(this);
            }
        } catch (FileNotFoundException e) {
            logger.error("Failed to create file for current greeting", e);
        }
    }

    @Override
    public String getPath() {
        File currentGreetingFile = VoicemailGreetingManager.getInstance().getCurrentGreetingFile();
        // Returns null when no current greeting file exists, which start treats as a reason to
        // download.
        return currentGreetingFile.exists() ? currentGreetingFile.getAbsolutePath() : null;
    }

    @Override
    public String getId() {
        return greetingKey;
    }

    public void clear() {
        // Cancels only a request that was started and has not yet succeeded; after onSuccess,
        // downloadRequest is already null and clear does nothing.
        if (downloadRequest != null && !downloaded) {
            ApiClient.getInstance().cancel("current_greeting");
            downloadRequest = null;
        }
    }

    private class GreetingDownloadCallback implements DownloadCallback {
        @Override
        public boolean onProgress(int percent) {
            return false;
        }

        @Override
        public void onSuccess(HttpResponse response) {
            downloaded = true;
            downloadRequest = null;
            // download writes to a separate file, which then replaces the current greeting file so the
            // user can keep playing the existing greeting without interruption
            File greetingDownloadFile = VoicemailGreetingManager.getInstance().getDownloadedGreetingFile();
            File currentGreetingFile = VoicemailGreetingManager.getInstance().getCurrentGreetingFile();
            if (greetingDownloadFile.exists()) {
                greetingDownloadFile.renameTo(currentGreetingFile);
            }
            // Readiness is reported even when no download file was found, so getPath then reflects
            // whichever current file already existed.
            MediaPlayerManager.getInstance().onDownloadReady(GreetingDownloader.this);
        }


        @Override
        public void onFailure(HttpResponse response) {
            logger.error("Greeting download failed");
            final String apiCode = ApiErrorResponse.fromResponse(response, null).code;
            // A network error shows no toast and any other failure shows one; in neither case is
            // MediaPlayerManager notified.
            if (!"NETWORK_ERROR".equals(apiCode)) {
                Toast.makeText(context, R.string.greeting_download_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
