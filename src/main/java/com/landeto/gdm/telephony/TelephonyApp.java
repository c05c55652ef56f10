/*
 * Sets up the telephony app's process and holds the shared state its static helpers depend on.
 * onCreate runs a fixed startup sequence: logging, preferences, environment, the HTTP stack, the
 * databases, hosts, third-party SDKs, the service singletons, the activity tracker and the sign-in
 * UI. After authentication, onLoginComplete either fetches the account list or opens the main
 * screen directly; AccountRequestCallbacks and AccountFetchCallbacks then carry the result through
 * SelectedAccountManager and on to startMainActivity. The static helpers reach the running
 * instance through appRef and the current activity through activityTracker, so they work only
 * after onCreate has set both. API errors go through handleApiError, which either shows a single
 * shared dialog or logs out, clears the session and reopens sign-in.
 */
package com.landeto.gdm.telephony;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ProcessLifecycleOwner;

import appbase.AppInitializer;
import appbase.BaseApplication;

import app.account.Account;
import app.account.AuthEvent;

import accountdb.AccountEntity;

import activities.AppActivity;

import networking.ApiClient;

import authevents.AuthEventListener;
import authevents.AuthEvents;

import app.json2.StatusListener;

import billing.BillingManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.braze.Braze;
import com.braze.BrazeActivityLifecycleCallbackListener;
import com.braze.configuration.BrazeConfig;
import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.auth.persistence.TotpSecretStore;
import com.landeto.gdm.authui.GdmLauncherActivity;
import com.landeto.gdm.authui.signin.GdmAuthUiSignInActivity;
import com.landeto.gdm.authui.signin.TelephonySignInFragment;
import com.landeto.gdm.shared.core.GdmSharedRuntimeException;
import com.landeto.gdm.smartline.R;
import com.landeto.gdm.telephony.core.AccountSyncManager;
import com.landeto.gdm.telephony.core.AesCrypto;
import com.landeto.gdm.telephony.core.AnalyticsTracker;
import com.landeto.gdm.telephony.core.AppDBHelper;
import com.landeto.gdm.telephony.core.AppEnvironment;
import com.landeto.gdm.telephony.core.AppPreferences;
import com.landeto.gdm.telephony.core.BlockedNumbersManager;
import com.landeto.gdm.telephony.core.BrazeHelper;
import com.landeto.gdm.telephony.core.BusinessHoursManager;
import com.landeto.gdm.telephony.core.CallManager;
import com.landeto.gdm.telephony.core.ClientRegistry;
import com.landeto.gdm.telephony.core.ContactsHelper;
import com.landeto.gdm.telephony.core.CrashlyticsHelper;
import com.landeto.gdm.telephony.core.DoNotDisturbManager;
import com.landeto.gdm.telephony.core.EmailNotificationSettings;
import com.landeto.gdm.telephony.core.EnvironmentHelper;
import com.landeto.gdm.telephony.core.FeatureFlags;
import com.landeto.gdm.telephony.core.IconProvider;
import com.landeto.gdm.telephony.core.MediaPlayerManager;
import com.landeto.gdm.telephony.core.MediaViewer;
import com.landeto.gdm.telephony.core.MessageSender;
import com.landeto.gdm.telephony.core.MessagingHelper;
import com.landeto.gdm.telephony.core.FileStorage;
import com.landeto.gdm.telephony.core.NavigationPath;
import com.landeto.gdm.telephony.core.NetworkMonitor;
import com.landeto.gdm.telephony.core.PermissionManager;
import com.landeto.gdm.telephony.core.PhoneAuthHelper;
import com.landeto.gdm.telephony.core.PhoneNumberApi;
import com.landeto.gdm.telephony.core.RealmManager;
import com.landeto.gdm.telephony.core.RoomDatabaseHolder;
import com.landeto.gdm.telephony.core.SelectedAccountManager;
import com.landeto.gdm.telephony.core.SessionState;
import com.landeto.gdm.telephony.core.SnackbarHelper;
import com.landeto.gdm.telephony.core.TelephonyHelper;
import com.landeto.gdm.telephony.core.TestCallManager;
import com.landeto.gdm.telephony.core.TimelineNavigator;
import com.landeto.gdm.telephony.core.VerificationManager;
import com.landeto.gdm.telephony.core.VoicemailGreetingManager;
import com.landeto.gdm.telephony.entity.AccountApiEntity;
import com.landeto.gdm.telephony.ui.ContentActivity;
import com.landeto.gdm.telephony.ui.carousel.CarouselActivity;
import com.landeto.gdm.telephony.ui.errors.ProvisionFailureErrorActivity;
import com.landeto.gdm.telephony.ui.login.VerificationFragment;
import com.landeto.gdm.telephony.ui.onboarding.OnBoardingActivity;
import com.landeto.gdm.telephony.ui.setup.SelectAccountActivity;
import com.landeto.gdm.telephony.websocket.WebSocketManager;
import com.landeto.gdm.uxcore.GdmUXCoreUpdateActivity;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import app.config.OptionsHolder;

import executor.RequestBodyParser;
import executor.VolleyRequestExecutor;

import app.contacts2.PhoneUtils;

import http.TelephonyHttpStack;
import app.telephony.TokenHeartbeatQueue;

import app.telephony.signin.AuthFactory;

import imaging.ImageRequestOptions;

import io.realm.Realm;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import log.DefaultLoggerFactory;
import log.LogConfig;
import log.Logger2;
import log.Logs;

import app.logging.LogConfigurator;

import telephony.media.ByteArrays;
import telephony.media.TokenManager;

import metrics.Metrics;
import metrics.TrafficApi;

import sms.signin.SignInTarget;

import model.ModelUpdateEvent;

import networking.request.Environment2;
import networking.request.BodyRequest;
import networking.request.HttpResponse;
import networking.request.RequestExecutor;
import networking.request.ResponseListener;

import notifications.InAppNotifier;

import okhttp3.Interceptor;

import onboarding.OnBoardingController;

import app.activity.RedirectingActivity;

import repository.AccountRepository;

import requestqueue.RequestFactory;

import app.request.AccountsRequest;

import signinevents.AccountCreateClickEvent;
import signinevents.AccountCreationEvent;
import signinevents.AccountCreationFailedEvent;
import signinevents.SignInPageEvent;
import signinevents.SignInResultEvent;

import signup.sms.CreateAccountByPhoneFragment;

import auth.sso2.SsoEndpoint;

import storage.FileStreamProvider;
import storage.MediaStorage;

import telemetry.Telemetry;
import telemetry.TelemetryConfig;
import telemetry.TelemetryProvider;

import app.ui.theme.FontManager;

import app.timeline.ResyncTracker;
import app.timeline.SubscriptionManager;
import app.timeline.TimelineController;
import app.timeline.TimelineController2;
import app.timeline.TimelineModels;

import tracking.ActivityTracker;

import app.util2.NavigationHelper;
import app.util2.StringUtils;

/**
 * The Application class for the app; its overridden onStateChanged and finish are the only status
 * callbacks it handles.
 */
public class TelephonyApp extends BaseApplication implements StatusListener {

    /**
     * Shared by showCanceledAccountDialog and showErrorDialog, so a dialog that is still showing
     * blocks either helper from opening a second one.
     */
    private static AlertDialog activeDialog = null;
    /**
     * Set in onCreate; every static helper calls get() on it, so calling them before onCreate runs
     * throws a NullPointerException.
     */
    protected static WeakReference<TelephonyApp> appRef;
    protected static Logger2 logger;
    /**
     * Filled by loadApiHosts, either from the override resource or from the environment, and
     * replaceable through setBaseApi.
     */
    private static String baseApi;
    private static String godaddyApi;
    private static String secondaryApi;
    /**
     * Holds the same executor that initVolley hands to ApiClient, so both paths send requests
     * through one Volley queue.
     */
    public static RequestExecutor apiQueue;
    protected RequestQueue requestQueue;
    protected ActivityTracker activityTracker;
    private BrazeHelper brazeHelper;
    /**
     * Random for each process and returned by getTag, so every launch gets a new tag.
     */
    private String sessionId = UUID.randomUUID().toString();
    /**
     * Stays true until the first onLoginComplete, which reports the first login as "openapp" and
     * every later one as "foreground".
     */
    private boolean freshLaunch = true;

    /**
     * Starts tracking the current activity and the foreground state; the dialog and reauth helpers
     * read that state, so they depend on this step having run in onCreate.
     */
    private void registerActivityTracker() {
        this.activityTracker = new ActivityTracker(this, startTime);
        registerActivityLifecycleCallbacks(activityTracker);
    }

    /**
     * The listener is registered before the observer is attached, so the listener already exists
     * whenever onAccountsFound fires.
     */
    private void loadProvisionedAccounts() {
        AccountRepository accountRepository = new AccountRepository(RoomDatabaseHolder.INSTANCE.getDatabase().accountDao());
        AuthEvents.INSTANCE.register(new AuthEventListener(accountRepository));

        // ProcessLifecycleOwner keeps this observer alive for the whole process. LiveData delivers
        // changes only while the app is at least started, and it delivers each new account list
        // again.
        accountRepository.getAccounts().observe(ProcessLifecycleOwner.get(), new Observer<List<AccountEntity>>() {
            @Override
            public void onChanged(List<AccountEntity> accountEntities) {
                // Fires on every change that leaves at least one account, not only the first one;
                // an empty list does nothing.
                if (accountEntities.size() > 0) {
                    AuthEvents.INSTANCE.onAccountsFound();
                }
            }
        });
    }
    /**
     * Shows the canceled-account notice on the current activity. It does nothing if the app
     * instance is gone, no activity is tracked, that activity is finishing, or a shared dialog is
     * already visible.
     */
    public static void showCanceledAccountDialog() {
        TelephonyApp telephonyApp = appRef.get();

        boolean isDialogVisible = activeDialog != null && activeDialog.isShowing();

        if (telephonyApp != null && telephonyApp.activityTracker.getCurrentActivity() != null && !telephonyApp.activityTracker.getCurrentActivity().isFinishing() && !isDialogVisible) {
            Account selectedAccount = SelectedAccountManager.getInstance().getSelectedAccount();
            AlertDialog.Builder builder = new AlertDialog.Builder(telephonyApp.activityTracker.getCurrentActivity());
            builder.setTitle((int) R.string.canceled_account_title);
            // The message contains the selected account's number, formatted by Android's
            // PhoneNumberUtils.
            String formattedNumber = PhoneNumberUtils.formatNumber(selectedAccount.getPhoneNumber());
            builder.setMessage(String.format(telephonyApp.getString(R.string.canceled_account_number), formattedNumber))
                    .setPositiveButton(telephonyApp.getString(R.string.error_dialog_ok_button), new DialogInterface.OnClickListener() {

                        @Override // android.content.DialogInterface.OnClickListener
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Pressing OK deletes the selected account's local row by uid and then
                            // opens account selection.
                            AppDBHelper.getInstance().deleteAccountByUid(selectedAccount.getUid());
                            Intent intent = new Intent(telephonyApp, SelectAccountActivity.class);
                            // The value is FLAG_ACTIVITY_NEW_TASK (268435456) plus
                            // FLAG_ACTIVITY_CLEAR_TASK (32768), which is 268468224. The back stack
                            // is cleared, and the start is allowed from the application context.
                            intent.addFlags(268468224);
                            telephonyApp.startActivity(intent);
                        }
                    });
            activeDialog = builder.create();
            activeDialog.show();
        }
    }
    /**
     * Sends the session's cid, the selected account and all stored account numbers to Braze.
     * Unlike setBrazeUser and setTelemetryShopperId, it lets any exception from the session lookup
     * propagate to the caller.
     */
    private void setBrazeAttributes() {
        String username = AccountStore.getInstance().getCurrentSession().getInfo().getInfoCid();
        Account selectedAccount = SelectedAccountManager.getInstance().getSelectedAccount();
        List<String> accountPhoneNumbers = AppDBHelper.getInstance().getAccountPhoneNumbers();
        brazeHelper.setSmartlineUserAttributes(username, selectedAccount, accountPhoneNumbers);
    }

    /**
     * Exceptions from the session chain are caught and printed, so a missing session does not stop
     * onLoginComplete; a null cid is skipped.
     */
    private void setBrazeUser() {
        try {
            String username = AccountStore.getInstance().getCurrentSession().getInfo().getInfoCid();
            if (username != null) {
                brazeHelper.setUser(username);
                TelephonyApp.logger.verbose("set Braze customer id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the token's shopper id as the telemetry user id. A null id or any exception in the
     * lookup leaves the user id unchanged.
     */
    private void setTelemetryShopperId() {
        try {
            String shopperId = AccountStore.getInstance().getCurrentSession().getToken().getShopperId();
            if (shopperId != null) {
                Telemetry.getInstance().setUserId(shopperId);
                TelephonyApp.logger.verbose("set telemetry shopperId: " + shopperId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * When mobileSignUpEnabled is true, account creation uses SignInTarget; otherwise it uses
     * CreateAccountByPhoneFragment. A null Boolean would throw when it is unboxed.
     */
    private void setSignInActivity(Boolean mobileSignUpEnabled) {
        if (mobileSignUpEnabled) {
            GdmAuthUiSignInActivity.setCreateAccountFragmentClass(SignInTarget.class);
        } else {
            GdmAuthUiSignInActivity.setCreateAccountFragmentClass(CreateAccountByPhoneFragment.class);
        }
    }

    /**
     * If no usable activity exists, it logs out at once without a dialog. If a shared dialog is
     * already showing, this error is dropped and no logout happens for it. Otherwise the logout
     * waits until the user presses OK.
     */
    protected static void showErrorDialog(final String str, int i) {
        TelephonyApp telephonyApp = appRef.get();

        boolean isDialogVisible = activeDialog != null && activeDialog.isShowing();

        if (telephonyApp == null || telephonyApp.activityTracker.getCurrentActivity() == null || telephonyApp.activityTracker.getCurrentActivity().isFinishing()) {
            logout(str);
        } else if (!isDialogVisible) {
            AlertDialog.Builder builder = new AlertDialog.Builder(telephonyApp.activityTracker.getCurrentActivity());
            builder.setMessage(telephonyApp.getString(i))
                    .setPositiveButton(telephonyApp.getString(R.string.error_dialog_ok_button), new DialogInterface.OnClickListener() {

                        @Override // android.content.DialogInterface.OnClickListener
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            logout(str);
                        }
                    });
            activeDialog = builder.create();
            activeDialog.show();
        }
    }

    /**
     * When z is true, the current AccountStore session account is deleted before the activity
     * opens. FLAG_ACTIVITY_NEW_TASK (268435456) is required because the start comes from the
     * application context.
     */
    public static void launchActivity(boolean z, Class<? extends AppActivity> cls) {
        if (AccountStore.getInstance().getCurrentSession() != null && z) {
            AccountStore.getInstance().deleteAccount(AccountStore.getInstance().getCurrentSession());
        }
        Intent intent = new Intent(getAppContext(), cls);
        intent.addFlags(268435456);
        getAppContext().startActivity(intent);
    }

    /**
     * Records the logout reason string in analytics and reopens sign-in without a prefilled phone
     * number.
     */
    private static void logout(String str) {
        clearSession();
        AnalyticsTracker.getInstance().trackAction("logout", str);
        startSignIn(null);
    }

    /**
     * Ends the session: stops the sync and deletes the accounts, timeline, greetings and user
     * preferences kept for it.
     */
    public static void clearSession() {
        // Sync is cancelled before any data is deleted and reset only after the accounts are gone.
        // Preferences and the fake UUID are cleared last, and the auth session is removed only if
        // one exists.
        AccountSyncManager.getInstance().cancelSync();
        SelectedAccountManager.getInstance().clear();
        VoicemailGreetingManager.getInstance().deleteGreetingFiles();
        TimelineController2.getInstance().wipeAllData();
        AppDBHelper.getInstance().deleteAllAccounts();
        AccountSyncManager.getInstance().resetSync();
        AppPreferences.getInstance().clearUserData();
        AppPreferences.getInstance().setFakeUuid(null);
        if (AccountStore.getInstance().getCurrentSession() != null) {
            AccountStore.getInstance().deleteAccount(AccountStore.getInstance().getCurrentSession());
        }
    }

    /**
     * Starts the app again from its launcher on a fresh task, as after a change of environment.
     */
    public static void restart(String reason) {
        logger.info("restart: " + reason);
        Intent intent = new Intent(getAppContext(), GdmLauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getAppContext().startActivity(intent);
    }

    /**
     * Formats today's date as two-digit day, two-digit month and four-digit year, separated by
     * slashes. It uses the device's default time zone and returns the 10 UTF-8 bytes.
     */
    public static byte[] getDateStampBytes() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date()).getBytes(StandardCharsets.UTF_8);
    }

    public static String getBaseApi() {
        return baseApi;
    }

    /**
     * Throws instead of returning null once the weak reference is cleared, so callers never get a
     * null Context.
     */
    public static Context getAppContext() {
        Context context = appRef.get();
        if (context != null) {
            return context;
        }
        throw new GdmSharedRuntimeException("Reference to Application singleton (and this context) is null!  Unclear how to recover at this point.  This could be dev error.  Use a more localized Context if possible (Activity, Service, etc)");
    }

    public static String getGodaddyApi() {
        return godaddyApi;
    }

    public static String getSecondaryApi() {
        return secondaryApi;
    }

    /**
     * Unlike getAppContext, this returns null rather than throwing when the reference is cleared.
     */
    public static TelephonyApp getInstance() {
        return appRef.get();
    }



    /**
     * Opens sign-in on a fresh task (268435456 for a new task, 32768 to clear it). The number in
     * str is prefilled only when it is non-null and phone-number auth is enabled.
     */
    public static void startSignIn(@Nullable String str) {
        Intent intent = new Intent(getAppContext(), GdmAuthUiSignInActivity.class);
        intent.addFlags(268435456);
        intent.addFlags(32768);
        if (str != null && FeatureFlags.getInstance().getPhoneNumberAuthEnabled()) {
            intent.putExtra("prePopPhone", str);
        }
        getAppContext().startActivity(intent);
    }

    /**
     * For the base and partner hosts, a non-empty override resource wins and is announced with a
     * long toast; otherwise the environment supplies the host. The secondary host always comes
     * from the environment.
     */
    private static void loadApiHosts(Context context) {
        String string = context.getResources().getString(R.string.api_host_override);
        if (string != null && string.length() > 0) {
            try {
                // Toast failures are swallowed so that the override is still applied, even where
                // showing a toast is not possible.
                Toast.makeText(context, "API Overridden: " + string, 1).show();
            } catch (Exception unused) {
            }
            baseApi = string;
        } else {
                baseApi = EnvironmentHelper.getInstance().getFlexlineUrl();
        }
        String string2 = context.getResources().getString(R.string.godaddy_api_host_override);
        if (string2 != null && string2.length() > 0) {
            try {
                Toast.makeText(context, "Partner API Overridden: " + string2, 1).show();
            } catch (Exception unused2) {
            }
            godaddyApi = string2;
        } else {
                godaddyApi = EnvironmentHelper.getInstance().getGdApiUrl();
        }
        secondaryApi = EnvironmentHelper.getInstance().getReamazeUrl();
    }

    /**
     * Reloads every host from resources and the environment and then re-initializes telemetry.
     * Each call therefore also replaces the metrics client id.
     */
    public static void configureHosts() {
        TelephonyApp telephonyApp = (TelephonyApp) appRef.get();
        loadApiHosts(telephonyApp);
        String string = telephonyApp.getString(R.string.sso_host);
        // A non-empty sso_host resource is pushed both to SsoEndpoint and to EnvironmentHelper. If
        // it is empty, the environment's SSO URL is used only when it is non-empty; otherwise
        // SsoEndpoint keeps its current base URL.
        if (!StringUtils.isNullOrEmpty(string)) {
            SsoEndpoint.setBaseUrl(string);
            EnvironmentHelper.getInstance().setSsoHost(string);
        } else if (EnvironmentHelper.getInstance().getSsoUrl().length() > 0) {
            SsoEndpoint.setBaseUrl(EnvironmentHelper.getInstance().getSsoUrl());
        }
        String trafficHost = telephonyApp.getString(R.string.traffic_host_override);
        // The traffic host changes only when an override is present; otherwise TrafficApi keeps
        // its current base URL.
        if (!StringUtils.isNullOrEmpty(trafficHost)) {
            TrafficApi.setBaseUrl(trafficHost);
        }
        initTelemetry();
    }

    public static void setBaseApi(String str) {
        baseApi = str;
    }

    @Override
    public String getTag() {
        return sessionId;
    }

    /**
     * A new random UUID is generated on every call, so each host reconfiguration starts metrics
     * under a new client id. AnalyticsTracker is then bound to that Metrics instance.
     */
    protected static void initTelemetry() {
        String uuid = UUID.randomUUID().toString();
        Metrics.initializeWithClient(EnvironmentHelper.getInstance().getAppId(), uuid, "4.36.14");
        AnalyticsTracker.init(EnvironmentHelper.getInstance().getAppId(), Metrics.getInstance());
    }

    /**
     * Returns true when the app instance is gone or the tracker reports the app in the background.
     */
    public static boolean isNotAuthenticated() {
        TelephonyApp telephonyApp = appRef.get();
        return telephonyApp == null || telephonyApp.activityTracker.isInBackground();
    }

    /**
     * Returns true only when the app instance exists and is either in the background or has no
     * active activities (count zero or less).
     */
    public static boolean needsReauth() {
        TelephonyApp telephonyApp = appRef.get();
        return telephonyApp != null && (telephonyApp.activityTracker.isInBackground() || telephonyApp.activityTracker.getActiveCount() <= 0);
    }

    /**
     * A null code is handled before the switch, because switching on a null String throws. That
     * path also disconnects the websocket before logging out.
     */
    public static void handleApiError(final String str) {
        if (str == null) {
            WebSocketManager.getInstance().disconnect();
            logout(str);
            ClientRegistry.getAccountLifecycle().post(AuthEvent.AuthEventType.Logout);
            return;
        }

        // The on-hold, canceled and heartbeat-server-error codes show a dialog and log out only
        // after OK, and they post no Logout event. Any other code logs out at once and posts
        // Logout.
        switch (str) {
            case "api.error.402.4005":
                showErrorDialog(str, R.string.onhold_account);
                return;
            case "api.error.403.4006":
                showErrorDialog(str, R.string.canceled_account);
                return;
            case "heartbeat.servererror":
                showErrorDialog(str, R.string.session_expired);
                return;
            default:
                logout(str);
                ClientRegistry.getAccountLifecycle().post(AuthEvent.AuthEventType.Logout);
                return;
        }
    }

    /**
     * Passes the auth result on as freshLogin with newAccount false, so a failed result follows
     * the reauth branch of onLoginComplete.
     */
    public void onAuthResult(boolean isSuccess) {
        onStateChanged(isSuccess, false);
    }

    /**
     * Given to AccountsCallback so that the caller decides when, or whether, the main activity
     * opens.
     */
    public interface Continuation {
        void run();
    }

    public interface AccountsCallback {
        void onAccounts(List<Account> list, Continuation continuation);
    }


    /**
     * Handles the server's account list. Accounts are parsed from a JSON array with the shared
     * Gson instance, and new-account navigation is left to the optional callback.
     */
    @Instrumented
    class AccountRequestCallbacks implements ResponseListener {
        AccountsCallback callback;

        public AccountRequestCallbacks(AccountsCallback accountsCallback) {
            this.callback = accountsCallback;
        }

        @Override
        public void onSuccess(HttpResponse httpResponse) {
            TelephonyApp.logger.info("AccountRequestCallbacks on Success" + " response: " + httpResponse.getBody());
            List asList = Arrays.asList(GsonInstrumentation.fromJson(PhoneUtils.gson, httpResponse.getBody(), AccountApiEntity[].class));
            // A non-empty list is stored through SelectedAccountManager, and navigation continues
            // in AccountFetchCallbacks. An empty list skips that step and goes straight to the
            // main-activity decision.
            if (!asList.isEmpty()) {


                SelectedAccountManager.getInstance().refreshAccounts(asList, new AccountFetchCallbacks(this.callback), null);
            } else {

                AccountsCallback accountsCallback = this.callback;
                if (accountsCallback != null) {
                    // With a callback, an empty list is reported and the main activity opens only
                    // when the callback runs the continuation. Without a callback, it opens
                    // immediately.
                    accountsCallback.onAccounts(new ArrayList<>(), new TelephonyApp.Continuation() {

                        @Override // com.landeto.gdm.telephony.TelephonyApp.Continuation
                        public void run() {
                            TelephonyApp.this.startMainActivity();
                        }
                    });
                } else {
                    TelephonyApp.this.startMainActivity();
                }
            }
        }

        @Override
        public void onFailure(HttpResponse httpResponse) {
            TelephonyApp.logger.info("onFailure response: " + httpResponse.getBody());
            // A failed account fetch deletes the current auth session account before the
            // provisioning-failure screen is shown.
            TelephonyApp.launchActivity(true, ProvisionFailureErrorActivity.class);
        }
    }

    /**
     * Runs after SelectedAccountManager has loaded the accounts; it hands them to the optional
     * callback in the same way as the empty-list case.
     */
    class AccountFetchCallbacks implements SelectedAccountManager.AccountsCallback {
        AccountsCallback callback;

        public AccountFetchCallbacks(AccountsCallback accountsCallback) {
            this.callback = accountsCallback;
        }

        @Override
        public void onAccountsLoaded(List<Account> list) {
            TelephonyApp.logger.verbose("AccountFetchCallbacks success: " + list);
            AccountsCallback accountsCallback = this.callback;
            if (accountsCallback != null) {
                accountsCallback.onAccounts(list, new Continuation() {

                    @Override // com.landeto.gdm.telephony.TelephonyApp.Continuation
                    public void run() {
                            TelephonyApp.this.startMainActivity();
                    }
                });
            } else {
                    TelephonyApp.this.startMainActivity();
            }
            // Sync and the token refresh start right away, even if the callback has not yet run
            // the continuation.
            AccountSyncManager.getInstance().startSync();
            TokenManager.getInstance().refreshToken();
        }
    }

    /**
     * The tag used in onTerminate to cancel this class's ApiClient requests.
     */
    private static final String TAG = TelephonyApp.class.getSimpleName();

    /**
     * Captured when the class loads and passed to ActivityTracker as the process start time.
     */
    static final long startTime = System.currentTimeMillis();

    /**
     * On a fresh login it records analytics, requests the account list through the token heartbeat
     * queue and posts Authed. On a reauth it posts Reauthed and refetches only when no provisioned
     * or stored accounts exist locally; otherwise it opens the main activity and starts sync.
     */
    public void onLoginComplete(boolean freshLogin, boolean newAccount, @Nullable AccountsCallback accountsCallback) {
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
        if (freshLogin) {
            // A new account records a creation-success impression. An existing account starts
            // timers for linking the phone and selecting an account.
            if (newAccount) {
                analyticsTracker.trackImpression("authAccountCreationSuccess");
            } else {
                analyticsTracker.startTiming(NavigationPath.Login_LinkYourMobilePhone);
                analyticsTracker.startTiming(NavigationPath.Login_SelectAccount);
            }
            analyticsTracker.trackAction("login.success", this.freshLaunch ? "openapp" : "foreground");
            AccountsRequest accountsRequest = new AccountsRequest();
            TokenHeartbeatQueue.getInstance().execute(this, "ACCOUNTS", accountsRequest, new AccountRequestCallbacks(accountsCallback));
            ClientRegistry.getAccountLifecycle().post(new AuthEvent(AuthEvent.AuthEventType.Authed));
        } else {
            ClientRegistry.getAccountLifecycle().post(new AuthEvent(AuthEvent.AuthEventType.Reauthed));
            List accounts = AppDBHelper.getInstance().getProvisionedAccounts();
            List allAccounts = AppDBHelper.getInstance().getAllAccounts();
            // Both lists must be empty before a refetch happens; any stored account skips the
            // network request.
            boolean z = accounts.isEmpty() && allAccounts.isEmpty();
            if (z) {
                AccountsRequest accountsRequest2 = new AccountsRequest();
                TokenHeartbeatQueue.getInstance().execute(this, "ACCOUNTS", accountsRequest2, new AccountRequestCallbacks(accountsCallback));
            } else {
                startMainActivity();
                AccountSyncManager.getInstance().startSync();
            }
        }
        // Cleared only after the analytics call above has read it, so only the first login counts
        // as "openapp".
        this.freshLaunch = false;
        setTelemetryShopperId();
        setBrazeUser();
        setBrazeAttributes();
    }

    /**
     * Clears the back stack and opens whichever screen getStartActivityClass chooses.
     */
    public void startMainActivity() {
        Intent intent = new Intent(this, getStartActivityClass());
        intent.addFlags(268435456);
        intent.addFlags(32768);
        startActivity(intent);
    }

    @Override
    public void onStateChanged(boolean freshLogin, boolean messageStateChange) {
        onLoginComplete(freshLogin, messageStateChange, null);
    }

    @Override // android.app.Application, android.content.ContextWrapper
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
       AppInitializer.install(this);
    }

    /**
     * Only logs; it ends nothing.
     */
    @Override
    public void finish() {
        logger.verbose("OnReauthSuccess");
    }

    public Class<?> getStartActivityClass() {
        Class cls;


        // This value is true when onboarding has NOT been completed. Onboarding is therefore shown
        // when it is incomplete or no account is selected, and ContentActivity only when both are
        // settled.
        Boolean onBoardComplete = Boolean.valueOf(!AppPreferences.getInstance().isOnBoardingCompleted());
        Boolean noAccounts = SelectedAccountManager.getInstance().getSelectedAccount() == null;
        if (onBoardComplete.booleanValue() || noAccounts.booleanValue()) {
            cls = OnBoardingActivity.class;
        } else {
            cls = ContentActivity.class;
        }
        return cls;


    }

    /**
     * Sets static options on the sign-in activity, so it must run before sign-in first opens.
     * FeatureFlags must already exist, which is why onCreate calls this after initServices.
     */
    protected void configureAuthUi() {
        GdmAuthUiSignInActivity.setPresetUsername("com.example.smartline.android");
        if (FeatureFlags.getInstance().getPhoneNumberAuthEnabled()) {
            GdmAuthUiSignInActivity.setSignInFragmentClass(TelephonySignInFragment.class);
        }
        GdmAuthUiSignInActivity.setFullScreen(true);
        setSignInActivity(FeatureFlags.getInstance().showMobileSignUpMvvm());
        GdmAuthUiSignInActivity.setVerificationFragmentClass(VerificationFragment.class);
        // The sign-in screen stays open after success.
        GdmAuthUiSignInActivity.setFinishOnSuccess(false);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because the later steps and every static helper reach the instance through
        // this reference.
        appRef = new WeakReference<>(this);
        initLogging();
        CrashlyticsHelper.reset();
        AppPreferences.init(getApplicationContext());
        // The environment is set before initVolley and configureHosts, which read its build type
        // and URLs.
        EnvironmentHelper.setEnvironment(AppEnvironment.fromEnvName("prodEnv"));
        initVolley();
        Realm.init(getApplicationContext());
       // The Room database must be ready before initServices, whose loadProvisionedAccounts opens
       // its account DAO.
       RoomDatabaseHolder.INSTANCE.init(getApplicationContext());
        AccountStore.setInstance(new AccountStore(this));
        PermissionManager.init();
        AppDBHelper.init(getApplicationContext());
        SelectedAccountManager.init();
        configureHosts();
        FirebaseApp.initializeApp(getApplicationContext());
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        // Each registration is guarded so that this instance is never added twice to the same
        // listener set.
        if (!OptionsHolder.getInstance().quinaryOptions.isRegistered(this)) {
            OptionsHolder.getInstance().quinaryOptions.register(this);
        }
        if (!OptionsHolder.getInstance().senaryOptions.isRegistered(this)) {
            OptionsHolder.getInstance().senaryOptions.register(this);
        }
        if (!ClientRegistry.getFeatureFlags().isRegistered(this)) {
            ClientRegistry.getFeatureFlags().register(this);
        }
        // Braze is configured before initServices, where BrazeHelper takes Braze.getInstance; push
        // deep links and Firebase messaging registration are switched on.
        Braze.configure(this,
                new BrazeConfig.Builder()
                        .setHandlePushDeepLinksAutomatically(true)
                        .setIsFirebaseCloudMessagingRegistrationEnabled(true)
                        .setFirebaseCloudMessagingSenderIdKey(AesCrypto.decrypt(""))
                        .setApiKey(AesCrypto.decrypt("")).build());
        initServices();
        initAnalyticsServices();
        TotpSecretStore.setInstance(new TotpSecretStore(this));
        FontManager.init(this);
        // activityTracker is assigned only here, so the dialog and reauth helpers cannot work
        // until onCreate reaches this step.
        registerActivityTracker();
        configureAuthUi();
        // The launcher will open the carousel first.
        GdmLauncherActivity.setLaunchActivityClass(CarouselActivity.class);
        registerActivityLifecycleCallbacks(new BrazeActivityLifecycleCallbackListener());
    }

    /**
     * Records an impression when account creation begins.
     */
    public void onEventMainThread(@NonNull AccountCreationEvent accountCreationEvent) {
        AnalyticsTracker.getInstance().trackImpression("authAccountCreation");
    }

    /**
     * Undoes the registrations made in onCreate and cancels requests tagged with TAG. Android
     * calls onTerminate only in emulated process environments, not on production devices.
     */
    @Override
    public void onTerminate() {
        if (OptionsHolder.getInstance().quinaryOptions.isRegistered(this)) {
            OptionsHolder.getInstance().quinaryOptions.unregister(this);
        }
        if (OptionsHolder.getInstance().senaryOptions.isRegistered(this)) {
            OptionsHolder.getInstance().senaryOptions.unregister(this);
        }
        if (ClientRegistry.getFeatureFlags().isRegistered(this)) {
            ClientRegistry.getFeatureFlags().unregister(this);
        }
        ApiClient.getInstance().cancel(TAG);
        super.onTerminate();
    }

    /**
     * Builds the service singletons in dependency order and creates brazeHelper last. FeatureFlags
     * and RealmManager are created only when no instance exists yet.
     */
    protected void initServices() {
        WebSocketManager.init();
        if (FeatureFlags.getInstance() == null) {
            FeatureFlags.init(getApplicationContext());
        }
        EmailNotificationSettings.init(getApplicationContext());
        BlockedNumbersManager.init(getApplicationContext());
        ContactsHelper.init(getApplicationContext());
        TimelineNavigator.initialize(getApplicationContext());
        if (RealmManager.getInstance() == null) {
            RealmManager.init(getApplicationContext());
        }
        MediaPlayerManager.init(getApplicationContext());

       FileStorage.init(getApplicationContext(), new FileStreamProvider(), new MediaStorage(), new ImageRequestOptions());
        CallManager.initialize();
        BusinessHoursManager.init(getApplicationContext());
        DoNotDisturbManager.initialize(getApplicationContext());
        VoicemailGreetingManager.init(getApplicationContext());
        AccountSyncManager.init(getApplicationContext());
        InAppNotifier.initialize();
        PhoneNumberApi.init(getApplicationContext());
        TokenManager.initialize();
        TestCallManager.init(getApplicationContext());
        MessageSender.init(getApplicationContext());
        MessagingHelper.init(getApplicationContext());
      VerificationManager.initialize(getApplicationContext());
        BillingManager.reset();
        initNewRelic();
        // Needs the Room database from onCreate; it registers the auth listener and the account
        // observer.
        loadProvisionedAccounts();
        SessionState.resetInstance();
        NetworkMonitor.initialize(getApplicationContext());
        MediaViewer.initialize();
        TelemetryConfig telemetryConfig = new TelemetryConfig();
        telemetryConfig.setCredentials(AesCrypto.decrypt(""), AesCrypto.decrypt(""));

        // Telemetry is started with a one-element provider list and the credentials set just
        // above.
        Telemetry.init(getApplicationContext(), new ArrayList<>(Collections.singletonList(TelemetryProvider.Singular)), telemetryConfig);
        TelephonyHelper.init(getApplicationContext());
        ByteArrays.reset();
        SnackbarHelper.createInstance();
        PhoneAuthHelper.init();
        OnBoardingController.initialize();
        IconProvider.resetInstance();
        brazeHelper = new BrazeHelper(Braze.getInstance(getAppContext()), logger);
    }

    /**
     * Tries the properties-file logger factory first and falls back to the default factory if
     * LogConfig rejects it. The static logger is assigned only after that.
     */
    protected void initLogging() {
        LogConfigurator loggerFactory = new LogConfigurator(this, "logging.properties", null);
        if (!LogConfig.getInstance().setLoggerFactory(loggerFactory)) {
            LogConfig.getInstance().setLoggerFactory(new DefaultLoggerFactory());
        }
        logger = Logs.getLogger(TelephonyApp.class);
    }

    protected void initVolley() {
        // The queue and its auth interceptor are built only once. The request factory, the
        // executor and TokenHeartbeatQueue are rebuilt on every call.
        if (this.requestQueue == null) {
            List<Interceptor> list = new ArrayList<>();
            list.add(AuthFactory.INSTANCE.createHttpClient(this));
            this.requestQueue = Volley.newRequestQueue(this, new TelephonyHttpStack(list));
        }
        RequestFactory requestFactory = new RequestFactory(this.requestQueue);
        requestFactory.setRetryPolicy(15000, 0, 1.0f);
        RequestBodyParser requestBodyParser = new RequestBodyParser();
        // Environment2 follows EnvironmentHelper's build type, so the environment must be set
        // before this runs.
        Environment2.setCurrentById(EnvironmentHelper.getInstance().getBuildType());
        VolleyRequestExecutor volleyRequestExecutor = new VolleyRequestExecutor(requestFactory);
        volleyRequestExecutor.registerRequestType(requestBodyParser, BodyRequest.class);
        ApiClient.setRequestExecutor(volleyRequestExecutor);
        apiQueue = volleyRequestExecutor;
        TokenHeartbeatQueue.init();
    }

    protected void initNewRelic() {
        NewRelic.withApplicationToken(AesCrypto.decrypt(""))
                .start(this);
    }

    /**
     * Initializes the timeline controllers, resync tracking, timeline models and subscriptions.
     */
    protected void initAnalyticsServices() {
        TimelineController.init(getApplicationContext());
        TimelineController2.init(getApplicationContext());
        ResyncTracker.init();
        TimelineModels.init(getApplicationContext());
        SubscriptionManager.init();
    }

    /**
     * Sends a createAccount subtype to telemetry and records the click in analytics.
     */
    public void onEventMainThread(AccountCreateClickEvent accountCreateClickEvent) {
        Telemetry.getInstance().trackEventWithSubtype("signIn", "createAccount");
        AnalyticsTracker.getInstance().trackAction("authAccountCreationClick");
    }

    public void onEventMainThread(@NonNull AccountCreationFailedEvent accountCreationFailedEvent) {
        AnalyticsTracker.getInstance().trackImpression("authAccountCreationFailure");
    }

    public void onEventMainThread(SignInPageEvent signInPageEvent) {
        Telemetry.getInstance().trackEvent("signIn");
        AnalyticsTracker.getInstance().trackImpression("authSignInPage");
    }

    /**
     * The telemetry subtype is "Success" or "Failure", depending on the event's success flag.
     */
    public void onEventMainThread(@NonNull SignInResultEvent signInResultEvent) {
        Telemetry.getInstance().trackEventWithSubtype("signIn", signInResultEvent.success ? "Success" : "Failure");
    }

    /**
     * Turns on redirects in RedirectingActivity, pointing them at SmartlineUpdateActivity and
     * labeling the version with the ApplicationName string.
     */
    public void onEventMainThread(NavigationHelper.Defaults defaults) {
        RedirectingActivity.redirectEnabled = true;
        GdmUXCoreUpdateActivity.version = getString(R.string.ApplicationName);
            RedirectingActivity.redirectTarget = SmartlineUpdateActivity.class;
    }

    public void onEventMainThread(ModelUpdateEvent modelUpdateEvent) {
    }


}
