/*
 * Hosts the greeting settings screen as the view half of a GreetingPresenter. Button taps and the
 * reset dialog's confirmation are passed to the presenter, and the presenter calls back through
 * the GreetingView methods to show messages, toggle the progress text, open the recording screen
 * or play audio. Playback goes through the AudioPlayer widget, which gets a fresh
 * GreetingDownloader on each playGreeting call. The views these callbacks use are bound in
 * onCreate, so the callbacks depend on onCreate having run first.
 */
package com.landeto.gdm.telephony.ui.settings.greetingsettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.settings.BasePresenterActivity;

import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.GreetingDownloader;
import com.landeto.gdm.telephony.core.SnackbarHelper;
import com.landeto.gdm.telephony.ui.settings.GreetingRecordingActivity;
import com.landeto.gdm.telephony.ui.widget.AudioPlayer;

import app.dialog.ResetGreetingDialog;

import greeting.GreetingPresenter;
import greeting.GreetingView;

public class GreetingActivity extends BasePresenterActivity<GreetingPresenter> implements ResetGreetingDialog.ResetGreetingListener, GreetingView {

    private AudioPlayer audioPlayer;
    private TextView progressText;

    /**
     * Holds the downloader currently loaded into audioPlayer, so it can be cleared before a
     * replacement is created.
     */
    private GreetingDownloader greetingPlayer;

    /**
     * Every snackbar is anchored to the view with id greeting_settings_activity, which is looked
     * up again on each call.
     */
    private void showSnackbar(String text) {
        SnackbarHelper.getSharedInstance().showSnackbar(text, findViewById(R.id.greeting_settings_activity));
    }

    @Override
    public void showResetSuccess() {
        showSnackbar(getString(R.string.greeting_reset_success));
    }

    @Override
    public void showMessage(String message) {
        showSnackbar(message);
    }

    @Override
    public void openRecordingScreen() {
        startActivity(new Intent(this, GreetingRecordingActivity.class));
    }

    @Override
    protected GreetingPresenter createPresenter() {
        return new GreetingPresenter();
    }

    /**
     * ResetGreetingDialog calls this only after the user confirms, so the reset reaches the
     * presenter only on confirmation.
     */
    @Override
    public void onReset() {
        getPresenter().resetGreeting();
    }

    @Override
    public void setProgressVisible(boolean progressVisible) {
        // GONE rather than INVISIBLE, so the hidden text takes no layout space.
        if (progressVisible) {
            progressText.setVisibility(View.VISIBLE);
        } else {
            progressText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_greeting);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.greeting_pref_title));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.uxcore_white));
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);

        TextView resetButton = (TextView) findViewById(R.id.greeting_reset);
        // The reset button only opens the confirmation dialog; the actual reset happens in
        // onReset.
        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ResetGreetingDialog.newInstance().present(getSupportFragmentManager());
            }
        });

        findViewById(R.id.greeting_record).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The presenter decides what recording means here, for example by calling back
                // openRecordingScreen.
                getPresenter().recordGreeting();
            }
        });

        audioPlayer = (AudioPlayer) findViewById(R.id.audio_player);
        progressText = (TextView) findViewById(R.id.greeting_record_progress);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops playback whenever the screen leaves the foreground, so audio does not keep playing
        // behind other screens.
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    @Override
    public void stopAudio() {
        audioPlayer.stop();
    }

    @Override
    public void playGreeting(boolean useExternalUrl) {
        // The old downloader is cleared and the player reset before a new downloader is built, so
        // only one source is loaded at a time; useExternalUrl is passed to the downloader
        // unchanged.
        if (greetingPlayer != null) {
            greetingPlayer.clear();
        }
        audioPlayer.reset();
        greetingPlayer = new GreetingDownloader(this, useExternalUrl);
        audioPlayer.loadMedia(greetingPlayer);
    }

}
