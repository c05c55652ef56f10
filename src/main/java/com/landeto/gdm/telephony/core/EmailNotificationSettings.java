/*
 * Keeps the account's email notification settings in step between the server and the "gdprefs"
 * shared preferences. The two put methods send a request for the selected account's number through
 * TokenHeartbeatQueue. Only on success do they write the new value locally, before calling back.
 * The getters and savers use the same two preference keys. The Context is held weakly and set by
 * init, and each method does nothing, or returns a default, once that Context is gone.
 */
package com.landeto.gdm.telephony.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.landeto.gdm.smartline.R;

import app.account.Account;
import app.api.model.ApiErrorResponse;
import callback.ResultCallback;
import app.telephony.TokenHeartbeatQueue;
import log.Logger2;
import log.LoggerFactory;
import networking.request.HttpResponse;
import networking.request.ResponseListener;
import telephony.request.SetEmailEnabledRequest;
import telephony.request.SetMailAddressesRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class EmailNotificationSettings {
    /**
     * Static, and replaced each time an instance is constructed.
     */
    private static WeakReference<Context> contextRef;
    private static Logger2 logger = LoggerFactory.getLogger(EmailNotificationSettings.class);
    private static final Object getEmailNotifsEnabledTag = "req_get_email_notifs_enabled";
    private static final Object getEmailNotifsListTag = "req_get_email_notifs_list";
    /**
     * Tags under which the enabled-flag and address-list requests are queued.
     */
    private static final Object putEmailNotifsEnabledTag = "req_put_email_notifs_enabled";
    private static final Object putEmailNotifsListTag = "req_put_email_notifs_list";

    private static EmailNotificationSettings instance = null;

    protected EmailNotificationSettings(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public static EmailNotificationSettings getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new EmailNotificationSettings(context);
    }

    public void putEmailNotificationsEnabled(final boolean enabled, final ResultCallback<Boolean> callback) {
        // If the Context has been collected, nothing is sent and the callback is never called.
        final Context context = contextRef.get();
        if (context != null) {
            Account account = SelectedAccountManager.getInstance().getSelectedAccount();
            if (account != null) {
                SetEmailEnabledRequest requestData = new SetEmailEnabledRequest(account.getPhoneNumber(), enabled);
                ResponseListener responseListener = new ResponseListener() {
                    // Resolved when the listener is built, while the Context is live.
                    final String errorMessage = context.getString(R.string.settings_put_error_message);

                    @Override
                    public void onFailure(HttpResponse response) {
                        logger.debug("onFailure apiPutEmailNotificationsEnabled response: " + response.getBody());
                        if (callback != null) {
                            callback.onFailure(ApiErrorResponse.fromResponse(response, errorMessage));
                        }
                    }
                    @Override
                    public void onSuccess(HttpResponse response){
                        logger.verbose("onSuccess apiPutEmailNotificationsEnabled response: " + response.getBody());
                        // Written only after the server accepts, so a failed request leaves the
                        // stored flag unchanged.
                        saveEmailNotificationsEnabled(enabled);
                        if (callback != null) {
                            // The callback receives the new value, not a fixed TRUE.
                            callback.onSuccess(enabled);
                        }
                    }
                };

                TokenHeartbeatQueue.getInstance().execute(context, putEmailNotifsEnabledTag, requestData, responseListener);
            } else {
                logger.warn("Missing account for putting email notifications enabled preference");
            }
        }
    }

    /**
     * Sends an empty list if gmail is empty, otherwise a list holding the given address.
     * The address is saved locally once the request succeeds.
     */
    public void putEmailNotificationsAddress(final String gmail, final ResultCallback<Boolean> callback) {
        // gmail must be non-null, since its length is read before any other check. An empty string
        // sends an empty list; any other value sends a one-element list. This runs even when the
        // Context is gone.
        final ArrayList<String> list = (gmail.length() == 0) ? new ArrayList<String>(0) : new ArrayList<>(Arrays.asList(new String[] { gmail }));
        final Context context = contextRef.get();

        if (context != null) {
            Account account = SelectedAccountManager.getInstance().getSelectedAccount();
            if (account != null) {
                SetMailAddressesRequest requestData = new SetMailAddressesRequest(account.getPhoneNumber(), list);
                ResponseListener responseListener = new ResponseListener() {
                    final String errorMessage = context.getString(R.string.settings_put_error_message);

                    @Override
                    public void onFailure(HttpResponse response) {
                        logger.debug("onFailure apiPutNotificationsEmailAddress response: " + response.getBody());
                        if (callback != null) {
                            callback.onFailure(ApiErrorResponse.fromResponse(response, errorMessage));
                        }
                    }
                    @Override
                    public void onSuccess(HttpResponse response) {
                        logger.verbose("onSuccess apiPutNotificationsEmailAddress response: " + response.getBody());
                        // An empty gmail is saved as "", the same value the getter returns by
                        // default.
                        saveEmailNotificationsAddress(gmail);
                        if (callback != null) {
                            callback.onSuccess(Boolean.TRUE);
                        }
                    }
                };

                TokenHeartbeatQueue.getInstance().execute(context, putEmailNotifsListTag, requestData, responseListener);
            } else {
                logger.warn("Missing account for putting email notifications address preference");
            }
        }
    }

    public String getEmailNotificationsAddress() {
        Context context = contextRef.get();
        if (context != null) {
            // Returns "" both when the key is missing and when the Context is gone, so callers
            // cannot tell these apart.
            SharedPreferences sharedPreferences = context.getSharedPreferences("gdprefs", Context.MODE_PRIVATE);
            return sharedPreferences.getString("EmailNotificationsAddress", "");
        }

        return "";
    }
    public boolean isEmailNotificationsEnabled() {
        Context context = contextRef.get();
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("gdprefs", Context.MODE_PRIVATE);
            // Defaults to false when the key is missing.
            return sharedPreferences.getBoolean("EmailNotificationsEnabled", false);
        }

        return false;
    }

    public void saveEmailNotificationsAddress(String gmail) {
        Context context = contextRef.get();
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("gdprefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("EmailNotificationsAddress", gmail);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            editor.apply();
        }
    }
    public void saveEmailNotificationsEnabled(boolean enabled) {
        Context context = contextRef.get();
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("gdprefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("EmailNotificationsEnabled", enabled);
            editor.apply();
        }
    }
}
