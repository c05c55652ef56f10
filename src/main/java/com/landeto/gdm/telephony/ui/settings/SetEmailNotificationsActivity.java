/*
 * Screen that turns email notifications on or off and edits the address they go to, both through
 * EmailNotificationSettings. The switch sends each change with toggleCallback and stays
 * unclickable until a result arrives; on error the callback sets ignoreToggle and flips the switch
 * back, so the reverting change is not sent as a new request. The address is saved on back, on the
 * up arrow and on the keyboard's Done action, all through saveEmail, whose request reports to
 * saveCallback; the screen finishes only through finishWithMessage. Between onStart and onStop the
 * activity is registered with ClientRegistry's network object, and onEventMainThread shows in-app
 * notifications for some incoming timeline events.
 */
package com.landeto.gdm.telephony.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import log.Logger2;
import log.LoggerFactory;
import com.landeto.gdm.smartline.R;
import callback.ResultCallback;
import com.landeto.gdm.telephony.core.EmailNotificationSettings;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.NavigationPath;
import com.landeto.gdm.telephony.core.ContactEventType;
import com.landeto.gdm.telephony.core.UpdateNotifier;
import com.landeto.gdm.telephony.core.ClientRegistry;
import app.account.TimelineEvent;
import com.landeto.gdm.telephony.websocket.IncomingMessage;
import app.api.model.ApiErrorResponse;
import notifications.InAppNotifier;
import com.landeto.gdm.telephony.ui.widget.EditableTextLayout;
import com.google.android.material.snackbar.Snackbar;

public class SetEmailNotificationsActivity extends AppCompatActivity {

    private static Logger2 logger = LoggerFactory.getLogger(SetEmailNotificationsActivity.class);

    /**
     * Used as the screen key for the impression and for every action sent to AnalyticsTracker.
     */
    private final String notificationKey = "emailnotifications";
    /**
     * This value is compared with ApiErrorResponse.extendedStatus in saveCallback. A match means the server
     * rejected the address.
     */
    private final int emailRequestCode = 1001;

    public Switch enabledSwitch;
    public FrameLayout editEmailContainer;
    public EditableTextLayout emailEditLayout;

    private AnalyticsTracker tracker = AnalyticsTracker.getInstance();

    /**
     * Set true only by toggleCallback.onError just before it flips the switch back, and cleared by
     * the next onCheckedChanged, so exactly one change is skipped.
     */
    private boolean ignoreToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_email_notifications);

        setupToolbar();

        bindViews();

        AnalyticsTracker.getInstance().trackImpression(notificationKey);

        // The switch is given its starting state before the listener is attached, so this
        // setChecked sends no request.
        boolean isChecked = EmailNotificationSettings.getInstance().isEmailNotificationsEnabled();
        enabledSwitch.setChecked(isChecked);
        enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Taps stay blocked until toggleCallback.onSuccess re-enables them, or until the
                // reverting change after an error reaches the ignoreToggle branch below.
                compoundButton.setClickable(false);

                // Ignore the toggle if error occurred
                if (ignoreToggle) {
                    ignoreToggle = false;

                    // Enable toggling again
                    compoundButton.setClickable(true);

                    return;
                }

                String actionItem = isChecked ? "turnemailnotificationson" : "turnemailnotificationsoff";
                AnalyticsTracker.getInstance().trackAction(notificationKey, actionItem);

                // The address container is shown or hidden only when the server result arrives, in
                // toggleCallback.
                EmailNotificationSettings.getInstance().putEmailNotificationsEnabled(isChecked, toggleCallback);
            }
        });
        // The address field is shown only while notifications are enabled.
        setEmailContainerVisible(isChecked);

        loadSavedEmail();
        emailEditLayout.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the Done action saves; returning false leaves the rest of the key handling
                // to the text view.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    saveEmail(textView.getText().toString());
                }

                return false;
            }
        });

        tracker.endTiming(NavigationPath.Settings_EmailNotifications);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with unregister in onStop, so onEventMainThread is only called while the activity
        // is started.
        ClientRegistry.getNetwork().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        ClientRegistry.getNetwork().unregister(this);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.email_notifications_pref_title));
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.uxcore_white));
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void bindViews() {
        enabledSwitch = (Switch) findViewById(R.id.setEmailNotifications_enabledSwitch);
        editEmailContainer = (FrameLayout) findViewById(R.id.setEmailNotifications_editEmailContainer);
        emailEditLayout = (EditableTextLayout) findViewById(R.id.setEmailNotifications_editableTextLayout);

        emailEditLayout.configure(getString(R.string.email_notifications_address_title),
                null, null, null, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, EditorInfo.IME_ACTION_DONE);
    }

    public void loadSavedEmail() {
        String address = EmailNotificationSettings.getInstance().getEmailNotificationsAddress();
        // An empty stored address leaves the field empty with its normal hint behaviour.
        if (!address.isEmpty()) {
            emailEditLayout.setHintAnimationEnabled(false);
            emailEditLayout.setText(address);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; an invalid address keeps
        // the user here with the error shown.
        saveEmail(emailEditLayout.getText());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            saveEmail(emailEditLayout.getText());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void saveEmail(final String email) {
        boolean isEnabled = EmailNotificationSettings.getInstance().isEmailNotificationsEnabled();

        if (!isEnabled) {
            finishWithMessage(null);

            return;
        }

        // Worked out before the empty check, but only used for non-empty input.
        boolean emailChanged = !email.equals(EmailNotificationSettings.getInstance().getEmailNotificationsAddress());

        // Clear the saved address if the field is empty
        if (email.isEmpty()) {
            AnalyticsTracker.getInstance().trackAction(notificationKey, "clearEmailNotificationAddress");
            EmailNotificationSettings.getInstance().putEmailNotificationsAddress(email, saveCallback);

            return;
        }

        if (!emailChanged) {
            // No need to save, the email is unchanged
            finishWithMessage(null);

            return;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            // The new email is not valid
            showInvalidEmailError();

            return;
        }

        // Data has changed and the new email appears to be valid
        UpdateNotifier.getInstance().notifyUpdate(this, ContactEventType.UPDATED_VOICEMAIL_NOTIFICATIONS_EMAIL);
        AnalyticsTracker.getInstance().trackAction(notificationKey, "changeEmailNotificationAddress");
        // The result goes to saveCallback, which either finishes the screen or shows the
        // invalid-address error.
        EmailNotificationSettings.getInstance().putEmailNotificationsAddress(email, saveCallback);
    }

    /**
     * The result is always RESULT_OK; the "snackbarMessage" extra is null for normal exits and
     * holds the server's message after a failed save.
     */
    private void finishWithMessage(String message) {
        Intent intent = new Intent();
        intent.putExtra("snackbarMessage", message);

        setResult(RESULT_OK, intent);
        finish();
    }

    private void setEmailContainerVisible(boolean isVisible) {
        editEmailContainer.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void showInvalidEmailError() {
        emailEditLayout.setError(getString(R.string.email_notifications_address_invalid_error));
    }

    /**
     * Switch results come in here; a success passes the new enabled state, which decides whether
     * the address container is visible.
     */
    private ResultCallback<Boolean> toggleCallback = new ResultCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean success) {
            setEmailContainerVisible(success);

            // Enable toggling again
            enabledSwitch.setClickable(true);
        }

        @Override
        public void onError(ApiErrorResponse err) {
            // Ignore the next toggle state change as we are about to toggle
            // back the state since an error occurred
            ignoreToggle = true;

            // Toggle back state of switch
            enabledSwitch.toggle();

            // A duration of -1 is Snackbar.LENGTH_SHORT.
            Snackbar.make(findViewById(R.id.set_email_notifications_activity), getString(R.string.defaultErrorMessage), -1).show();
        }
    };

    /**
     * Save results come in here; any success closes the screen with no message.
     */
    private ResultCallback<Boolean> saveCallback = new ResultCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean success) {
            // The request was successful
            finishWithMessage(null);
        }

        @Override
        public void onError(ApiErrorResponse err) {
            // Error code 1001 is shown as an invalid address; any other error
            // closes the screen with the server's message.
            if (err.extendedStatus != emailRequestCode) {
                finishWithMessage(err.message);
            } else {
                showInvalidEmailError();
            }
        }
    };

    /**
     * Called on the main thread for each IncomingMessage while the activity is registered.
     * Messages without a timeline event are ignored, the four listed event types raise an in-app
     * notification, Unknown is logged, and any other type is ignored.
     */
    public void onEventMainThread(IncomingMessage message) {
        TimelineEvent updateEvent = message.getTimelineEvent();
        if (updateEvent == null) {
            return;
        }

        switch (updateEvent.getType()) {
            case IncomingSms:
            case IncomingMms:
            case Voicemail:
            case IncomingCallMissed: {
                InAppNotifier.getInstance().show(this, updateEvent);
            }
            break;
            case Unknown: {
                logger.warn("Unknown update event type: " + updateEvent);
            }
            break;
        }
    }
}
