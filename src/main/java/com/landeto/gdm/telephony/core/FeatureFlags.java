/*
 * Answers feature questions from a static map of local flag values and keeps the server's list of
 * enabled features in AccountStore. init creates the single instance and subscribes it to the
 * account-lifecycle bus, so onEvent refetches features on SelectedSystemNumber, Reauthed and
 * ForegroundedApp events. fetchFeaturesFromApi sends the request through TokenHeartbeatQueue. On
 * success it stores the response body and announces it with a FeaturesUpdated event. On failure it
 * schedules one background retry at a time, with a delay that grows with the failure count. The
 * accessors read the map through getLDFeatureFlag, and a non-null override field wins where an
 * accessor checks one.
 */
package com.landeto.gdm.telephony.core;

import android.content.Context;

import com.landeto.gdm.auth.persistence.AccountStore;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import app.account.Account;
import app.account.AuthEvent;
import log.Logger2;
import log.Logs;
import networking.request.HttpResponse;
import networking.request.ResponseListener;
import promise.PendingPromise;
import promise.Promise;
import promise.Promises;
import app.telephony.TokenHeartbeatQueue;
import app.request.FeatureProductsRequest;

@Instrumented
public class FeatureFlags {

    // launch darkly flags:
    protected static final String LD_FLAG_PHONE_AUTH_ENABLED = "enable-phone-auth-flag-android";
    protected static final String LD_FLAG_MANAGE_SUBSCRIPTION_DIALOG = "manage-sub-dialog";
    protected static final String LD_FLAG_MANAGE_SUBSCRIPTION_CANCEL_SURVEY = "manage-sub-cancel-survey";
    protected static final String LD_FLAG_DELETE_REALM = "delete-realm-android";
    protected static final String LD_FLAG_INIT_DATA_FOR_ANDROID = "init-data-for-android";
    public static final String LD_FLAG_MOBILE_SIGN_UP_MVVM = "mobile-sign-up-mvvm";
    public static final String LD_FLAG_TOLL_FREE_IAP = "toll-free-iap";
    public static final String LD_FLAG_TOLL_FREE_IAP_SHOW_PRICE = "toll-free-iap-show-price";
    protected static final String LD_FLAG_TIMELINE_SUGGESTIONS = "timeline-suggestions";
    protected static final String LD_FLAG_VIEW_CONTACT_CARD_IN_APP = "contact-card-viewing-android";
    protected static final String LD_FLAG_NUMBER_PICKER_GEO = "android-number-picker-geo";
    protected static final String LD_FLAG_AUTO_LINK_PHONE_IN_BACKGROUND = "link-phone-in-background";
    protected static final String LD_FLAG_SHOW_SPAM_SETTING = "android.spamFilterSetting.show";
    protected static final String LD_FLAG_UPDATE_CALL_STATE = "update-call-state";

    private static FeatureFlags instance;
    private static Logger2 logger = Logs.getLogger(FeatureFlags.class);
    private static final String REQ_GET_FEATURES = "REQ_GET_FEATURES";
    private static final String MMS_FEATURE_FLAG = "TEXTMMS";
    protected static WeakReference<Context> contextReference;
    /**
     * Local flag values keyed by the constants above. getLDFeatureFlag reads only this map, so a
     * key missing here yields the caller's default. init also sends each entry as a crash-report
     * key.
     */
    static Map<String, Boolean> ld_flags = new HashMap<String, Boolean>() {{
        put(LD_FLAG_UPDATE_CALL_STATE, true);
        put(LD_FLAG_INIT_DATA_FOR_ANDROID, false);
        put(LD_FLAG_PHONE_AUTH_ENABLED, true);
        put(LD_FLAG_TIMELINE_SUGGESTIONS, true);
        put(LD_FLAG_DELETE_REALM, false);
        put(LD_FLAG_VIEW_CONTACT_CARD_IN_APP, false);
        put(LD_FLAG_NUMBER_PICKER_GEO, true);
        put(LD_FLAG_AUTO_LINK_PHONE_IN_BACKGROUND, false);
        put(LD_FLAG_MANAGE_SUBSCRIPTION_DIALOG, false);
        put(LD_FLAG_MOBILE_SIGN_UP_MVVM, false);
        put(LD_FLAG_TOLL_FREE_IAP, true);
        put(LD_FLAG_TOLL_FREE_IAP_SHOW_PRICE, true);
        put(LD_FLAG_SHOW_SPAM_SETTING, true);
        put(LD_FLAG_MANAGE_SUBSCRIPTION_CANCEL_SURVEY, false);
    }};

    /**
     * Retry delays in seconds, indexed by failure count minus one; counts beyond the array's
     * length reuse the last entry.
     */
    private static final int[] RETRY_POLICY = {1, 3, 10};

    /**
     * Optional overrides where null means unset. An accessor that checks one returns it when set
     * and otherwise falls through to the flag map. enablePhoneNumberAuth instead caches the first
     * flag read.
     */
    protected Boolean enableRealmOverride = null;
    protected Boolean enablePhoneNumberAuth = null;
    protected Boolean showCityStateText = null;
    protected Boolean mobileSignUpMVVM = null;
    protected Boolean tollFreeIAPOverride = null;
    protected Boolean showTollFreePriceOverride = null;

    /**
     * Both fields are shared between the response callback and retry threads, so they are read and
     * written only while holding this instance's monitor.
     */
    private int getRequestFailCount = 0;
    private boolean retryScheduled = false;

    /**
     * The context goes into a static weak reference, so the latest instance's context is the one
     * every request uses, and holding it does not keep the context from being garbage-collected.
     */
    private FeatureFlags(Context context) {
        contextReference = new WeakReference<>(context);
    }

    private boolean flagEnabledInSharedPrefs(String flag) {
        // True when the flag name occurs anywhere in the stored features string as a plain
        // substring; a null string gives false.
        String analyticScope = AccountStore.getInstance().getEnabledFeatures();

        if (analyticScope != null && analyticScope.contains(flag)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps the failure count to milliseconds. One failure gives RETRY_POLICY[0] = 1000, two give
     * 3000, three give 10000, and seven are clamped to index 2 for 10000. The count must be at
     * least 1, which holds because the only caller increments it first.
     */
    private int getFeaturesRequestRetryDelay() {
        int listIndex = getRequestFailCount;
        if (getRequestFailCount > RETRY_POLICY.length) {
            listIndex = RETRY_POLICY.length;
        }
        return RETRY_POLICY[listIndex - 1] * 1000;
    }

    /**
     * Returns null until one of the init overloads has run.
     */
    public static FeatureFlags getInstance() {
        return instance;
    }

    public static void init(Context context) {
        // Replaces any earlier instance. Registering the new one on the account-lifecycle bus is
        // what makes its onEvent method receive AuthEvent posts.
        instance = new FeatureFlags(context);
        ClientRegistry.getAccountLifecycle().register(instance);

        // register every local flag as a custom key for crash reports
        for (String flag : ld_flags.keySet()) {
            try {
                // A failure for one flag is logged and the loop goes on with the remaining flags.
                CrashlyticsHelper.getInstance().setCustomKey(flag, ld_flags.get(flag));
            } catch (Exception e) {
                logger.warn("Couldn't register listener for LD flag: " + flag + " e: " + e + "  Could just be a test issue");
            }
        }
    }

    public void fetchFeaturesFromApi() {
        Account account = SelectedAccountManager.getInstance().getSelectedAccount();
        logger.verbose("fetchFeaturesFromApi selectedAccount from database: " + account);

        // Without a selected account that has a phone number, the method only logs, and no retry
        // is scheduled.
        if (account != null && account.getPhoneNumber() != null) {
            ResponseListener responseListener = new ResponseListener() {

                @Override
                public void onFailure(HttpResponse response) {
                    logger.error("onFailure fetchFeaturesFromApi response: " + response.getStatusCode() + " " + response.getBody());
                    // The count is only ever increased here, so after three failures every later
                    // retry waits 10 s.
                    // A failure starts a new thread that retries after the delay unless a retry is
                    // already pending; retries continue for as long as requests keep failing.
                    final int retryDelay;
                    // Checking and setting retryScheduled happen together under the lock, so
                    // concurrent failures start at most one retry thread.
                    synchronized (FeatureFlags.this) {
                        if (retryScheduled) {
                            return;
                        }
                        retryScheduled = true;
                        getRequestFailCount++;
                        retryDelay = getFeaturesRequestRetryDelay();
                    }
                    logger.debug("Will attempt to get features after " + retryDelay + " milliseconds.");

                    // retry after a delay that grows with the number of failures
                    Thread retryThread = new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(retryDelay);
                                // The flag is cleared before refetching so that a failure of that
                                // refetch can schedule the next retry.
                                synchronized (FeatureFlags.this) {
                                    retryScheduled = false;
                                }
                                fetchFeaturesFromApi();
                            } catch (InterruptedException e) {
                                synchronized (FeatureFlags.this) {
                                    retryScheduled = false;
                                }
                                e.printStackTrace();
                                logger.error("Error with retryThread in onFailure block of fetchFeaturesFromApi");
                            }

                        }
                    };
                    retryThread.start();
                }

                @Override
                public void onSuccess(HttpResponse response) {
                    logger.verbose("onSuccess fetchFeaturesFromApi response: " + response.getBody());
                    // The raw body is stored as the enabled-features string that
                    // flagEnabledInSharedPrefs searches.
                    AccountStore.getInstance().setEnabledFeatures(response.getBody());
                    AuthEvent event = new AuthEvent(AuthEvent.AuthEventType.FeaturesUpdated);
                    // This instance also listens on this bus, but FeaturesUpdated is not a case
                    // onEvent handles, so the post doesn't trigger another fetch.
                    ClientRegistry.getAccountLifecycle().post(event);
                }
            };

            FeatureProductsRequest featureProductsRequest = new FeatureProductsRequest(account.getPhoneNumber());
            // The request is queued under the REQ_GET_FEATURES tag with whatever context the weak
            // reference still holds.
            TokenHeartbeatQueue.getInstance().execute(contextReference.get(), REQ_GET_FEATURES, featureProductsRequest, responseListener);
        } else {
            logger.info("Default phone number not set yet");
        }
    }

    public boolean forceRealmDatabaseDeletion() {
        return getLDFeatureFlag(LD_FLAG_DELETE_REALM, false);
    }

    public boolean getAutoLinkPhoneNumberEnabled() {
        return getLDFeatureFlag(LD_FLAG_AUTO_LINK_PHONE_IN_BACKGROUND, false);
    }

    /**
     * Reads a flag from the local flag map, falling back to the default when it can't be read.
     * For subclassing and testing.
     */
    protected boolean getLDFeatureFlag(String flag, boolean defaultFlag) {
        boolean result = defaultFlag;
        try {
            // If the map has no entry, unboxing the null result throws, the catch logs it, and
            // result keeps the default passed in.
            result = ld_flags.get(flag);
            logger.debug("set flag '" + flag + "' from LaunchDarkly: " + result);

        } catch (Exception e) {
            logger.warn("exception getting LD flag: " + e);
        }
        return result;
    }

    public boolean getPhoneNumberAuthEnabled() {
        // The first read is cached in the field, so later changes to the flag map are not seen by
        // this method.
        if(enablePhoneNumberAuth == null) {
            enablePhoneNumberAuth = getLDFeatureFlag(LD_FLAG_PHONE_AUTH_ENABLED, true);
        }
        logger.info("returning enablePhoneNumberAuth=" + enablePhoneNumberAuth);
        return enablePhoneNumberAuth;
    }

    public boolean getTimelineSuggestionsEnabled() {
        return getLDFeatureFlag(LD_FLAG_TIMELINE_SUGGESTIONS, false);
    }

    public boolean getUpdateCallStateEnabled() {
        //Returns true
        return getLDFeatureFlag(LD_FLAG_UPDATE_CALL_STATE, false);
    }

    /**
     * The event bus calls this for AuthEvent posts on the account-lifecycle bus; event types not
     * listed in the switch are ignored.
     */
    public void onEvent(AuthEvent event) {
        logger.verbose(event.getEventType().toString());
        switch (event.getEventType()) {
            case SelectedSystemNumber:
                AccountStore.getInstance().setEnabledFeatures(null);
                // falls through to refetch the features
            case Reauthed:
            case ForegroundedApp:
                fetchFeaturesFromApi();
                break;
        }
    }

    public boolean showCityStateText() {
        // A non-null override wins; otherwise the value comes from the flag map, with false as the
        // fallback.
        if (showCityStateText != null) {
            logger.verbose("Show City/State text = " + showCityStateText);
            return showCityStateText;
        } else {
            return getLDFeatureFlag(LD_FLAG_NUMBER_PICKER_GEO, false);
        }
    }

    public boolean showContactCardInApp() {
        return getLDFeatureFlag(LD_FLAG_VIEW_CONTACT_CARD_IN_APP, false);
    }

    public boolean showManageSubscriptionCancelSurvey() {
        return getLDFeatureFlag(LD_FLAG_MANAGE_SUBSCRIPTION_CANCEL_SURVEY, false);
    }


    public boolean showManageSubscriptionDialog() {
        return getLDFeatureFlag(LD_FLAG_MANAGE_SUBSCRIPTION_DIALOG, false);
    }

    public boolean showMobileSignUpMvvm() {
        if (mobileSignUpMVVM != null) {
            logger.verbose("Mobile Sign Up MVVM = " + mobileSignUpMVVM);
            return mobileSignUpMVVM;
        } else {
            return getLDFeatureFlag(LD_FLAG_MOBILE_SIGN_UP_MVVM, false);
        }
    }

    public boolean showSpamFilter() { return getLDFeatureFlag(LD_FLAG_SHOW_SPAM_SETTING, false); }

    public boolean showTollFreePrice() {
        if (showTollFreePriceOverride != null) {
            logger.verbose("Overriding 'toll-free-iap' with " + showTollFreePriceOverride);
            return showTollFreePriceOverride;
        } else {
            return getLDFeatureFlag(LD_FLAG_TOLL_FREE_IAP_SHOW_PRICE, false);
        }
    }

    public boolean tollFreeIAPEnabled() {
        if (tollFreeIAPOverride != null) {
            logger.verbose("Overriding 'toll-free-iap' with " + tollFreeIAPOverride);
            return tollFreeIAPOverride;
        } else {
            return getLDFeatureFlag(LD_FLAG_TOLL_FREE_IAP, false);
        }
    }

    public Promise getInitDataForAndroid() {
        new PendingPromise();
        try {
            ld_flags.get(LD_FLAG_INIT_DATA_FOR_ANDROID);
            throw null;
        } catch (Exception e) {
            logger.warn("exception getting LD flag: " + e);
            return Promises.resolved(null);
        }
    }

    public static void init(FeatureFlags mock) {
        // Swaps in the given instance without registering it on the bus or setting crash keys, so
        // the bus won't call its onEvent.
        instance = mock;
    }

}
