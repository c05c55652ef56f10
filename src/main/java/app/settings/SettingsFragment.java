/*
 * Builds the settings screen from a preference XML, sends row taps to follow-up activities, and
 * keeps row summaries in step with stored values. On each resume it starts three server requests:
 * general settings, the device number linked to the selected account, and the account list. Their
 * callbacks write results into AppPreferences and related singletons, and those writes reach the
 * rows either by direct summary updates or through the shared-preference listener registered in
 * onCreatePreferences. The do-not-disturb switch is the one row driven by live server state: it
 * stays disabled until a fetch or toggle succeeds, and the doNotDisturbEnabled field decides
 * whether a user change is sent. Network failures set an offline flag that makes most row taps
 * show an offline view instead of acting.
 */
package app.settings;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;
import androidx.preference.PreferenceFragmentCompat;

import app.account.Account;
import app.account.AlertSchedule;
import app.account.ScheduleConfig;
import app.account.TimelineEvent;
import app.account.ServerConfig;
import app.api.model.ApiErrorResponse;
import app.api.model.PhoneNumberBody;
import app.api.model.SettingsResponse;
import callback.ResultCallback;
import app.contacts2.PhoneUtils;
import app.dialog.LogoutDialog;
import app.json2.GsonHelper;
import app.request.AccountsRequest;
import app.telephony.TokenHeartbeatQueue;
import app.util2.StringUtils;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AppDBHelper;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.BusinessHoursManager;
import com.landeto.gdm.telephony.core.ClientRegistry;
import com.landeto.gdm.telephony.core.DoNotDisturbManager;
import com.landeto.gdm.telephony.core.EmailNotificationSettings;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.GreetingDownloader;
import com.landeto.gdm.telephony.core.MediaPlayerManager;
import com.landeto.gdm.telephony.core.NavigationPath;
import com.landeto.gdm.telephony.core.PhoneNumberApi;
import com.landeto.gdm.telephony.core.SelectedAccountManager;
import com.landeto.gdm.telephony.core.SettingsRepository;
import com.landeto.gdm.telephony.core.SnackbarHelper;
import com.landeto.gdm.telephony.core.VoicemailGreetingManager;
import com.landeto.gdm.telephony.core.FeatureFlags;
import com.landeto.gdm.telephony.entity.AccountApiEntity;
import com.landeto.gdm.telephony.ui.ContentActivity2;
import com.landeto.gdm.telephony.ui.SwitchAccountActivity;
import com.landeto.gdm.telephony.ui.settings.ButtonPreference;
import com.landeto.gdm.telephony.ui.settings.EditPhoneNumberActivity;
import com.landeto.gdm.telephony.ui.settings.GettingStartedActivity;
import com.landeto.gdm.telephony.ui.settings.LongClickablePreference;
import com.landeto.gdm.telephony.ui.settings.SetEmailNotificationsActivity;
import com.landeto.gdm.telephony.ui.settings.managesubscriptionsetting.ManageSubscriptionActivity;
import com.landeto.gdm.telephony.websocket.IncomingMessage;
import log.Logger2;
import log.Logs;
import networking.request.HttpResponse;
import networking.request.ResponseListener;
import notifications.InAppNotifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * Settings screen backed by shared preferences. Summaries are filled from cached values in onCreatePreferences,
 * refreshed from the server on each resume, and kept current through onSharedPreferenceChanged.
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private static Logger2 log = Logs.getLogger(SettingsFragment.class);
    /**
     * Set in onCreatePreferences from the preference screen. It is used both to register and to
     * unregister this fragment as the change listener, so onDestroy relies on it being set.
     */
    SharedPreferences prefs;    

    LongClickablePreference smartLineNumberPref;
    Preference emailNotificationsPref;
    SwitchPreference doNotDisturbPref;
    Preference spamFilterPref;
    Preference blockedNumbersPref;
    Preference devicePhonePref;
    Preference businessHoursPref;
    Preference manageSubscriptionPref;

    /**
     * Last known server value of do-not-disturb. It is null until the first fetch or toggle
     * callback runs, and while it is null the switch's change listener sends nothing to the
     * server. Failure callbacks reset it to FALSE.
     */
    Boolean doNotDisturbEnabled;
    /**
     * Set true by a NETWORK_ERROR from either the settings fetch or the linked-number fetch. Only
     * a successful linked-number response clears it. While it is true, onPreferenceTreeClick
     * blocks every keyed row except about, help and support.
     */
    protected boolean offline = false;

    /**
     * firstRequestCode is shared by the email notification and device number screens, whose OK
     * result may carry a snackbar message. secondRequestCode marks the getting-started screen,
     * whose own result code closes this host activity as well.
     */
    private final int firstRequestCode = 1;
    private final int secondRequestCode = 2;

    /**
     * A single instance handles every fetchSettings call made from onResume.
     */
    private SettingsFragment.FetchSettingsCallback fetchSettingsCallback = new SettingsFragment.FetchSettingsCallback();

    /**
     * Handles the combined settings fetch. On success it stores each part of the response where
     * the summaries read it. On failure it reports the error and turns the do-not-disturb switch
     * off.
     */
    private class FetchSettingsCallback implements ResultCallback<SettingsResponse>
    {
        @Override
        public void onSuccess(SettingsResponse settingsResponse)
        {
            log.verbose("fetched settings: " + settingsResponse.getSummary());

            // Spam filter state is stored and shown only when the feature flag is on. The isAdded
            // check keeps the summary update, which calls getString, from running after the
            // fragment has detached.
            if(FeatureFlags.getInstance().showSpamFilter())
            {
                AppPreferences.getInstance().setSpamFilter(settingsResponse.isSpamFilter());
                if(SettingsFragment.this.isAdded())
                {
                    updateSpamFilterPreference();
                }
            }

            EmailNotificationSettings.getInstance().saveEmailNotificationsEnabled(settingsResponse.getEmailNotificationsEnabled());

            // Only the first address in the response is kept. An empty list stores an empty
            // string, which updateEmailNotificationsSummary shows as off even when notifications
            // are enabled.
            String emailNotificationsAddress = "";

            if(!settingsResponse.getEmailNotificationsAddresses().isEmpty())
            {
                emailNotificationsAddress = settingsResponse.getEmailNotificationsAddresses().get(0);
            }

            EmailNotificationSettings.getInstance().saveEmailNotificationsAddress(emailNotificationsAddress);

            // Copying into a TreeSet sorts the numbers and collapses duplicates. For example,
            // [555, 111, 555] is stored as [111, 555], so the blocked-number summary reads 2.
            TreeSet<String> blockedNumbersList = new TreeSet<>(settingsResponse.getBlockedNumbers());

            AppPreferences.getInstance().setBlockedNumbersList(blockedNumbersList);

            // The field is set before the switch so that the change listener in onResume compares
            // the user's next tap against the server value.
            doNotDisturbEnabled = settingsResponse.isDoNotDisturbEnabled();
            doNotDisturbPref.setChecked(doNotDisturbEnabled);
            doNotDisturbPref.setEnabled(true);

            // Business hours are stored as JSON text. updateBusinessHoursSummary later parses the
            // same string back through BusinessHoursManager.
            String serialized = GsonHelper.toJson(settingsResponse.getBusinessHours());
            AppPreferences.getInstance().setBusinessHours(serialized);
            if(SettingsFragment.this.isAdded())
            {
                updateBusinessHoursSummary();
            }

        }

        @Override
        public void onFailure(ApiErrorResponse apiError)
        {
            // A callback that arrives after the fragment has lost its context returns early,
            // because getString and the snackbar below need a context.
            if(getContext() == null)
            {
                if(log != null)
                {
                    log.error("FetchSettings Failure: no Context found");
                }
                return;
            }

            log.error("Error fetching settings: " + apiError);
            // NETWORK_ERROR is the only code that marks the screen offline and shows the banner.
            // Any other code gets the generic fetch error message and leaves the offline flag as
            // it was.
            if(apiError.code.equals("NETWORK_ERROR"))
            {
                offline = true;
                Activity activity = getActivity();
                if(activity != null)
                {
                    activity.findViewById(
                            R.id.settings_no_network_banner).setVisibility(View.VISIBLE);
                }

                showSnackbar(getString(R.string.settings_network_offline_error_message));
            }
            else
            {
                showSnackbar(getString(R.string.settings_fetch_error_message));
            }
            // On any failure the switch is unchecked and the field set to FALSE, so the two agree
            // and the change listener compares later taps against off.
            doNotDisturbPref.setChecked(false);
            doNotDisturbEnabled = Boolean.FALSE;
        }
    }

    /**
     * Does nothing when the fragment has no view, so callbacks that arrive after the view is gone
     * drop their message.
     */
    private void showSnackbar(String text)
    {
        if(getView() != null)
        {
            SnackbarHelper.getSharedInstance().showSnackbar(text, getView());
        }
    }

    private void fetchSettings()
    {
        SettingsRepository.INSTANCE.fetchAllSettings(getContext(), fetchSettingsCallback);
    }

    /**
     * Asks the server for the device number linked to the selected account's number. A successful
     * response clears the offline state and hides the banner, even when the settings fetch failed
     * with a network error.
     */
    private void fetchLinkedNumberSettings()
    {
        ResponseListener linkedNumberResponseListener = new ResponseListener()
        {
            @Override
            public void onSuccess(HttpResponse httpResponse)
            {
                offline = false;
                Activity activity = getActivity();
                if(activity != null)
                {
                    activity.findViewById(R.id.settings_no_network_banner).setVisibility(View.GONE);
                }
                try
                {
                    log.verbose("fetchLinkedNumberSettings: onSuccess " + httpResponse.getBody());
                    // A body that fails to parse is only logged. A missing or empty phone number
                    // leaves the stored device number unchanged.
                    PhoneNumberBody phoneNumberBody = PhoneUtils.gson.fromJson(httpResponse.getBody(), PhoneNumberBody.class);
                    if(!StringUtils.isNullOrEmpty(phoneNumberBody.phoneNumber))
                    {
                        String rawLinkedNumberDigits = phoneNumberBody.phoneNumber;
                        // Storing the dialable form changes DevicePhoneNumber, and the matching
                        // case in onSharedPreferenceChanged shows it formatted on the
                        // device-number row.
                        String dialableNumber = PhoneUtils.toDialableDigits(rawLinkedNumberDigits);
                        AppPreferences.getInstance().setDevicePhoneNumber(dialableNumber);
                    }

                }
                catch(Exception ex)
                {
                    log.error("fetchLinkedNumberSettings: failed to parse successful response");
                }
            }

            @Override
            public void onFailure(HttpResponse httpResponse)
            {
                log.error("fetchLinkedNumberSettings: onFailure");
                log.error(httpResponse.getStatusCode() + " " + httpResponse.getBody());
                // Unlike the settings failure path, this one checks isAdded before building the
                // error and calling getString.
                if(isAdded())
                {

                    ApiErrorResponse errorResponse = ApiErrorResponse.fromResponse(httpResponse, null);

                    if(errorResponse.code.equals("NETWORK_ERROR"))
                    {
                        offline = true;

                        Activity activity = getActivity();
                        if(activity != null)
                        {
                            activity.findViewById(
                                    R.id.settings_no_network_banner).setVisibility(View.VISIBLE);
                        }

                        showSnackbar(getString(R.string.settings_network_offline_error_message));
                    }
                    else
                    {
                        showSnackbar(getString(R.string.settings_fetch_error_message));
                    }
                }
            }
        };

        String phoneNumber = SelectedAccountManager.getInstance().getSelectedPhoneNumber();

        PhoneNumberApi phoneNumberApi = PhoneNumberApi.getInstance();
        phoneNumberApi.requestLinkedNumber(phoneNumber, linkedNumberResponseListener);
    }

    /**
     * Returns true as soon as any day's schedule is not an enabled full day from 00:00:00 to
     * 23:59:59. For example, Monday ending at 17:00:00 makes the hours custom, while seven enabled
     * full days return false.
     */
    private boolean isCustomBusinessHours(ScheduleConfig businessHours)
    {
        ServerConfig schedule = businessHours.getSchedules();
        ArrayList<AlertSchedule> scheduleList = new ArrayList<>(Arrays.asList(schedule.getMonday(),
                                                                              schedule.getTuesday(),
                                                                              schedule.getWednesday(),
                                                                              schedule.getThursday(),
                                                                              schedule.getFriday(),
                                                                              schedule.getSaturday(),
                                                                              schedule.getSunday()));

        for(AlertSchedule alertSchedule : scheduleList)
        {
            if(!(alertSchedule.getStartTime().equals("00:00:00") &&
                 alertSchedule.isEnabled() &&
                 alertSchedule.getEndTime().equals("23:59:59") &&
                 alertSchedule.isEnabled()))
            {
                return true;
            }
        }
        return false;

    }

    /**
     * Shows the stored address only when notifications are enabled and the address is non-empty.
     * Otherwise the summary reads off, which includes the case of an enabled flag with no address.
     */
    private void updateEmailNotificationsSummary()
    {
        if(EmailNotificationSettings.getInstance().isEmailNotificationsEnabled() &&
           EmailNotificationSettings.getInstance().getEmailNotificationsAddress().length() > 0)
        {
            setPreferenceSummary(emailNotificationsPref,
                                 EmailNotificationSettings.getInstance().getEmailNotificationsAddress());
        }
        else
        {
            setPreferenceSummary(emailNotificationsPref, getString(R.string.settings_off));
        }
    }

    private void setPreferenceSummary(Preference preference, String summary)
    {
        preference.setSummary(summary);
    }

    /**
     * Visibility and enablement follow the feature flag on every call, so a flag that turns off
     * hides a row that an earlier call had shown.
     */
    private void updateSpamFilterPreference()
    {
        if(FeatureFlags.getInstance().showSpamFilter())
        {
            spamFilterPref.setVisible(true);
            spamFilterPref.setEnabled(true);
            String val = AppPreferences.getInstance().isSpamFilter() ? getString(R.string.on) : getString(R.string.off);
            spamFilterPref.setSummary(val);
        }
        else
        {
            spamFilterPref.setVisible(false);
            spamFilterPref.setEnabled(false);
        }
    }

    /**
     * Called after loadAccounts finishes, whether the account request succeeded or failed. The row
     * decision therefore uses whatever account is currently selected.
     */
    protected void updateSubscriptionPreference()
    {
        SelectedAccountManager manager = SelectedAccountManager.getInstance();
        Account account = manager.getSelectedAccount();

        // Only non-cancelled in-app-purchase accounts get the trial summary. For other accounts
        // the preference stays as set up in onCreatePreferences.
        if(isTrialAccount(account))
        {
            // The row was removed from the screen in onCreatePreferences, and within this fragment
            // this is the only place that adds it back.
            getPreferenceScreen().addPreference(manageSubscriptionPref);
            updateTrialSummary();
        }
    }

    /**
     * Reached by a long press on the account number row, which passes the displayed formatted
     * summary. The clip label is the preference key string, and the confirmation toast shows only
     * when the clipboard service is available.
     */
    public void copyToClipboard(String textToCopy)
    {
        String clipboardLabel = getResources().getString(R.string.smartline_number_pref_key);
        Context context = getActivity();
        ClipboardManager cb = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(clipboardLabel, textToCopy);
        if(cb != null)
        {
            cb.setPrimaryClip(clip);
            Toast.makeText(context.getApplicationContext(), context.getString(R.string.copied_to_clipboard), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the account list through TokenHeartbeatQueue under the SETTINGS_ACCOUNTS tag and
     * hands the parsed entities to SelectedAccountManager. Once the accounts are refreshed, or if
     * the request fails, it re-evaluates the subscription row.
     */
    public void loadAccounts()
    {
        TokenHeartbeatQueue.getInstance().execute(getActivity(), "SETTINGS_ACCOUNTS", new AccountsRequest(), new ResponseListener()
        {
            @Override
            public void onSuccess(HttpResponse httpResponse)
            {
                AccountApiEntity[] response = PhoneUtils.gson.fromJson(httpResponse.getBody(), AccountApiEntity[].class);

                SelectedAccountManager.getInstance().refreshAccounts(Arrays.asList(response), new SelectedAccountManager.AccountsCallback()
                {
                    @Override
                    public void onAccountsLoaded(List<Account> accounts)
                    {
                        updateSubscriptionPreference();
                    }
                }, null);
            }


            @Override
            public void onFailure(HttpResponse httpResponse)
            {
                updateSubscriptionPreference();
            }
        });
    }

    /**
     * Leaves the summary untouched while the stored hours are an empty string. This method runs
     * both from onResume and after a fetch stores new hours.
     */
    public void updateBusinessHoursSummary()
    {
        String businessHours = AppPreferences.getInstance().getBusinessHours();
        if(!businessHours.equals(""))
        {
            ScheduleConfig businessHoursConfig = BusinessHoursManager.getInstance().parseBusinessHours(AppPreferences.getInstance().getBusinessHours());
            if(isCustomBusinessHours(businessHoursConfig))
            {
                businessHoursPref.setSummary(getString(R.string.business_hours_pref_customized));
            }
            else
            {
                businessHoursPref.setSummary(getString(R.string.business_hours_pref_default));
            }
        }
    }

    /**
     * Sets the subscription row's summary for an in-app-purchase account that has a known trial
     * expiry date. For any other account the summary is left unchanged.
     */
    public void updateTrialSummary()
    {
        SelectedAccountManager manager = SelectedAccountManager.getInstance();
        Account account = manager.getSelectedAccount();
        if(account.isInAppPurchase && null != account.getSubscriptionFreeTrialExpireDate())
        {
            long difference = account.getSubscriptionFreeTrialExpireDate().getTime() - new Date().getTime();
            // Whole days left, plus one so that a partial day counts. For example, 2.5 days left
            // gives toDays 2 plus 1 = 3, shown as "in 3 days"; 10 hours left gives 0 plus 1 = 1,
            // shown as "today". An expiry at or before now returns without a summary.
            long days = TimeUnit.MILLISECONDS.toDays(difference) + 1;
            String daysLabel;
            if(difference <= 0)
            {
                return;
            }
            if(days > 1)
            {
                daysLabel = "in " + days + " days";
            }
            else
            {
                daysLabel = "today";
            }
            String pref = "Free trial ends " + daysLabel;
            setPreferenceSummary(manageSubscriptionPref, pref);
        }

    }

    /**
     * A null account counts as not a trial. A trial account needs no expiry date here;
     * updateTrialSummary skips accounts without one.
     */
    public boolean isTrialAccount(Account account)
    {
        return account != null &&
                !account.isCancelled &&
                account.isInAppPurchase;
    }

    /**
     * Returning true consumes the tap. Rows that fall through go to the superclass for default
     * handling, which is how the about, help, support and business hours rows open after their
     * analytics calls.
     */
    @Override
    public boolean onPreferenceTreeClick(Preference preference)
    {
        String key = preference.getKey();
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();

        if(key != null)
        {
            // While offline, every keyed row except about, help and support shows the offline view
            // and is consumed. Those three still get their analytics and default handling.
            if(offline)
            {
                if(!(key.equals(getString(R.string.about_pref_key)) ||
                     key.equals(getString(R.string.godaddy_help_pref_key)) ||
                     key.equals(getString(R.string.call_gd_support_pref_key))))
                {
                    getActivity().findViewById(R.id.settings_offline).setVisibility(View.VISIBLE);
                    return true;
                }
            }
            if(key.equals(getString(R.string.smartline_number_pref_key)))
            {
                // With only one provisioned account, the tap falls through to the default handling
                // instead of opening the account switcher.
                if(AppDBHelper.getInstance().getProvisionedAccounts().size() > 1)
                {
                    tracker.startTiming(NavigationPath.Settings_SwitchAccount);
                    startActivity(new Intent(getActivity(), SwitchAccountActivity.class));
                    return true;
                }
            }
            else if(key.equals(getString(R.string.email_notifications_pref_key)))
            {
                tracker.startTiming(NavigationPath.Settings_EmailNotifications);
                startActivityForResult(new Intent(getActivity(), SetEmailNotificationsActivity.class), firstRequestCode);
                return true;
            }
            else if(key.equals(getString(R.string.business_hours_pref_key)))
            {
                AnalyticsTracker.getInstance().trackImpression("BusinessHoursClicked", "settings");
            }
            else if(key.equals(getString(R.string.device_number_pref_key)))
            {
                startActivityForResult(new Intent(getActivity(), EditPhoneNumberActivity.class), firstRequestCode);
            }
            else if(key.equals(getString(R.string.getting_started_pref_key)))
            {
                AnalyticsTracker.getInstance().trackAction("settings", "gettingStarted");
                startActivityForResult(new Intent(getActivity(), GettingStartedActivity.class), secondRequestCode);
            }
            else if(key.equals(getString(R.string.greeting_pref_key)) &&
                    !VoicemailGreetingManager.getInstance().getCurrentGreetingFile().exists())
            {
                Toast.makeText(getActivity(), R.string.greeting_download_failed, Toast.LENGTH_SHORT).show();
                return true;
            }
            else if(key.equals(getString(R.string.manage_subscription_pref_key)))
            {
                AnalyticsTracker.getInstance().trackAction("settings", "manageSubscription");
                startActivity(new Intent(getActivity(), ManageSubscriptionActivity.class));
            }
            else if(key.equals(getString(R.string.about_pref_key)))
            {
                AnalyticsTracker.getInstance().trackAction("settings", "aboutSmartLine");
            }
            else if(key.equals(getString(R.string.godaddy_help_pref_key)))
            {
                AnalyticsTracker.getInstance().trackAction("settings", "smartLineHelp");
            }
            else if(key.equals(getString(R.string.call_gd_support_pref_key)))
            {
                AnalyticsTracker.getInstance().trackAction("settings", "callSmartLineSupport");
            }
        }

        return super.onPreferenceTreeClick(preference);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Removes the list padding and hides the dividers once the list view exists.
        getListView().setPadding(0, 0, 0, 0);
        setDivider(new ColorDrawable(Color.TRANSPARENT));
        setDividerHeight(0);
    }

    /**
     * An OK result from a first-code screen shows its optional snackbarMessage extra. The
     * getting-started screen's own result code is passed on to the host activity, which then
     * finishes, so that result travels one level further up.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        if(requestCode == firstRequestCode && resultCode == Activity.RESULT_OK)
        {
            String message = intent.getStringExtra("snackbarMessage");
            if(message != null)
            {
                showSnackbar(message);
            }
        }
        else if(requestCode == secondRequestCode && resultCode == GettingStartedActivity.requestCode)
        {
            Activity activity = getActivity();
            activity.setResult(GettingStartedActivity.requestCode);
            activity.finish();
        }
    }

    @Override
    public void onDestroy()
    {
        // Matches the registration at the end of onCreatePreferences.
        prefs.unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
    }

    /**
     * Receives the server's answer to a do-not-disturb toggle sent by onResume's change listener.
     * Success adopts the returned value, which may differ from what the user chose. Failure turns
     * the switch off and shows a toast for non-network errors only.
     */
    private ResultCallback<Boolean> toggleCallback = new ResultCallback<Boolean>()
    {
        @Override
        public void onSuccess(Boolean settingsResponse)
        {
            doNotDisturbEnabled = settingsResponse;
            doNotDisturbPref.setChecked(doNotDisturbEnabled);
            doNotDisturbPref.setEnabled(true);
        }

        @Override
        public void onFailure(ApiErrorResponse apiError)
        {
            doNotDisturbPref.setChecked(false);
            doNotDisturbEnabled = Boolean.FALSE;

            Context context = getActivity();
            if(context != null && isAdded() && !"NETWORK_ERROR".equals(apiError.code))
            {
                Toast.makeText(context.getApplicationContext(),
                               getString(R.string.defaultErrorMessage),
                               Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Delivered while this fragment is registered with ClientRegistry's network, between onStart
     * and onStop. Incoming messages, voicemails and missed calls raise an in-app notification only
     * while this fragment is the host activity's current fragment.
     */
    public void onEventMainThread(IncomingMessage event)
    {
        TimelineEvent timelineEvent = event.getTimelineEvent();

        if(null != timelineEvent)
        {
            switch(timelineEvent.getType())
            {
                case IncomingSms:
                case IncomingMms:
                case Voicemail:
                case IncomingCallMissed:
                    if(getActivity() instanceof ContentActivity2 &&
                       ((ContentActivity2) getActivity()).isCurrentFragment(this))
                    {
                        InAppNotifier.getInstance().show(getActivity(), timelineEvent);
                    }
                    break;
                case Unknown:
                    log.warn("Unknown update event type: " + timelineEvent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The greeting download restarts on every resume. The greeting entry in onPreferenceTreeClick refuses taps
        // until the file exists.
        MediaPlayerManager.getInstance().startDownload(new GreetingDownloader(getActivity(), true), null);

        // The listener is set again on each resume. It sends a change only when the field is known
        // and differs from the new value, and it updates the field at once so that a repeated
        // identical change is not sent again before the callback. Returning true shows the new
        // state immediately; toggleCallback corrects it later.
        doNotDisturbPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                Boolean value = (Boolean) newValue;

                if(doNotDisturbEnabled != null && !doNotDisturbEnabled.equals(newValue))
                {
                    DoNotDisturbManager.getInstance().setDoNotDisturb(value, toggleCallback);
                    doNotDisturbEnabled = value;
                }
                return true;
            }
        });

        // The requests below run independently. updateBusinessHoursSummary uses the cached hours
        // right away, and the fetch callback updates them again when its response arrives.
        fetchSettings();

        // has a snack bar error message if network fails
        fetchLinkedNumberSettings();

        // update summary text
        updateBusinessHoursSummary();
        loadAccounts();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Cases must match the storage keys used by AppPreferences. Any other key is ignored.
        // (Android 11+ passes a null key when the preferences are cleared, as at sign-out.)
        if (key == null) return;
        switch(key)
        {
            case "AccPhone":
                String accPhone = AppPreferences.getInstance().getAccPhone();
                // Stored numbers are formatted for display, and the long-press copy takes this
                // formatted text rather than the raw stored value.
                setPreferenceSummary(smartLineNumberPref, PhoneUtils.formatUsNumber(accPhone));
                break;
            case "EmailNotificationsEnabled":
                updateEmailNotificationsSummary();
                break;
            case "EmailNotificationsAddress":
                updateEmailNotificationsSummary();
                break;
            case "DevicePhoneNumber":
                String devicePhone = AppPreferences.getInstance().getDevicePhoneNumber();
                setPreferenceSummary(devicePhonePref, PhoneUtils.formatUsNumber(devicePhone));
                break;
            case "BlockedNumbersList":
                Set<String> blockedNumbersList = AppPreferences.getInstance().getBlockedNumbersList();
                // The summary is the count of stored numbers; for example, three blocked numbers
                // show 3.
                setPreferenceSummary(blockedNumbersPref, String.valueOf(blockedNumbersList.size()));
                break;
            default:
                break;
        }
    }

    /**
     * Registration for onEventMainThread is bounded by onStart and onStop, so events that arrive
     * while the fragment is stopped are not delivered to it.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        ClientRegistry.getNetwork().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        ClientRegistry.getNetwork().unregister(this);
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String s)
    {
        // The store name must be set before inflating, so that the screen's shared preferences,
        // and with them the listener registered below, use the gdprefs file.
        getPreferenceManager().setSharedPreferencesName("gdprefs");
        addPreferencesFromResource(R.xml.settings_prefs);

        prefs = getPreferenceScreen().getSharedPreferences();

        smartLineNumberPref = (LongClickablePreference) findPreference(getString(R.string.smartline_number_pref_key));
        devicePhonePref = findPreference(getString(R.string.device_number_pref_key));
        businessHoursPref = findPreference(getString(R.string.business_hours_pref_key));
        doNotDisturbPref = (SwitchPreference) findPreference(getString(R.string.do_not_disturb_pref_key));
        spamFilterPref = findPreference(getString(R.string.spam_filter_pref_key));
        emailNotificationsPref = findPreference(getString(R.string.email_notifications_pref_key));
        blockedNumbersPref = findPreference(getString(R.string.blocked_numbers_pref_key));
        manageSubscriptionPref = findPreference(getString(R.string.manage_subscription_pref_key));
        // The subscription row starts out removed, and the field keeps its reference so that
        // updateSubscriptionPreference can add it back for trial accounts.
        getPreferenceScreen().removePreference(manageSubscriptionPref);

        ButtonPreference signOutPref = (ButtonPreference) findPreference(getString(R.string.sign_out_pref_key));
        signOutPref.setButtonId(R.id.sign_out_button);
        signOutPref.setOnButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //on click, we show the logout dialog
                log.verbose("menu->logout");
                LogoutDialog.newInstance("settings").show(getFragmentManager());
            }
        });

        // add a long click listener to the smartline number field
        smartLineNumberPref.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                // Copies the summary, which holds the formatted number, not the raw stored value.
                copyToClipboard(smartLineNumberPref.getSummary().toString());
                return true;
            }
        });

        String accPhone = AppPreferences.getInstance().getAccPhone();
        String devicePhone = AppPreferences.getInstance().getDevicePhoneNumber();
        Set<String> blockedNumbersList = AppPreferences.getInstance().getBlockedNumbersList();

        setPreferenceSummary(smartLineNumberPref, PhoneUtils.formatUsNumber(accPhone));
        setPreferenceSummary(devicePhonePref, PhoneUtils.formatUsNumber(devicePhone));
        updateEmailNotificationsSummary();

        setPreferenceSummary(blockedNumbersPref, String.valueOf(blockedNumbersList.size()));
        updateBusinessHoursSummary();

        // Registering only after the initial summaries are set means the listener handles later
        // writes only.
        prefs.registerOnSharedPreferenceChangeListener(this);

        updateSpamFilterPreference();

        // setEnabled(true) is applied to this switch only in the fetch and toggle success callbacks. A
        // failed fetch leaves this call in effect.
        doNotDisturbPref.setEnabled(false);
    }
}
