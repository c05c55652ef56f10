/*
 * Keeps app settings and per-user state in one private SharedPreferences file behind a single
 * instance, which init must create before getInstance returns non-null. Every write uses apply, so
 * later reads see it at once while the disk write happens in the background. Per-thread and
 * per-media values use a key prefix plus the id. Auth-by-phone data is stored as Gson JSON, and
 * the onboarding back stack as a comma-joined string. clearUserData wipes the file but carries the
 * device uuid over.
 */
package com.landeto.gdm.telephony.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.account.Account;
import app.account.AuthByPhoneResponse;
import onboarding.OnBoardingStepType;

/**
 * The app's settings and per-user state, kept in one SharedPreferences file. Ids and counts that
 * are not stored read as -1 (notification ids, cached heights) or 0 (unread counts).
 */
public class AppPreferences {

    /**
     * The file name; renaming it leaves existing stored values unread.
     */
    private static final String PREFS_NAME = "gdprefs";
    private static final String KEY_ACC = "acc";
    private static final String KEY_ACC_PHONE = "AccPhone";
    private static final String KEY_CALLER = "caller";
    private static final String KEY_DEVICE_PHONE = "DevicePhoneNumber";
    private static final String KEY_SIGN_IN_PHONE = "sign_in_phone_number";
    private static final String KEY_AUTH_BY_PHONE = "auth_by_phone_data";
    private static final String KEY_ABP_ON_CLOSE = "abp_on_close";
    private static final String KEY_ABP_USERNAME_COMPLETED = "abp_username_completed";
    private static final String KEY_SHOPPER_EMAIL = "shopper_email";
    private static final String KEY_FAKE_UUID = "fake_uuid";
    private static final String KEY_BLOCKED_NUMBERS = "BlockedNumbersList";
    private static final String KEY_BLOCKED_CHECKED = "blocked_number_checked";
    private static final String KEY_DELETE_EVENTS_CHECKED = "delete_events_checked";
    private static final String KEY_BUSINESS_HOURS = "business_hours";
    private static final String KEY_SPAM_FILTER = "spam_filter";
    private static final String KEY_LAST_DIALED = "last_dialed_number";
    private static final String KEY_FOREGROUNDED_THREAD = "foregrounded_thread";
    private static final String KEY_NEXT_NOTIFICATION_ID = "next_notification_id";
    /**
     * Prefix keys: the stored key is prefix plus id, for example "unread_msg_" with thread "t7"
     * gives "unread_msg_t7".
     */
    private static final String KEY_NOTIFICATION_ID = "notification_id_";
    private static final String KEY_UNREAD_MSG = "unread_msg_";
    private static final String KEY_UNREAD_VOICEMAIL = "unread_voicemail_";
    private static final String KEY_UNREAD_MISSED_CALL = "unread_missed_call_";
    private static final String KEY_CACHE_HEIGHT = "cache_height_";
    private static final String KEY_TIMELINE_INVALID = "timeline_invalid";
    private static final String KEY_NEEDS_VERIFICATION = "needs_verification";
    private static final String KEY_OVERLAY_TUTORIAL = "show_overlay_tutorial";
    private static final String KEY_SKIP_CONTACTS = "skip_contacts_permissions";
    private static final String KEY_ONBOARDING_COMPLETED = "onboarding_completed";
    private static final String KEY_ONBOARDING_STEP = "onboarding_step";
    private static final String KEY_ONBOARDING_BACK_STACK = "onboarding_back_stack";
    private static final String KEY_ADD_PAYMENT_COMPLETED = "add_payment_method_completed";
    private static final String KEY_PURCHASED_SKU = "purchased_sku";
    private static final String KEY_PURCHASE_TOKEN = "purchase_token";

    /**
     * Null until init runs; getInstance returns whatever init last created.
     */
    private static AppPreferences instance;
    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new AppPreferences(context);
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    /**
     * Each helper writes one key through apply; putting a null string removes that key instead of
     * storing null.
     */
    private void put(String key, String value) { prefs.edit().putString(key, value).apply(); }

    private void put(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }

    private void put(String key, int value) { prefs.edit().putInt(key, value).apply(); }

    /** Clears everything stored for the signed-in user; the device id stays. */
    public void clearUserData() {
        // The uuid is read before clearing; the editor applies clear before its puts, so the uuid
        // written in the same edit survives. A null uuid leaves no key.
        String uuid = getFakeUuid();
        prefs.edit().clear().putString(KEY_FAKE_UUID, uuid).apply();
    }

    /** The selected account's uid and phone number; null clears both. */
    public void setSelectedAccount(Account account) {
        // Both keys change in one edit; a null account removes both, because the values are null
        // strings.
        prefs.edit().putString(KEY_ACC, account == null ? null : account.getUid())
                .putString(KEY_ACC_PHONE, account == null ? null : account.getPhoneNumber()).apply();
    }

    public String getAcc() { return prefs.getString(KEY_ACC, null); }

    public String getAccPhone() { return prefs.getString(KEY_ACC_PHONE, null); }

    public void setCaller(String caller) { put(KEY_CALLER, caller); }

    public String getDevicePhoneNumber() { return prefs.getString(KEY_DEVICE_PHONE, null); }

    public void setDevicePhoneNumber(String number) { put(KEY_DEVICE_PHONE, number); }

    public void clearDevicePhoneNumber() { prefs.edit().remove(KEY_DEVICE_PHONE).apply(); }

    public String getSignInPhoneNumber() { return prefs.getString(KEY_SIGN_IN_PHONE, null); }

    public void setSignInPhoneNumber(String number) { put(KEY_SIGN_IN_PHONE, number); }

    public AuthByPhoneResponse getAuthByPhoneData() {
        // With nothing stored, Gson gets a null string and returns null.
        return new Gson().fromJson(prefs.getString(KEY_AUTH_BY_PHONE, null), AuthByPhoneResponse.class);
    }

    public void setAuthByPhoneData(AuthByPhoneResponse data) {
        // A null value removes the stored JSON.
        put(KEY_AUTH_BY_PHONE, data == null ? null : new Gson().toJson(data));
    }

    public boolean isAbpOnClose() { return prefs.getBoolean(KEY_ABP_ON_CLOSE, false); }

    public void setAbpOnClose(boolean value) { put(KEY_ABP_ON_CLOSE, value); }

    public void setAuthByPhoneUsernameCompleted(boolean value) { put(KEY_ABP_USERNAME_COMPLETED, value); }

    public String getShopperEmail() { return prefs.getString(KEY_SHOPPER_EMAIL, null); }

    public void setShopperEmail(String email) { put(KEY_SHOPPER_EMAIL, email); }

    public String getFakeUuid() { return prefs.getString(KEY_FAKE_UUID, null); }

    public void setFakeUuid(String uuid) { put(KEY_FAKE_UUID, uuid); }

    public Set<String> getBlockedNumbersList() {
        // The set from getStringSet must not be modified, so callers get a copy they may change.
        return new HashSet<>(prefs.getStringSet(KEY_BLOCKED_NUMBERS, new HashSet<String>()));
    }

    public void setBlockedNumbersList(Set<String> numbers) {
        // Stores a copy, so later changes to the caller's set don't touch the stored one.
        prefs.edit().putStringSet(KEY_BLOCKED_NUMBERS, new HashSet<>(numbers)).apply();
    }

    public void setBlockedPhoneNumberChecked(boolean checked) { put(KEY_BLOCKED_CHECKED, checked); }

    public boolean isDeleteEventsChecked() { return prefs.getBoolean(KEY_DELETE_EVENTS_CHECKED, false); }

    public void setDeleteEventsChecked(boolean checked) { put(KEY_DELETE_EVENTS_CHECKED, checked); }

    /**
     * Unlike the other strings, business hours read as "" rather than null when unset.
     */
    public String getBusinessHours() { return prefs.getString(KEY_BUSINESS_HOURS, ""); }

    public void setBusinessHours(String json) { put(KEY_BUSINESS_HOURS, json); }

    public boolean isSpamFilter() { return prefs.getBoolean(KEY_SPAM_FILTER, false); }

    public void setSpamFilter(boolean on) { put(KEY_SPAM_FILTER, on); }

    public String getLastDialedNumber() { return prefs.getString(KEY_LAST_DIALED, null); }

    public void setLastDialedNumber(String number) { put(KEY_LAST_DIALED, number); }

    public String getForegroundedThread() { return prefs.getString(KEY_FOREGROUNDED_THREAD, null); }

    public void setForegroundedThread(String threadId) { put(KEY_FOREGROUNDED_THREAD, threadId); }

    /**
     * The next id counter starts at 0, while a thread with no stored notification id reads -1.
     */
    public int getNextNotificationId() { return prefs.getInt(KEY_NEXT_NOTIFICATION_ID, 0); }

    public void setNextNotificationId(int id) { put(KEY_NEXT_NOTIFICATION_ID, id); }

    public int getNotificationId(String threadId) { return prefs.getInt(KEY_NOTIFICATION_ID + threadId, -1); }

    public void setNotificationId(String threadId, int id) { put(KEY_NOTIFICATION_ID + threadId, id); }

    public int getUnreadMsg(String threadId) { return prefs.getInt(KEY_UNREAD_MSG + threadId, 0); }

    public void setUnreadMsg(String threadId, int count) { put(KEY_UNREAD_MSG + threadId, count); }

    public int getUnreadVoicemail(String threadId) { return prefs.getInt(KEY_UNREAD_VOICEMAIL + threadId, 0); }

    public void setUnreadVoicemail(String threadId, int count) { put(KEY_UNREAD_VOICEMAIL + threadId, count); }

    public int getUnreadMissedCall(String threadId) { return prefs.getInt(KEY_UNREAD_MISSED_CALL + threadId, 0); }

    public void setUnreadMissedCall(String threadId, int count) { put(KEY_UNREAD_MISSED_CALL + threadId, count); }

    public void clearUnreadCounts(String threadId) {
        // One edit removes all three counts for the thread, so each getter reads 0 afterwards.
        prefs.edit().remove(KEY_UNREAD_MSG + threadId).remove(KEY_UNREAD_VOICEMAIL + threadId)
                .remove(KEY_UNREAD_MISSED_CALL + threadId).apply();
    }

    /**
     * The int is boxed into an Integer, which is never null; it is -1 when no height is stored.
     */
    public Integer getCacheHeight(String mediaId) { return prefs.getInt(KEY_CACHE_HEIGHT + mediaId, -1); }

    public void setCacheHeight(String mediaId, int height) { put(KEY_CACHE_HEIGHT + mediaId, height); }

    public void setTimelineInvalid(boolean invalid) { put(KEY_TIMELINE_INVALID, invalid); }

    public void setNeedsVerification(boolean needs) { put(KEY_NEEDS_VERIFICATION, needs); }

    public void setShouldShowOverlayTutorial(boolean show) { put(KEY_OVERLAY_TUTORIAL, show); }

    public boolean getSkipContactsPermissions() { return prefs.getBoolean(KEY_SKIP_CONTACTS, false); }

    /**
     * The Boolean is unboxed for the write, so the argument must not be null.
     */
    public void setSkipContactsPermissions(Boolean skip) { put(KEY_SKIP_CONTACTS, skip); }

    public boolean isOnBoardingCompleted() { return prefs.getBoolean(KEY_ONBOARDING_COMPLETED, false); }

    public void setOnBoardingCompleted(boolean completed) { put(KEY_ONBOARDING_COMPLETED, completed); }

    public void setOnBoardingStep(int step) { put(KEY_ONBOARDING_STEP, step); }

    public boolean isAddPaymentMethodCompleted() { return prefs.getBoolean(KEY_ADD_PAYMENT_COMPLETED, false); }

    public void setAddPaymentMethodCompleted(boolean completed) { put(KEY_ADD_PAYMENT_COMPLETED, completed); }

    public void setPurchasedProduct(String sku, String purchaseToken) {
        // The SKU and purchase token are written together in one edit.
        prefs.edit().putString(KEY_PURCHASED_SKU, sku).putString(KEY_PURCHASE_TOKEN, purchaseToken).apply();
    }

    /** The onboarding back stack, kept as step values separated by commas, last pushed at the end. */
    private List<String> onboardingBackStack() {
        List<String> stack = new ArrayList<>();
        // Empty pieces are dropped, so an unset key ("") gives an empty stack; "2,4" gives ["2",
        // "4"].
        for (String s : prefs.getString(KEY_ONBOARDING_BACK_STACK, "").split(",")) {
            if (!s.isEmpty()) stack.add(s);
        }
        return stack;
    }

    public void pushOnboardingStep(OnBoardingStepType step) {
        List<String> stack = onboardingBackStack();
        // Appends the step's numeric value; for example "2,4" and a step valued 7 become "2,4,7".
        stack.add(String.valueOf(step.getValue()));
        put(KEY_ONBOARDING_BACK_STACK, String.join(",", stack));
    }

    /** Removes and returns the last pushed step; null when the stack is empty. */
    public OnBoardingStepType popOnboardingStep() {
        List<String> stack = onboardingBackStack();
        if (stack.isEmpty()) return null;
        // Takes the last entry: "2,4,7" yields 7 and leaves "2,4". Only numbers written by push
        // parse here; any other text throws NumberFormatException.
        int value = Integer.parseInt(stack.remove(stack.size() - 1));
        // The shortened stack is saved before the lookup, so the entry is removed even when no
        // type matches.
        put(KEY_ONBOARDING_BACK_STACK, String.join(",", stack));
        for (OnBoardingStepType type : OnBoardingStepType.values()) {
            if (type.getValue() == value) return type;
        }
        // Null here means the popped value matched no OnBoardingStepType.
        return null;
    }

    /**
     * After removal the stack reads as empty, and pop returns null.
     */
    public void clearOnboardingBackStack() { prefs.edit().remove(KEY_ONBOARDING_BACK_STACK).apply(); }
}
