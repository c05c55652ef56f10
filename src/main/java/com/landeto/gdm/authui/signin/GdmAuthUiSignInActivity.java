/*
 * Hosts the sign-in flow, swapping the sign-in, second-factor and create-account fragments in one
 * container and keeping the state they share: username, validation type and data, factor id and
 * phone. Process-wide behaviour comes from static setters that must run before launch. Per-launch
 * options such as reauth mode, prefilled 2FA details and toolbar styling arrive as intent extras,
 * are read in onCreate and survive recreation through onSaveInstanceState. onCreate picks the
 * first screen, and the sign-in fragments feed results back through the protected setters and show
 * methods. Failures and cancels call clearValidationState, so a later recreate does not jump back
 * to the second factor.
 */
package com.landeto.gdm.authui.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.auth.persistence.AuthSession;
import com.landeto.gdm.authui.web.AuthenticatedWebViewActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import resources.ids.ColorIds;
import resources.ids.ErrorMessages;
import resources.ids.IdRes;
import resources.ids.LayoutRes;
import app.analytics.event.UserActionEvent;
import app.json2.StatusListener;
import app.activity.RedirectingActivity;
import log.Logger2;
import log.Logs;
import app.ui.theme.AppFont;
import app.ui.theme.ReadinessCheck;
import app.config.OptionsHolder;
import com.landeto.gdm.telephony.ui.login.VerificationFragment;

import y5.SignInStartedEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Main activity that contains the sign in, second factor, and create user
 * fragments
 */
public class GdmAuthUiSignInActivity extends RedirectingActivity {

    private final static Logger2 log = Logs.getLogger(GdmAuthUiSignInActivity.class);

    /**
     * Read by AbstractSignInFragment after a regular sign-in only; a reauth sign-in finishes the
     * activity whatever this holds.
     */
    public static void setFinishOnSuccess(boolean finishOnSuccess) {
        GdmAuthUiSignInActivity.finishOnSuccess = finishOnSuccess;
    }

    /**
     * Each constant's toString gives the lowercase tag sent as the "method" extra of
     * LOGIN_SUCCESS, so REAUTH_2FA becomes "reauth-2fa".
     */
    public enum LoginMethod {
        REGULAR("regular"),
        _2FA("2fa"),
        TAC("tac"),
        REAUTH("reauth"),
        REAUTH_2FA("reauth-2fa");

        private String method;

        LoginMethod(String type) {
            this.method = type;
        }

        @Override
        public String toString() {
            return this.method;
        }
    }

    public enum LoginPresentation {
        EXTERNAL_BROWSER,
        WEBVIEW,
        NATIVE
    }

    /**
     * The static configuration below is shared by every instance of this activity and stays set
     * until changed, so each setter affects all later launches.
     */
    private static String urlPrefix;
    private static String presetUsername;
    /**
     * A non-null class set through setCreateAccountFragmentClass also switches presentationMode to
     * NATIVE.
     */
    private static Class<? extends Fragment> createAccountFragmentClass = null;
    private static Class<? extends Fragment> verificationFragmentClass = VerificationFragment.class;
    private static Class<? extends Fragment> signInFragmentClass = SignInFragment.class;
    private static Class<? extends Fragment> customFragmentClass = null;
    private static boolean fullScreen;
    private static boolean finishOnSuccess = true;
    private static boolean showCreateAccountButton = true;
    private static boolean showForgotPassword = false;
    private static boolean showRememberMe = true;
    private static boolean skipSignInScreen = false;
    private static boolean showSocialLogin = true;
    private static boolean hideLoginHeader = false;
    private static boolean showLegalLinks = false;
    /**
     * The value -1 means no logo; onCreate loads a drawable only for other values.
     */
    private static int logoRes = -1;
    private static LoginPresentation presentationMode =  LoginPresentation.EXTERNAL_BROWSER;
    private static boolean isToolbarVisible = false;
    private static int customRequestCode = -1;
    private static boolean trackLoginEvents = true;
    private static boolean rememberUsername = false;
    private static AppFont brandTheme = AppFont.BOING_BLACK;

    /**
     * Cached so that repeated calls to showSignInFragment reuse one instance. After recreation,
     * onCreate re-reads it from the fragment manager by tag.
     */
    private Fragment signInFragment;
    private SecondFactorFragment secondFactorFragment;

    /**
     * These second-factor fields are filled by the sign-in callbacks or reauth extras, saved
     * across recreation and cleared together by clearValidationState.
     */
    private String currentUsername;
    private String validationType;
    private String validationData;
    private String factorId;
    private String factorPhone;
    private String intentUsername;

    /**
     * Reauth flags come only from the intent extras that startReauthWithOptions sets.
     */
    protected boolean isReauth = false;
    protected boolean showExpiredSessionMessage = false;
    protected boolean is2FAReauth = false;
    protected String reauthWebviewUrl;
    protected AuthenticatedWebViewActivity.WebViewConfig reauthWebviewConfig;
    /**
     * When true, a regular sign-in skips the application's onStateChanged notification. The value
     * comes from the "on-success-just-finish" extra.
     */
    private boolean onSuccessJustFinish = false;
    private boolean defaultScreenIsCreateAccount = false;

    /**
     * Resource ids used by updateToolbar. Intent extras and saved state may replace these
     * defaults.
     */
    private int toolbarTextColorRes = ColorIds.toolbarDefault;
    private int toolbarBackgroundColorRes = ColorIds.toolbarDefault;
    private int toolbarTextRes = ErrorMessages.toolbarTitle;

    public static void setSignInFragmentClass(Class<? extends Fragment> signInFragment) {
        GdmAuthUiSignInActivity.signInFragmentClass = signInFragment;
    }

    public static void setVerificationFragmentClass(Class<? extends Fragment> verificationFragment) {
        GdmAuthUiSignInActivity.verificationFragmentClass = verificationFragment;
    }

    /**
     * @param dismissActivity whether to finish the activity (false when just dismissing dialog)
     */
    public static void showErrorDialog(final FragmentActivity activity, final String title,
                    final String message, final String cancel, final boolean dismissActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        // The button only closes the dialog. When dismissActivity is true, that dismissal finishes
        // the activity through the listener below.
        builder.setPositiveButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // no-op
            }
        });

        Dialog dialog = builder.create();

        if (dismissActivity) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    activity.finish();
                }
            });
        }

        // A dialog needs a live window, so nothing is shown once the activity is finishing.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Reauth without any second-factor details.
     */
    public static void startReauth(Activity context, String reauthWebviewUrl, AuthenticatedWebViewActivity.WebViewConfig config) {
        startReauthWithFactor(context, reauthWebviewUrl, config, null, null, null, null);
    }

    /**
     * Passes no toolbar overrides, so the toolbar keeps its default colors and title.
     */
    public static void startReauthWithFactor(final Activity context,
                                             final String reauthWebviewUrl,
                                             final AuthenticatedWebViewActivity.WebViewConfig config,
                                             final String factorId,
                                             final String factorPhone,
                                             final String factorType,
                                             final String verificationId) {
        startReauthWithOptions(context, reauthWebviewUrl, config, factorId, factorPhone, factorType, verificationId, null, null, null);
    }

    /**
     * Start the sign in activity in reauth mode
     * @param context               context that started this request for a result
     * @param reauthWebviewUrl      URL for the reauth webview
     * @param config                config for the reauth webview
     * @param factorId              for 2-factor authentication
     * @param factorPhone           for 2-factor authentication
     * @param factorType            for 2-factor authentication
     * @param verificationId        for 2-factor authentication
     * @param toolbarBackgroundColorRes background for toolbar
     * @param toolbarTextColorRes       text color for toolbar
     * @param toolbarTextRes            text to show as toolbar title
     */
    public static void startReauthWithOptions(final Activity context,
                                              final String reauthWebviewUrl,
                                              final AuthenticatedWebViewActivity.WebViewConfig config,
                                              final String factorId,
                                              final String factorPhone,
                                              final String factorType,
                                              final String verificationId,
                                              Integer toolbarBackgroundColorRes,
                                              Integer toolbarTextColorRes,
                                              Integer toolbarTextRes) {
        // SINGLE_TOP reuses an instance already at the top of the task instead of stacking
        // another.
        Intent intent = new Intent(context, GdmAuthUiSignInActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("isReauth",true);

        // The expired-session toast appears only when a session is still stored at the moment
        // reauth starts.
        intent.putExtra("showExpiredSessionMessage", AccountStore.getInstance().getCurrentSession() != null);

        // Only non-null values are added, so onCreate reads null for the rest. A factorId also
        // marks the launch as a 2FA reauth, which makes back and cancel finish the activity.
        if (factorId != null) {
            intent.putExtra("factorId", factorId);
            intent.putExtra("is2FAReauth", true);
        }
        if (factorPhone != null) {
            intent.putExtra("factorPhone", factorPhone);
        }
        if (factorType != null) {
            intent.putExtra("validationType", factorType);
        }
        if (verificationId != null) {
            intent.putExtra("validationData", verificationId);
        }

        if (reauthWebviewUrl != null) {
            intent.putExtra("reauthWebviewUrl", reauthWebviewUrl);
        }

        if (config != null) {
            intent.putExtra("reauthWebviewConfig", config);
        }

        // Reauth always shows the toolbar. A null resource here leaves the matching default in
        // place, because onCreate's Bundle lookup falls back to the default when the stored value
        // is null.
        intent.putExtra("isToolbarVisible", true);
        intent.putExtra("toolbarBackgroundColorRes", toolbarBackgroundColorRes);
        intent.putExtra("toolbarTextColorRes", toolbarTextColorRes);
        intent.putExtra("toolbarTextRes", toolbarTextRes);
        // The caller receives the result under request code 1221: RESULT_OK after a successful
        // reauth sign-in, and the RESULT_CANCELED set in onCreate otherwise.
        context.startActivityForResult(intent, 1221);
    }

    /**
     * Precondition for every launch: setPresetUsername must have supplied a non-empty value, or
     * onCreate throws after the first screen is already set up.
     */
    private void requireUsername() {
        if (presetUsername == null || presetUsername.isEmpty()) {
            throw new RuntimeException(getString(ErrorMessages.presetUsernameMissing));
        }
    }

    public static boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Without a prefix the string comes back unchanged. With one, the string is URL-encoded as
     * UTF-8 and appended, so "a b@c" becomes the prefix followed by "a+b%40c". UTF-8 is always
     * supported, so the catch is not reached in practice.
     */
    public static String withUrlPrefix(String str) {
        if (urlPrefix != null && ! urlPrefix.isEmpty()) {
            try {
                return urlPrefix + URLEncoder.encode(str, "utf-8");
            } catch (UnsupportedEncodingException ex) {
                // not going to happen
            }
        }
        return str;
    }

    public static boolean isHideLoginHeader() {
        return hideLoginHeader;
    }

    static int getLogoRes() {
        return logoRes;
    }

    public static LoginPresentation getPresentationMode() {
        return presentationMode;
    }

    public static boolean isFinishOnSuccess() {
        return finishOnSuccess;
    }

    public static boolean isRememberUsername() {
        return rememberUsername;
    }

    /**
     * Returns null when no class is set or the no-argument constructor fails, so callers must
     * handle null; createVerificationFragment works the same way.
     */
    static Fragment createCustomFragment() {
        if (customFragmentClass == null) {
            return null;
        }

        try {
            return (Fragment) customFragmentClass.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public static int getCustomRequestCode() {
        return customRequestCode;
    }

    static Fragment createVerificationFragment() {
        if (verificationFragmentClass == null) {
            return null;
        }

        try {
            return (Fragment) verificationFragmentClass.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public static AppFont getBrandTheme() {
        return brandTheme;
    }

    static boolean isFragmentEnabled() { return showRememberMe; }

    static boolean isEmailFlowEnabled() {
        return skipSignInScreen;
    }

    public static boolean isSocialLoginShown() {
        return showSocialLogin;
    }

    static boolean isLegalLinksShown() {
        return showLegalLinks;
    }

    public static boolean isForgotPasswordShown() {
        return showForgotPassword;
    }

    /**
     * The UserActionEvent is always sent, with "source" set to "Android" unless extras overrides
     * it. Firebase logging follows only when trackLoginEvents is true.
     */
    private void trackEvent(String eventName, Map<String, String> extras) {
        UserActionEvent event = new UserActionEvent(((StatusListener) getApplication()).getTag(), new Date().getTime(),
                getClass().getSimpleName(), eventName);
        event.setResultSuccessful(Boolean.TRUE);

        Map<String, String> eventData = new HashMap<String, String>();
        eventData.put("source", "Android");
        if (extras != null) {
            eventData.putAll(extras);
        }
        event.setInputData(eventData);
        event.send();

        if (!trackLoginEvents) {
            return;
        }

        // LOGIN_SUCCESS becomes a fixed "login" bundle whose shopper_id comes from the map
        // trackLoginSuccess passes, and it is null when no session token existed. Every other
        // event copies each key of eventData into the bundle.
        if (eventName.equals("LOGIN_SUCCESS")) {
            Bundle bundle = new Bundle();
            bundle.putString("method", "LOGIN");
            bundle.putBoolean("success", true);
            bundle.putString("source", "Android");
            bundle.putString("shopper_id", extras.get("shopper_id"));
            FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("login", bundle);
        }
        else {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : eventData.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("login", bundle);
        }
    }

    /**
     * Clearing first means a later save or recreate no longer holds second-factor details.
     */
    private void resetToSignIn() {
        clearValidationState();
        showSignInFragment();
    }

    public static void setPresetUsername(String presetUsername) {
        GdmAuthUiSignInActivity.presetUsername = presetUsername;
    }

    public static void setFullScreen(boolean fullScreen) {
        GdmAuthUiSignInActivity.skipSignInScreen = fullScreen;
    }

    /**
     * A null class leaves presentationMode as it was.
     */
    public static void setCreateAccountFragmentClass(Class<? extends Fragment> createAccountFragmentClass) {
        if (createAccountFragmentClass != null) {
            presentationMode = LoginPresentation.NATIVE;
        }
        GdmAuthUiSignInActivity.createAccountFragmentClass = createAccountFragmentClass;
    }

    protected void setCurrentUsername(String currentUsername){
        this.currentUsername = currentUsername;
    }

    protected void setValidationData(String validationDetail) {
        this.validationData = validationDetail;
    }

    protected void setFactorId(String factorId) {
        this.factorId = factorId;
    }
    public void setFactorPhone(String factorPhone) {
        this.factorPhone = factorPhone;
    }

    protected void setValidationType(String validationType) {
        this.validationType = validationType;
    }

    /**
     * The instance is created once and reused. The tag check keeps repeated calls, including ones
     * after recreation, from replacing a fragment that is already shown.
     */
    protected void showSecondFactorFragment() {
        if (secondFactorFragment == null) {
            secondFactorFragment = SecondFactorFragment.newInstance(presetUsername);
        }

        if (getSupportFragmentManager().findFragmentByTag("2ndFactorFragment") == null) {
            getSupportFragmentManager().beginTransaction().replace(IdRes.fragmentContainer,
                    secondFactorFragment, "2ndFactorFragment").commit();
        }

    }

    /**
     * A custom class is built through its public no-argument constructor. If that throws, the
     * error is logged and the default SignInFragment is used instead.
     */
    protected void showSignInFragment() {
        if (signInFragment == null) {
            try {
                if (signInFragmentClass == SignInFragment.class) {
                    signInFragment = SignInFragment.newInstance(presetUsername);
                } else {
                    signInFragment = signInFragmentClass.newInstance();
                }
            }
            catch (Exception ex) {
                log.error("Unable to instantiate sign in fragment " + signInFragmentClass + ".  Using default. ", ex);
                signInFragment = SignInFragment.newInstance(presetUsername);
            }
        }

        // When a fragment with this tag already exists, it is only made visible (allowing state
        // loss) rather than replaced again.
        if (getSupportFragmentManager().findFragmentByTag("signInFragment") == null) {
            getSupportFragmentManager().beginTransaction().replace(IdRes.fragmentContainer, signInFragment,
                    "signInFragment").commit();
        } else {
            getSupportFragmentManager().beginTransaction().show(signInFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Creates the custom create account fragment, if one is set
     *
     * @return a custom create account fragment, or null
     */
    public Fragment createAccountFragment() {
        // With no class set, or when construction throws, the exception is logged and null is
        // returned; showCreateAccount then falls back to CreateUserFragment.
        try {
            return createAccountFragmentClass.newInstance();
        } catch (Exception e) {
            log.error("Unable to instantiate custom create account fragment " + createAccountFragmentClass + ".  Using default. ", e);
            return null;
        }
    }

    protected String getCurrentUsername(){
        return currentUsername;
    }

    /**
     * True only during a 2FA reauth whose validation type is "p_sms"; a null type gives false.
     */
    public boolean isSmsSecondFactor() {
        if (getValidationTypeValue() == null) {
            return false;
        }

        return is2FAReauth && getValidationTypeValue().equals("p_sms");
    }

    /**
     * Returns "" when nothing was saved. It needs sharedPreferences, which onCreate assigns.
     */
    public String getLastUsername() {
        return sharedPreferences.getString("lastUsername", "");
    }

    public boolean isOnSuccessJustFinish() {
        return onSuccessJustFinish;
    }

    String getIntentUsername() {
        return intentUsername;
    }

    protected String getValidationDataValue() {
        return validationData;
    }
    protected String getFactorIdValue() {
        return factorId;
    }

    /**
     * Keeps the last two characters and replaces every digit before them with #, so "555-0123"
     * becomes "###-##23". factorPhone must be non-null and at least two characters long.
     */
    protected String maskPhone() {
        String digits = factorPhone.substring(factorPhone.length()-2, factorPhone.length());
        String masked = factorPhone.substring(0, factorPhone.length()-2).replaceAll("\\d","#");
        return masked + digits;
    }

    protected String getValidationTypeValue() {
        return validationType;
    }

    /**
     * The toolbar becomes the action bar only when none is installed and it should be visible.
     * When hidden, an existing action bar is hidden too. When shown, the title is turned off and
     * the up arrow is enabled, which onOptionsItemSelected maps to onBackPressed.
     */
    protected void updateToolbar(boolean isToolbarVisible) {
        Toolbar toolbar = (Toolbar) findViewById(IdRes.toolbar);
        toolbar.setVisibility(isToolbarVisible ? View.VISIBLE : View.GONE);
        toolbar.setBackgroundColor(getResources().getColor(toolbarBackgroundColorRes));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null && isToolbarVisible) {
            setSupportActionBar(toolbar);
            actionBar = getSupportActionBar();
        }
        if (actionBar != null) {
            if (isToolbarVisible) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            } else {
                actionBar.hide();
            }
        }
    }

    protected void onLoginButtonClicked() {
        trackEvent("LOGIN_BUTTON_CLICKED", null);
    }

    @Override
    public void onBackPressed() {
        // Order matters: a 2FA reauth always finishes, even with the second-factor fragment
        // showing, before the fragment checks run.
        if (is2FAReauth) {
            finish();
        } else if (getSupportFragmentManager().findFragmentByTag("2ndFactorFragment") != null) {
            resetToSignIn();
        } else if (getSupportFragmentManager().findFragmentByTag("createAccountFragment") != null) {
            // a createAccountFragment implementing ReadinessCheck that reports ready keeps the user on it
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("createAccountFragment");
            if (!(fragment instanceof ReadinessCheck) || !((ReadinessCheck) fragment).isReady()) {
                resetToSignIn();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Assigned in onCreate; saveLastUsername and getLastUsername depend on it.
     */
    public SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // First, check for extras sent to the activity via intent
        if (getIntent().getExtras() != null) {
            // Extras are read before super.onCreate. The saved-state block below then overrides
            // the values it also stores.
            isReauth = getIntent().getExtras().getBoolean("isReauth", false);
            showExpiredSessionMessage = getIntent().getExtras().getBoolean("showExpiredSessionMessage", false);
            reauthWebviewUrl = getIntent().getExtras().getString("reauthWebviewUrl", null);
            // Without this extra an empty default config is built, so reauthWebviewConfig is
            // non-null whenever the intent has extras.
            reauthWebviewConfig = getIntent().hasExtra("reauthWebviewConfig") ? (AuthenticatedWebViewActivity.WebViewConfig)getIntent().getSerializableExtra("reauthWebviewConfig") : new AuthenticatedWebViewActivity.WebViewConfig();
            is2FAReauth = getIntent().getExtras().getBoolean("is2FAReauth", false);
            factorId = getIntent().getExtras().getString("factorId", null);
            factorPhone = getIntent().getExtras().getString("factorPhone", null);
            validationType = getIntent().getExtras().getString("validationType", null);
            validationData = getIntent().getExtras().getString("validationData", null);

            isToolbarVisible = getIntent().getExtras().getBoolean("isToolbarVisible", false);
            toolbarBackgroundColorRes = getIntent().getExtras().getInt("toolbarBackgroundColorRes", toolbarBackgroundColorRes);
            toolbarTextColorRes = getIntent().getExtras().getInt("toolbarTextColorRes", toolbarTextColorRes);
            toolbarTextRes = getIntent().getExtras().getInt("toolbarTextRes", toolbarTextRes);
            intentUsername = getIntent().getExtras().getString("username", null);
            defaultScreenIsCreateAccount = getIntent().getExtras().getBoolean("defaultScreenIsCreateAccount", false);
        }
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.signInActivity);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // On recreation the fragment fields are re-linked by tag, and the validation and toolbar
        // values come from the saved bundle.
        if(savedInstanceState!=null){
            signInFragment = getSupportFragmentManager().findFragmentByTag("signInFragment");
            secondFactorFragment = (SecondFactorFragment) getSupportFragmentManager().findFragmentByTag("2ndFactorFragment");
            validationType = savedInstanceState.getString("validationType", null);
            validationData = savedInstanceState.getString("validationData", null);
            factorId = savedInstanceState.getString("factorId", null);
            factorPhone = savedInstanceState.getString("factorPhone", null);
            onSuccessJustFinish = savedInstanceState.getBoolean("onSuccessJustFinish", false);

            isToolbarVisible = savedInstanceState.getBoolean("isToolbarVisible", false);
            toolbarBackgroundColorRes = savedInstanceState.getInt("toolbarBackgroundColorRes", toolbarBackgroundColorRes);
            toolbarTextColorRes = savedInstanceState.getInt("toolbarTextColorRes", toolbarTextColorRes);
            toolbarTextRes = savedInstanceState.getInt("toolbarTextRes", toolbarTextRes);
            intentUsername = savedInstanceState.getString("username", null);
        }

        int logo = getLogoRes();
        if (-1 != logo) {
            Drawable image = getResources().getDrawable(logo);
            if (image != null) {
                ImageView logoImageView = (ImageView) findViewById(IdRes.logo);
                if (logoImageView != null) {
                    logoImageView.setBackground(image);
                    logoImageView.setVisibility(View.VISIBLE);
                }
            }
        }

        // The default result stands until a reauth sign-in sets RESULT_OK.
        setResult(Activity.RESULT_CANCELED);

        updateToolbar(isToolbarVisible);

        // Read after the saved state, so the launch extra wins over the restored value.
        onSuccessJustFinish = getIntent().getBooleanExtra("on-success-just-finish", false);

        if (showExpiredSessionMessage) {
            Toast.makeText(this, getResources().getString(ErrorMessages.sessionExpired), Toast.LENGTH_LONG).show();
        }

        // The first screen is chosen in order: create account if requested, otherwise the second
        // factor when its details are complete, else sign-in. An SMS factor also needs a phone:
        // type "p_sms" with data and factorId but no factorPhone falls through to sign-in. Any
        // other type with those three set goes straight to the second factor.
        if (defaultScreenIsCreateAccount) {
            showCreateAccount();
        } else if (validationType != null && validationData != null && factorId != null && (factorPhone != null || !validationType.equals("p_sms"))) {
            // second factor details are known, so skip the sign in fragment
            showSecondFactorFragment();
        } else {
            trackLoginScreenViewed();
            showSignInFragment();
        }

        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // Posted on every creation, including recreation after a configuration change.
        OptionsHolder.getInstance().signInStartedEvents.post(new SignInStartedEvent());

        requireUsername();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the fields that onCreate restores. The "username" key holds intentUsername, not
        // currentUsername.
        super.onSaveInstanceState(outState);
        outState.putString("validationType",validationType);
        outState.putString("validationData",validationData);
        outState.putString("factorId",factorId);
        outState.putString("factorPhone",factorPhone);
        outState.putBoolean("onSuccessJustFinish",onSuccessJustFinish);

        outState.putBoolean("isToolbarVisible", isToolbarVisible);
        outState.putInt("toolbarBackgroundColorRes", toolbarBackgroundColorRes);
        outState.putInt("toolbarTextColorRes", toolbarTextColorRes);
        outState.putInt("toolbarTextRes", toolbarTextRes);
        outState.putString("username", intentUsername);
    }

    protected void trackLoginScreenViewed() {
        trackEvent("LOGIN_SCREEN_VIEWED", null);
    }

    /**
     * shopper_id is added only when a session with a token exists; "method" is the enum's
     * lowercase tag.
     */
    public void trackLoginSuccess(LoginMethod loginMethod) {
        Map<String, String> extras = new HashMap<String, String>();
        AuthSession session = AccountStore.getInstance().getCurrentSession();
        if (session != null && session.getToken() != null) {
            extras.put("shopper_id", session.getToken().getShopperId());
        }
        extras.put("method", loginMethod.toString());
        trackEvent("LOGIN_SUCCESS", extras);
    }

    /**
     * Swap the fragment to the create account fragment (custom if provided)
     */
    public void showCreateAccount() {
        // Because of the tag check, a create-account fragment already in the container is kept,
        // and the one built here is dropped.
        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment createAccountFragment = createAccountFragment();
        if (createAccountFragment == null) {
            createAccountFragment = CreateUserFragment.newInstance(presetUsername);
        }

        if (fragmentManager.findFragmentByTag("createAccountFragment") == null) {
            fragmentManager.beginTransaction().replace(IdRes.fragmentContainer, createAccountFragment, "createAccountFragment").commit();
        }
    }

    public void onLoginCancel() {
        // Both paths below start from cleared factor details.
        clearValidationState();
        if (is2FAReauth) {
            // A cancelled 2FA reauth returns to the calling activity
            // instead of the regular login screen.
            finish();
        }
        else {
            showSignInFragment();
        }
    }

    /**
     * Resetting all four fields makes onCreate's second-factor condition false on the next
     * recreate.
     */
    protected void clearValidationState() {
        validationType = null;
        validationData = null;
        factorId = null;
        factorPhone = null;
    }

    /**
     * Stores the session's user name only when rememberUsername is on and a non-empty name exists.
     * commit writes synchronously.
     */
    public void saveLastUsername() {
        if(!rememberUsername) {
            return;
        }
        AuthSession session = AccountStore.getInstance().getCurrentSession();
        if(session == null || session.getInfo() == null) {
            return;
        }
        String username = session.getInfo().getUserName();
        if(username == null || username.isEmpty()) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lastUsername", username);
        editor.commit();
    }
}
