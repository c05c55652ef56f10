/*
 * Records a voicemail greeting to one local file, plays it back and uploads it. The record button
 * toggles between startRecording and stopRecording. While recording, a Timer updates the clock and
 * stops the recording at two minutes, and AudioRecorder reports back through onConversionComplete,
 * which loads the file into the AudioPlayer as a RecordedGreeting and shows the playback and
 * upload views. Uploading sends the file at greetingPath for the selected account; on success it
 * deletes the file and starts a greeting download. onResume chooses which views to show from
 * whether that file exists.
 */
package com.landeto.gdm.telephony.ui.settings;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.api.model.ApiErrorResponse;
import app.settings.BasePresenterActivity;
import callback.ResultCallback;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AbstractDownloadItem;
import com.landeto.gdm.telephony.core.AudioRecorder;
import com.landeto.gdm.telephony.core.GreetingDownloader;
import com.landeto.gdm.telephony.core.MediaPlayerManager;
import com.landeto.gdm.telephony.core.SelectedAccountManager;
import com.landeto.gdm.telephony.core.VoicemailGreetingManager;
import com.landeto.gdm.telephony.ui.BasePresenter;
import com.landeto.gdm.telephony.ui.widget.AudioPlayer;
import com.google.android.material.snackbar.Snackbar;
import log.Logger2;
import log.Logs;
import recording.RecorderSettings;
import telemetry.Telemetry;
import app.contacts2.PhoneUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class GreetingRecordingActivity extends BasePresenterActivity implements AudioRecorder.RecordingListener {

    private static Logger2 log = Logs.getLogger(GreetingRecordingActivity.class);

    private AudioRecorder recorder;
    private Button recordButton;
    private Button uploadButton;
    /**
     * Non-null only while a recording clock runs; stopRecording cancels it and clears it.
     */
    private Timer timer;
    private TextView elapsedTimeView;
    private TextView elapsedTenthsView;
    private AudioPlayer audioPlayer;
    /**
     * Set once in onCreate. The recorder writes to this file, and upload, playback and onResume
     * all read the same file.
     */
    private String greetingPath;
    /**
     * Created lazily in onResume, or anew after each finished recording.
     */
    private RecordedGreeting recordedGreeting;

    /**
     * Request code 1 must match the check in onRequestPermissionsResult.
     */
    private void requestRecordPermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.RECORD_AUDIO},
                1);
    }

    /**
     * Without the permission this only asks for it. Recording starts on a later tap, once
     * permission is granted.
     */
    private void startRecording() {

        if (hasRecordPermission()) {
            // Clears the player, upload button and clock, then shows only the two clock views for
            // the new take.
            hideRecordingViews();
            elapsedTimeView.setVisibility(View.VISIBLE);
            elapsedTenthsView.setVisibility(View.VISIBLE);
            recordButton.setActivated(true);
            recorder.startRecording();

            timer = new Timer();
            final long startTime = System.currentTimeMillis();
            final TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // Example: at 12345 ms, seconds is formatDuration(12) and tenths is (12345 /
                    // 100) % 10 = 3.
                    final int elapsedMillis = (int)(System.currentTimeMillis() - startTime);
                    final String seconds = PhoneUtils.formatDuration(elapsedMillis / 1000);
                    final String tenths = String.valueOf((elapsedMillis / 100) % 10);

                    // TimerTask runs on a background thread, so the limit check and the view
                    // updates are posted to the UI thread.
                    elapsedTimeView.post(new Runnable() {
                        public void run() {
                            // recordings are capped at two minutes
                            if (elapsedMillis > 120000) {
                                // This cancels the timer, but the text from this tick is still set
                                // below.
                                stopRecording();
                                Toast.makeText(GreetingRecordingActivity.this, getText(R.string.greeting_recording_max_reached),
                                        Toast.LENGTH_SHORT).show();
                            }
                            elapsedTimeView.setText(seconds);
                            elapsedTenthsView.setText(tenths);
                        }
                    });
                }
            };
            // A delay of 0 fills the clock at once with 0 and tenths "0" instead of waiting for
            // the first interval.
            timer.scheduleAtFixedRate(task, 0, 250);//how often to update recording clock (250 ms)
        }
        else {
            requestRecordPermission();
        }
    }

    /**
     * Stops the recorder and the clock. The null check lets this run when no clock was started.
     */
    private void stopRecording() {
        recorder.stopRecording();
        recordButton.setActivated(false);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Hides the player, the upload button and both clock views.
     */
    private void hideRecordingViews()
    {
        audioPlayer.setVisibility(View.GONE);
        uploadButton.setVisibility(View.GONE);
        elapsedTimeView.setVisibility(View.GONE);
        elapsedTenthsView.setVisibility(View.GONE);
    }

    private void showPlaybackViews() {
        audioPlayer.setVisibility(View.VISIBLE);
        uploadButton.setVisibility(View.VISIBLE);
        elapsedTimeView.setVisibility(View.GONE);
        elapsedTenthsView.setVisibility(View.GONE);
    }

    private void uploadGreeting() {
        // The selected account is read on each call, so a retry from the snackbar uses whichever
        // account is selected at that moment.
        final String accountId = SelectedAccountManager.getInstance().getSelectedAccount().getAccountId();

        // Progress shows before the request is made, and both callbacks hide it again.
        showUploadProgress();

        VoicemailGreetingManager.getInstance().uploadGreeting(accountId, greetingPath, new ResultCallback<Void>() {

            @Override
            public void onError(ApiErrorResponse error) {
                hideUploadProgress();
                showUploadError(error);
            }

            @Override
            public void onSuccess(Void result) {
                hideUploadProgress();

                Toast.makeText(GreetingRecordingActivity.this, getString(R.string.greeting_upload_success), Toast.LENGTH_SHORT ).show();
                MediaPlayerManager.getInstance().startDownload(new GreetingDownloader(GreetingRecordingActivity.this, true), null);
                Telemetry.getInstance().trackEventWithSubtype("settings", "customGreeting");

                // Removing the local recording means onResume no longer shows playback views for
                // it.
                File recordedGreetingFile = new File(greetingPath);
                if (recordedGreetingFile.exists()) {
                    recordedGreetingFile.delete();
                }

                hideRecordingViews();
            }
        });
    }

    protected boolean hasRecordPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED;
    }

    public void hideUploadProgress() {
        findViewById(R.id.upload_in_progress).setVisibility(View.INVISIBLE);
        uploadButton.setText(R.string.greeting_upload_button);
    }

    public void showUploadError(ApiErrorResponse error) {
        // The retry action calls uploadGreeting again with the same greetingPath.
        Snackbar.make(findViewById(R.id.greeting_settings_activity), error.message, Snackbar.LENGTH_SHORT)
                .setAction(R.string.greeting_upload_retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadGreeting();
                    }
                }).show();
    }

    public void showUploadProgress() {
        findViewById(R.id.upload_in_progress).setVisibility(View.VISIBLE);
        // Clears the label so the progress indicator shows in its place. getWidth still reports
        // the width laid out with the label, so setWidth keeps the button from shrinking.
        uploadButton.setText(null);
        uploadButton.setWidth(uploadButton.getWidth());
    }

    @Override
    public void onError(String message, Exception exception) {
        Toast.makeText(this, getText(R.string.greeting_recording_failed), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_greeting_recording);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.greeting_record_title));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.uxcore_white));
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);

        recordButton = (Button) findViewById(R.id.recording_button);
        uploadButton = (Button) findViewById(R.id.upload_button);
        audioPlayer = (AudioPlayer) findViewById(R.id.audio_player);
        elapsedTimeView = (TextView) findViewById(R.id.recording_elapsedTime);
        elapsedTenthsView = (TextView) findViewById(R.id.recording_elapsedTimeTenths);

        recordButton.setOnClickListener(new RecordClickListener());
        uploadButton.setOnClickListener(new UploadClickListener());

        // The path comes from VoicemailGreetingManager, so the recorder and the manager share the
        // same file.
        greetingPath = VoicemailGreetingManager.getInstance().getRecordedGreetingFile().getAbsolutePath();
        // This activity acts as the recorder's RecordingListener and receives onConversionComplete
        // and onError.
        recorder = new AudioRecorder(new RecorderSettings(), greetingPath, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
        // Clears the manager's upload callback whenever the screen is paused.
        VoicemailGreetingManager.getInstance().setUploadCallback(null);
    }

    @Override
    protected void onDestroy() {
        // A recording still running when the screen goes away is stopped with its clock.
        if (recorder != null && recorder.isRecording()) {
            stopRecording();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only a denial gives feedback. A grant starts nothing until the next tap on the record
        // button.
        if (requestCode == 1) {
            // An empty result array counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                Toast.makeText(
                        this, getText(R.string.no_recording_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A file left from an earlier visit brings back the playback and upload views.
        File recordedGreetingFile = new File(greetingPath);
        if (recordedGreetingFile.exists()) {
            if (recordedGreeting == null)   {
                recordedGreeting = new RecordedGreeting();
            }
            audioPlayer.loadMedia(recordedGreeting);
            showPlaybackViews();
        }
        else {
            hideRecordingViews();
        }
    }

    @Override
    public void onConversionComplete() {
        log.verbose("successfully recorded greeting");
        showPlaybackViews();
        // A fresh item is loaded after each recording, so the player picks up the newly written
        // file.
        recordedGreeting = new RecordedGreeting();
        audioPlayer.loadMedia(recordedGreeting);
    }

    @Override
    protected BasePresenter getPresenter() {
        // This screen has no presenter.
        return null;
    }

    private class RecordClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Stops any playback before a recording starts or stops.
            if (audioPlayer != null) audioPlayer.reset();
            if (recorder.isRecording()) {
                stopRecording();
            }
            else {
                startRecording();
            }
        }
    }

    private class UploadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            uploadGreeting();
        }
    }

    /**
     * Wraps the local recording as a download item, so MediaPlayerManager and AudioPlayer can play
     * it like a downloaded greeting.
     */
    private class RecordedGreeting extends AbstractDownloadItem {
        private String name = "recordedGreeting";

        public RecordedGreeting() {}

        @Override
        public String getPath() {
            return greetingPath;
        }

        @Override
        public String getId() {
            return this.name;
        }

        @Override
        public void start() {
            // Nothing is fetched: start reports the item ready at once, and it points at
            // greetingPath.
            MediaPlayerManager.getInstance().onDownloadReady(this);
        }
    }

}
