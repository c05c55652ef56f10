/*
 * Drives a sign-in screen that sends username and password requests, handles second-factor and
 * TOTP validation, and optionally stores an encrypted password so a fingerprint can sign the user
 * in later. A button tap or fingerprint success goes through attemptSignIn, which sends one of two
 * request types with this fragment as callback. The AuthCallbacks methods then enroll the
 * fingerprint, pick a second factor, start validation with a stored TOTP secret, or show an error
 * dialog and reset the buttons. Enrollment state lives in default SharedPreferences, and prefs is
 * only set in onCreateView. Pending requests are cancelled by tag in onStop and onDestroyView.
 */
package com.landeto.gdm.authui.signin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import networking.ApiClient;
import auth.callback.AuthCallbacks;
import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.auth.persistence.TotpSecretData;
import com.landeto.gdm.auth.persistence.TotpSecretStore;
import com.landeto.gdm.auth.signin.responses.GdmAuthSuccessResponsePostSignIn;
import com.landeto.gdm.authui.totp.TotpFragment;
import com.landeto.gdm.authui.web.AuthenticatedWebViewActivity;
import com.landeto.gdm.uxcore.GdmUXCoreFontButton;
import com.landeto.gdm.uxcore.GdmUXCoreFontTextView;
import auth.dispatch.AuthDispatcher;
import networking.request.Environment2;
import app.config.OptionsHolder;
import auth.validate.ValidateRequest;
import auth.model.AuthErrorResponse;
import auth.model.AuthSuccessResponse;
import app.auth.fingerprint.FingerprintAuthHelper;
import app.auth.fingerprint.FingerprintCryptoHelper;
import app.auth.fingerprint.FingerprintDialogFragment;
import app.json2.StatusListener;
import resend.ResendRequest;
import resendcallbacks.ResendCallback;
import resources.ids.ColorIds;
import resources.ids.DrawableIds;
import resources.ids.ErrorMessages;
import resources.ids.IdRes;
import resources.ids.LayoutRes;
import auth.sso2.AuthResponse;
import q5.SignInResult;
import app.auth3.TokenRequest;
import app.auth3.UsernameSignInRequest;
import app.ui.theme.AppFont;
import app.ui.theme.ColorPalette;
import app.ui.theme.FontManager;
import app.ui.theme.KeyboardUtils;
import tracking.CreateAccountEvent;
import tracking.NavigationEvent;
import tracking.PasswordFieldEvent;
import tracking.SignInAttemptEvent;
import tracking.UsernameFieldEvent;
import app.util2.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sign in screen
 *
 * Handles the sign in process
 *
 */

public class SignInFragment extends AbstractSignInFragment implements AuthCallbacks,
                                                                     FingerprintDialogFragment.FingerprintListener{

  /**
   * Default SharedPreferences, assigned in onCreateView; it holds the "enrolledUsers" string set
   * and one "<username>_pass" encrypted password entry per enrolled user.
   */
  private SharedPreferences prefs;

  private EditText usernameField;
  private EditText passwordField;
  private GdmUXCoreFontButton signInButton;
  private GdmUXCoreFontButton createAccountButton;
  private ProgressBar signInProgress;
  private ProgressBar createAccountProgress;
  /**
   * Read from the "appId" argument in onCreateView, falling back to "" when no arguments are set,
   * and sent with every sign-in request body.
   */
  private String appId;
  private Button fingerprintButton;
  private CheckBox rememberCheckBox;
  private GdmUXCoreFontTextView headerText;
  /**
   * Second-factor dialog shown by startValidation; dismissValidation closes it on success or
   * failure, and it stays null until validation first starts.
   */
  private com.landeto.gdm.authui.totp.TotpFragment totpFragment;
  /**
   * Set to false on the first onInvalidCode, so only that first invalid code in this fragment
   * instance retries with a stored TOTP secret.
   */
  private boolean firstAttempt = true;

  /**
   * Created only on API 23+ when fingerprint hardware is available and social login is shown;
   * onPause null-checks it for that reason.
   */
  private FingerprintDialogFragment fingerprintDialog;

  /**
   * Exact, case-sensitive match of the typed username against the stored "enrolledUsers" set;
   * returns false before onCreateView has loaded prefs.
   */
  private boolean isEnrolledUser(String usernameString){
    if(prefs == null){return false;}
    Set<String> set = prefs.getStringSet("enrolledUsers", new HashSet<String>());
    return set.contains(usernameString);
  }

  /**
   * True only while a sign-in started by fingerprint success (onSuccess with no arguments) is in
   * flight; the sign-in button clears it, so maybeEnrollFingerprint can tell a stored password
   * from a typed one.
   */
  private boolean enrollPending = false;
  /**
   * Tracks the remember checkbox; onResume also sets it for enrolled users, and
   * maybeEnrollFingerprint saves credentials only while it is true.
   */
  private boolean rememberRequested = false;

  /**
   * Create a new SignInFragment
   * @param appId The app's id string
   * @return the new SignInFragment
   */
  public static SignInFragment newInstance(String appId)
  {
    // Stores appId under the "appId" key, which onCreateView reads back.
    Bundle args = new Bundle();
    args.putString("appId", appId);
    SignInFragment fragment = new SignInFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Enroll the user in fingerprint sign in if the checkbox is checked and the phone supports it
   */
  private void maybeEnrollFingerprint(){
    // Needs API 23+, available fingerprint hardware, social login shown and the remember box
    // ticked; otherwise nothing is saved and enrollPending keeps its value.
    if (Build.VERSION.SDK_INT >= 23) {
      if (FingerprintAuthHelper.isAvailable() && GdmAuthUiSignInActivity.isSocialLoginShown() && rememberRequested){
        // Saves unless the user is already enrolled and this sign-in used the stored password.
        // Example: an enrolled user types a new password and taps sign in, so enrollPending is
        // false, the condition is true and the stored password is replaced.
        if(!isEnrolledUser(usernameField.getText().toString()) || !enrollPending){
          saveCredentials();
        }
        enrollPending = false;
      }
    }
  }

  /**
   * The steps run in this order: close any TOTP dialog, re-enable both buttons, clear the
   * activity's validation state, show the error with the response code formatted into its user
   * message, then return to the sign-in fragment. The activity is cast without a null check, so
   * this needs the fragment to be attached.
   */
  private void showFailure(AuthResponse authResponseError) {
    final GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity) getActivity();
    dismissValidation();
    clearPendingState();
    activity.clearValidationState();
    GdmAuthUiSignInActivity.showErrorDialog(activity,
                                            getString(ErrorMessages.factorErrorTitle),
                                            getString(authResponseError.getUserMessage(),
                                            authResponseError.getCode()),
                                            getString(ErrorMessages.factorErrorButton),
                                            false);
    activity.showSignInFragment();
  }

  /**
   * Reads "<username>_pass", passing "" when no entry exists. If the decrypted value is null or
   * empty, attemptSignIn marks the password field instead of sending a request.
   */
  private String loadSavedPassword(String usernameString){
    return FingerprintCryptoHelper.decrypt(usernameString, prefs.getString(usernameString+"_pass", ""));
  }

  /**
   * Shows the TOTP dialog before sending the validate request, so a later failure callback can
   * dismiss it. The request uses the validation type and data already stored on the activity and
   * is tagged "validateRequestTag", which onDestroyView cancels.
   */
  private void startValidation(String secret, GdmAuthUiSignInActivity activity){
    totpFragment = TotpFragment.newInstance();
    totpFragment.show(getFragmentManager());
    ValidateRequest body = new ValidateRequest(activity.getValidationTypeValue(), activity.getValidationDataValue(), secret);
    AuthDispatcher.sendValidateRequest("validateRequestTag", ApiClient.getInstance(), body, this);
  }

  /**
   * Shown when the fingerprint checkbox is checked
   * @param activity The calling activity
   */
  private void showInfoDialog(FragmentActivity activity){
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(ErrorMessages.fingerprintInfoTitle);
    builder.setMessage(ErrorMessages.fingerprintInfoMessage);
    builder.setPositiveButton(ErrorMessages.fingerprintInfoButton, null);
    AlertDialog dialog = builder.create();
    // Skips showing when the activity is finishing, so no dialog is attached to a window that is
    // going away.
    if(!activity.isFinishing()){
      dialog.show();
    }
  }

  /**
   * Shows the resend dialog for the given factor and requests a new code
   * @param activity The calling activity
   * @param isAuthenticator true for the authenticator factor, false for SMS
   */
  private void showResendDialog(final GdmAuthUiSignInActivity activity, boolean isAuthenticator){
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    if(isAuthenticator){
      builder.setMessage(ErrorMessages.authenticatorResendMessage);
      builder.setTitle(ErrorMessages.authenticatorResendTitle);
    } else {
      builder.setMessage(ErrorMessages.smsResendMessage);
      builder.setTitle(ErrorMessages.smsResendTitle);
    }
    builder.setCancelable(true);
    String factorId = activity.getFactorIdValue();
    // A one-element array lets the callbacks below reach the dialog, which is only assigned after
    // builder.show() further down. If a callback arrives before then, the dismiss is skipped and
    // only onFailure runs.
    final AlertDialog[] resendDialog = new AlertDialog[1];
    // The resend request is sent while the dialog is being built, whether or not the user taps OK.
    // On a network failure or reauth response the dialog is closed and the error is shown.
    AuthDispatcher.sendResend("resendRequest", ApiClient.getInstance(), new ResendRequest(factorId, activity.getValidationDataValue()), new ResendCallback() {
      @Override
      public void onCallCustomerSupport(AuthResponse response, AuthErrorResponse errorResponse) {
        System.out.println("validation resend call customer support");
      }

      @Override
      public void onNetworkFailure(AuthResponse response) {
        System.out.println("validation resend network failure");
        if(resendDialog[0] != null){
          resendDialog[0].dismiss();
        }
        onFailure(response);
      }

      @Override
      public void onReauthRequired(AuthResponse response, AuthErrorResponse errorResponse) {
        System.out.println("validation resend reauth try again");
        if(resendDialog[0] != null){
          resendDialog[0].dismiss();
        }
        onFailure(response);
      }

      @Override
      public void onResendSuccess(AuthResponse response, AuthSuccessResponse successResponse) {
        System.out.println("validation resend request success");
      }
    });
    // OK closes the dialog and moves on to the second-factor screen; cancelling the dialog does
    // not.
    builder.setPositiveButton(ErrorMessages.okButton, new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialogInterface, int i)
      {
        dialogInterface.dismiss();
        activity.showSecondFactorFragment();
      }
    });
    resendDialog[0] = builder.show();
    // The positive button's parent is cast to LinearLayout so the row can be centred; this relies
    // on the platform dialog layout and throws ClassCastException if that parent is another view
    // type.
    LinearLayout lay = (LinearLayout) resendDialog[0].getButton(AlertDialog.BUTTON_POSITIVE).getParent();
    lay.setGravity(Gravity.CENTER_HORIZONTAL);
    // Hides the second child of the button row, leaving the centred OK button on its own.
    lay.getChildAt(1).setVisibility(View.GONE);
  }

  @Override
  public void onFatalError(int errorReason) {
    if(errorReason == 7/*FINGERPRINT_ERROR_LOCKOUT*/)
    {
      fingerprintButton.setVisibility(View.GONE);
    }
  }

  @Override
  public void onTooManyTries(AuthResponse authResponseError, AuthErrorResponse authErrorResponse) {
    showFailure(authResponseError);
  }

  /**
   * Enrollment and button reset run before the null-activity check, so they happen even when the
   * fragment is detached. The factor from the parsed result is stored on the activity first, and
   * its type chooses the branch below.
   */
  @Override
  public void onFactorDetailsSuccess(AuthResponse successMessage, SignInResult result) {
    maybeEnrollFingerprint();
    final GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity) getActivity();
    clearPendingState();

    if (activity == null) {
      return;
    }
    activity.setFactorId(result.getFactor().getId());
    activity.setFactorPhone(result.getFactor().getPhone());
    activity.setValidationType(result.getFactor().getType());
    // For the authenticator factor with a TOTP secret stored for the typed username, validation
    // starts straight away and the second-factor screen is skipped.
    if(activity.getValidationTypeValue().equals("p_auth")){
      boolean useStoredAccount = signInWithStoredAccount(activity);
      if(useStoredAccount){
        return;
      }
    }
    else if(activity.getValidationTypeValue().equals("p_u2f"))
    {
      // For this factor type the raw response JSON is scanned for a usable fallback factor. Any
      // parse error drops to the unsupported-factor dialog.
      try {
        JSONObject authResponse = new JSONObject(successMessage.getResponse());
        JSONArray factors = authResponse.getJSONArray("data");
        //checks for p_sms and p_auth factors
        JSONObject property = null;
        // The scan runs only when the "data" array has more than one entry; with one or none, the
        // unsupported dialog is shown.
        if(null != factors && (1 < factors.length()))
        {
          // The first p_sms or p_auth entry wins, and its id, phone and type replace the ones set
          // from the result. Example: data [{type p_u2f}, {type p_sms}] skips index 0, matches
          // p_sms at index 1 and shows the SMS resend dialog.
          for(int i = 0; i < factors.length(); i++)
          {
            property = factors.getJSONObject(i);
            if (property == null) continue;
            String validationType = property.getString("type");
            if ("p_sms".equals(validationType))
            {
              activity.setFactorId(property.getString("id"));
              activity.setFactorPhone(property.getString("phone"));
              activity.setValidationType(validationType);
              showResendDialog(activity, false);
              return;
            }
            else if ("p_auth".equals(validationType))
            {
              activity.setFactorId(property.getString("id"));
              activity.setFactorPhone(property.getString("phone"));
              activity.setValidationType(validationType);
              showResendDialog(activity, true);
              return;
            }
            else if ("p_call".equals(validationType))
            {
              // A p_call entry ends handling with no dialog and no screen change.
              return;
            }
          }
        }
      }
      catch (Exception e)
      {
        //falls through to the unsupported factor dialog
      }

      // Reached when no entry matched, the array was too short, or parsing threw; this dialog only
      // offers OK, which cancels it.
      AlertDialog.Builder b = new AlertDialog.Builder(activity);
      b.setMessage(ErrorMessages.unsupportedFactorMessage);
      b.setTitle(ErrorMessages.unsupportedFactorTitle);

      b.setCancelable(true);
      b.setPositiveButton(ErrorMessages.okButton, new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
          dialogInterface.cancel();
        }
      });

      // Same button-row layout as in showResendDialog: centre the row and hide its second child.
      AlertDialog d = b.show();
      LinearLayout lay = (LinearLayout) d.getButton(AlertDialog.BUTTON_POSITIVE).getParent();
      lay.setGravity(Gravity.CENTER_HORIZONTAL);
      View v = (View) lay.getChildAt(1);
      v.setVisibility(View.GONE);
      return;
    }

    activity.showSecondFactorFragment();
  }

  @Override
  public void onInvalidCode(AuthResponse authResponseError, AuthErrorResponse authErrorResponse) {
    // Only the first second-factor error retries with a stored TOTP secret. The failure dialog is
    // shown when no retry is started.
    if(firstAttempt){
      firstAttempt = false;
      dismissValidation();
      if(signInWithStoredAccount((GdmAuthUiSignInActivity) getActivity())){
        return;
      }
    }
    showFailure(authResponseError);
  }

  /**
   * Enrollment runs before the superclass handles the signed-in result, so the typed password is
   * still in the field when it is encrypted.
   */
  @Override public void onSignInSuccess(AuthResponse successMessage, GdmAuthSuccessResponsePostSignIn signInOutput) {
    maybeEnrollFingerprint();
    super.onSignInSuccess(successMessage, signInOutput);
  }

  /**
   * Takes no arguments: it reads the stored password for the typed username and signs in with it.
   * enrollPending is set first so maybeEnrollFingerprint does not re-save that same password.
   * Example: enrolled user with enrollPending true gives !false || !true, which is false, so
   * nothing is written.
   */
  @Override
  public void onSuccess(){
    final GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity) getActivity();
    if (activity == null) {
      return;
    }
    enrollPending = true;
    String usernameString = usernameField.getText().toString();
    String passwordString = loadSavedPassword(usernameString);
    // Writes the same text back into the field, which also triggers the username watcher again.
    usernameField.setText(usernameString);
    attemptSignIn(activity, usernameString, passwordString);
  }

  /**
   * Clears the sign in and create account buttons after a call is made
   */
  @Override
  public void clearPendingState() {
    // Restores both buttons' labels and clickability and hides both spinners; it runs after every
    // callback outcome that reaches it and in onPause, so a request interrupted by leaving the
    // screen never leaves the buttons blank.
    createAccountButton.setText(getResources().getText(ErrorMessages.createAccount));
    createAccountButton.setEnabled(true);
    createAccountProgress.setVisibility(View.INVISIBLE);
    signInButton.setText(getResources().getText(ErrorMessages.signIn));
    signInButton.setEnabled(true);
    signInProgress.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onError(AuthResponse authResponseError, AuthErrorResponse authErrorResponse) {
    showFailure(authResponseError);
  }

  /**
   * Calls the sign in attempt method when signInButton is tapped
   * @param activity The calling activity
   */
  private void signIn(GdmAuthUiSignInActivity activity){
    attemptSignIn(activity, usernameField.getText().toString(), passwordField.getText().toString());
  }

  /**
   * Makes a sign in request if all fields are filled, shows an error message if not
   * @param activity The calling activity
   * @param usernameString The entered (or passed) username
   * @param passwordString The entered or saved password
   */
  private void attemptSignIn(GdmAuthUiSignInActivity activity, String usernameString, String passwordString){
    // Null or empty strings stop the request; only non-empty username and password send one. Both
    // fields are checked separately, so both can be marked in one attempt.
    if (usernameString != null && passwordString != null  && !usernameString.isEmpty() && !passwordString.isEmpty()) {
      signInButton.setText("");
      signInButton.setEnabled(false);
      signInProgress.setVisibility(View.VISIBLE);
      InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(usernameField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      // The request type depends on the hide-login-header flag. Both share the "signInRequest" tag
      // that onStop cancels, and both report back to this fragment.
      if(GdmAuthUiSignInActivity.isHideLoginHeader()){
        UsernameSignInRequest body = new UsernameSignInRequest(usernameString, passwordString, appId);
        AuthDispatcher.sendUsernameSignInRequest("signInRequest", ApiClient.getInstance(), body, this);
      }
      else{
        TokenRequest body = new TokenRequest(usernameString, passwordString, appId);
        AuthDispatcher.sendTokenRequest("signInRequest", ApiClient.getInstance(), body, this);
      }
      // The attempt tracking event and the activity notification happen only when a request was
      // actually sent.
      OptionsHolder.getInstance().trackingEvents.post(new SignInAttemptEvent());
      activity.onLoginButtonClicked();
    } else {
      // Marks the empty field with the error background, a hint naming the field and the error
      // hint colour; nothing here clears the marking when the user types.
      if (usernameString == null || usernameString.isEmpty()) {
        usernameField.setBackground(ContextCompat.getDrawable(activity, DrawableIds.fieldErrorBackground));
        usernameField.setHint(ErrorMessages.username);
        usernameField.setHintTextColor(ContextCompat.getColor(activity, ColorIds.errorHintColor));
      }

      if (passwordString == null || passwordString.isEmpty()) {
        passwordField.setBackground(ContextCompat.getDrawable(activity, DrawableIds.fieldErrorBackground));
        passwordField.setHint(ErrorMessages.password);
        passwordField.setHintTextColor(ContextCompat.getColor(activity, ColorIds.errorHintColor));
      }
    }
  }

  /**
   * Shows or hides the fingerprint button, if it exists
   * @param b whether the button is shown
   */
  private void setFingerprintVisible(Boolean b){
    // fingerprintButton is only looked up on API 23+ with fingerprint available, so the null check
    // makes this a no-op otherwise, including during username prefill before the lookup.
    if(fingerprintButton != null)
      fingerprintButton.setVisibility(b ? View.VISIBLE : View.GONE);
  }

  /**
   *  Dismisses the 2fa fragment, if it exists
   */
  private void dismissValidation(){
    if(totpFragment != null){
      totpFragment.dismiss();
    }
  }

  //persistent username and password storage
  /**
   * Saves the user's username to a HashSet and the password tied to that user to a string, then commits
   */
  private void saveCredentials(){
    SharedPreferences.Editor editor = prefs.edit();
    // The set from getStringSet must not be modified in place, so a copy is edited and written
    // back.
    Set<String> set = new HashSet<String>(prefs.getStringSet("enrolledUsers", new HashSet<String>()));
    String usernameString = usernameField.getText().toString();
    if(!set.contains(usernameString)){
      set.add(usernameString);
    }
    editor.putStringSet("enrolledUsers", set);
    // Reads the password field directly, so this must run while the field still holds the password
    // that just signed in.
    String enString = FingerprintCryptoHelper.encrypt(usernameString, passwordField.getText().toString());
    editor.putString(usernameString+"_pass", enString);
    // commit writes synchronously, so the entries are stored before isEnrolledUser or onResume
    // next reads them.
    editor.commit();
  }

  /**
   * Returns true only when the username is non-empty and a TOTP secret is stored for it. In that
   * case the code derived from the secret is sent for validation and the caller must stop its own
   * flow.
   */
  private boolean signInWithStoredAccount(GdmAuthUiSignInActivity activity){
    String usernameString = usernameField.getText().toString();
    if (!StringUtils.isNullOrEmpty(usernameString)) {
      TotpSecretData data = TotpSecretStore.getInstance().getByUsername(usernameString);
      if(data != null){
        startValidation(data.toSecretKey().getCode(), activity);
        return true;
      }
    }
    return false;
  }

  /**
   * Always https; the path is appended with appendEncodedPath, so it must already be URL-encoded.
   */
  protected Uri buildSsoUrl(String path){
    Uri.Builder builder = new Uri.Builder();
    builder.scheme("https");
    // No separator is added between the environment value and "landeto.com". Any dot needed in the
    // host has to be part of the environment string.
    builder.authority("sso."+Environment2.getCurrent()+"landeto.com");
    builder.appendEncodedPath(path);
    return builder.build();
  }

  /**
   * Opens the create account page natively, in a web view or in a browser, depending on the login method
   */
  protected void openCreateAccount() {
    OptionsHolder.getInstance().trackingEvents.post(new NavigationEvent(NavigationEvent.Destination.CREATE_AN_ACCOUNT));
    OptionsHolder.getInstance().accountEvents.post(new CreateAccountEvent());
    // NATIVE hands off to the activity's own screen, WEBVIEW opens the SSO create-account URL in
    // an in-app web view, and any other mode opens the browser and shows a toast when no app can
    // handle the link.
    switch(GdmAuthUiSignInActivity.getPresentationMode()){
      case NATIVE:
        ((GdmAuthUiSignInActivity)getActivity()).showCreateAccount();
        break;
      case WEBVIEW:
        AuthenticatedWebViewActivity.WebViewConfig wvc = new AuthenticatedWebViewActivity.WebViewConfig();
        // The web view config takes a list of URL regular expressions as its allowed URLs, plus a
        // fixed "create-account-webview" value passed to setUrl.
        wvc.setAllowedUrls(new ArrayList<>(Arrays
                .asList(new String[]{"https://account[.].*godaddy.com/products.*"})))
                .setUrl("create-account-webview");
        String toPass = buildSsoUrl(getString(ErrorMessages.createAccountPath)).toString();
        AuthenticatedWebViewActivity.start(getActivity(), GdmAuthUiSignInActivity.withUrlPrefix(toPass), wvc);
        break;
      default:
          Intent intent = new Intent(Intent.ACTION_VIEW, buildSsoUrl(getString(ErrorMessages.createAccountPath)));
          try{
            startActivity(intent);
          } catch(ActivityNotFoundException e){
            showToast();
          }
    }
    // Only the spinner is hidden here; the button's blank label and disabled state set in its
    // click listener stay until clearPendingState runs, for example in onPause.
    createAccountProgress.setVisibility(View.INVISIBLE);
  }

  private void showToast() {
    Toast.makeText(getActivity(), ErrorMessages.noBrowserMessage, Toast.LENGTH_LONG).show();
  }

  /**
   * Request-level failure: unlike showFailure it does not dismiss the TOTP dialog or change
   * fragments, it only resets the buttons and shows the message.
   */
  @Override
  public void onFailure(AuthResponse response) {
    final GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity) getActivity();
    clearPendingState();
    GdmAuthUiSignInActivity.showErrorDialog(activity, getString(ErrorMessages.requestFailedTitle), getString(response.getUserMessage()), getString(ErrorMessages.requestFailedButton), false);
  }

  /**
   * Opens the forgot password page in a browser
   */
  protected void openForgotPassword(){
    OptionsHolder.getInstance().trackingEvents.post(new NavigationEvent(NavigationEvent.Destination.FORGOT_PASSWORD));
    String urlToPass = buildSsoUrl(getString(ErrorMessages.forgotPasswordPath)).toString();
    // The SSO URL gets the activity's URL prefix and is opened with an external view intent; with
    // no app to handle it, a toast is shown.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GdmAuthUiSignInActivity.withUrlPrefix(urlToPass)));
    try{
      startActivity(intent);
    } catch(ActivityNotFoundException e){
      showToast();
    }
  }

  /**
   * Opens the forgot username page in a browser
   */
  protected void openForgotUsername(){
    OptionsHolder.getInstance().trackingEvents.post(new NavigationEvent(NavigationEvent.Destination.FORGOT_USERNAME));
    String urlToPass = buildSsoUrl(getString(ErrorMessages.forgotUsernamePath)).toString();
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GdmAuthUiSignInActivity.withUrlPrefix(urlToPass)));
    try{
      startActivity(intent);
    } catch(ActivityNotFoundException e){
      showToast();
    }
  }



  /**
   * Creates the view for the sign in screen, sets listeners and hints based on provided data
   */
  @Override
  public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                           Bundle savedInstanceState) {
    final GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity) getActivity();
    final View rootView = inflater.inflate(LayoutRes.fragmentSignIn, container, false);
    Bundle args = getArguments();
    // appId must be read before any sign-in, because both request bodies use it.
    appId = args != null ? args.getString("appId", "") : "";
    // prefs is loaded here, so isEnrolledUser returns false for anything that runs before
    // onCreateView.
    prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

    headerText = (GdmUXCoreFontTextView) rootView.findViewById(IdRes.headerText);
    headerText.setFont(GdmAuthUiSignInActivity.getBrandTheme());
    // The header is shown or hidden by a static flag on the activity; with the hide-login-header
    // flag set, its text is also replaced below.
    if(GdmAuthUiSignInActivity.isFragmentEnabled()){
      headerText.setVisibility(View.VISIBLE);
    }else{
      headerText.setVisibility(View.GONE);
    }

    final View legalLinks = rootView.findViewById(IdRes.legalLinks);
    if(GdmAuthUiSignInActivity.isLegalLinksShown()){
      legalLinks.setVisibility(View.VISIBLE);
    }else{
      legalLinks.setVisibility(View.GONE);
    }

    if(GdmAuthUiSignInActivity.isHideLoginHeader()){
      headerText.setText(ErrorMessages.alternateHeader);
    }

    // The font and listener must be set up before attemptSignIn, which changes this button's text
    // and enabled state.
    signInButton = (GdmUXCoreFontButton) rootView.findViewById(IdRes.signInButton);
    signInButton.setFont(AppFont.SHERPA_BOLD);
    signInButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // A manual tap marks the sign-in as typed, so a successful result re-saves the typed
        // password when remember is on.
        enrollPending = false;
        signIn(activity);
      }

    });

    signInProgress = (ProgressBar) rootView.findViewById(IdRes.signInProgress);

    // Forgot username and password
    TextView forgotLegal = (TextView) rootView.findViewById(IdRes.forgotLinks);

    SpannableStringBuilder usernameBuilder = new SpannableStringBuilder();
    usernameBuilder.append(getString(ErrorMessages.username));

    ClickableSpan forgotUsernameSpan = new ClickableSpan() {
      @Override
      public void onClick(View view) {
        openForgotUsername();
      }
      @Override
      public void updateDrawState(TextPaint TextPaint) {
        TextPaint.setUnderlineText(false);
        TextPaint.setColor(ColorPalette.linkColor);
      }
    };

    // Each span covers the whole link text, so tapping anywhere on it opens the matching page.
    usernameBuilder.setSpan(forgotUsernameSpan, 0, usernameBuilder.length(), 0);


    SpannableStringBuilder passwordBuilder = new SpannableStringBuilder();
    passwordBuilder.append(getString(ErrorMessages.password));

    ClickableSpan forgotPasswordSpan = new ClickableSpan() {
      @Override
      public void onClick(View view) {
        openForgotPassword();
      }
      @Override
      public void updateDrawState(TextPaint TextPaint) {
        TextPaint.setUnderlineText(false);
        TextPaint.setColor(ColorPalette.linkColor);
      }
    };

    passwordBuilder.setSpan(forgotPasswordSpan, 0, passwordBuilder.length(), 0);


    SpannableStringBuilder forgotBuilder = new SpannableStringBuilder();
    forgotBuilder.append(getString(ErrorMessages.forgotUsernameOrPassword));
    // The template must contain two two-character '%' placeholders: the first is replaced by the
    // username link, then the search restarts and the next '%' gets the password link. Example:
    // "Forgot %s or %s?" becomes the template with both words clickable. The username text must
    // not contain '%', or the second replace lands inside it.
    forgotBuilder.replace(forgotBuilder.toString().indexOf('%'), forgotBuilder.toString().indexOf('%')+2, usernameBuilder);
    forgotBuilder.replace(forgotBuilder.toString().indexOf('%'), forgotBuilder.toString().indexOf('%')+2, passwordBuilder);

    forgotLegal.setTextSize(14);
    forgotLegal.setTextColor(ColorPalette.textColor);
    forgotLegal.setTypeface(FontManager.getAppTypeface(AppFont.SHERPA));
    // LinkMovementMethod is what lets the ClickableSpans receive taps.
    forgotLegal.setMovementMethod(LinkMovementMethod.getInstance());
    forgotLegal.setText(forgotBuilder, TextView.BufferType.SPANNABLE);

    // Fields
    passwordField = (EditText) rootView.findViewById(IdRes.passwordField);
    passwordField.setTypeface(FontManager.getAppTypeface(AppFont.SHERPA));
    passwordField.setTransformationMethod(new PasswordTransformationMethod());
    usernameField = (EditText) rootView.findViewById(IdRes.usernameField);
    usernameField.setTypeface(FontManager.getAppTypeface(AppFont.SHERPA));
    usernameField.addTextChangedListener(new TextWatcher(){
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Posts the field event only when typing goes from empty to one character, not on each
        // keystroke or when a whole string is pasted in.
        if(before == 0 && s.length() == 1){
          OptionsHolder.getInstance().trackingEvents.post(new UsernameFieldEvent());
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
        // Each username change shows the fingerprint button only for an enrolled name.
        setFingerprintVisible(isEnrolledUser(s.toString()));
      }
    });
    passwordField.addTextChangedListener(new TextWatcher(){
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(before == 0 && s.length() == 1){
          OptionsHolder.getInstance().trackingEvents.post(new PasswordFieldEvent());
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    // The keyboard's Done action reuses the sign-in button's click path, which also clears
    // enrollPending.
    passwordField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          signInButton.performClick();
          return true;
        }
        return false;
      }
    });

    // Prefill priority: the current session's username during reauth, which is also locked, then a
    // username passed in the intent, then the last username if remembering is enabled.
    if(activity.isReauth && AccountStore.getInstance().getCurrentSession() != null){
      usernameField.setText(AccountStore.getInstance().getCurrentSession().getInfo().getUserName());
      usernameField.setEnabled(false);
    }
    else if (activity.getIntentUsername() != null) {
      usernameField.setText(activity.getIntentUsername());
    }
    else {
      if(GdmAuthUiSignInActivity.isRememberUsername()) {
        usernameField.setText(activity.getLastUsername());
      }
    }

    // Places the cursor at the end of any prefilled text.
    usernameField.setSelection(usernameField.getText().length());
    passwordField.setSelection(passwordField.getText().length());

    // The creator is called twice, and the fragment committed comes from the second call. It goes
    // into the container under the "tcFragment" tag that onDestroyView removes; with no fragment
    // the container is hidden.
    if (GdmAuthUiSignInActivity.createVerificationFragment() != null){
      getFragmentManager().beginTransaction().replace(IdRes.tcContainer, GdmAuthUiSignInActivity.createVerificationFragment(), "tcFragment").commit();
    } else {
      View lay = rootView.findViewById(IdRes.tcContainer);
      lay.setVisibility(View.GONE);
    }

    if(GdmAuthUiSignInActivity.createCustomFragment() != null){
      getFragmentManager().beginTransaction().replace(IdRes.membershipContainer, GdmAuthUiSignInActivity.createCustomFragment(), "membershipFragment").commit();
    }else{
      View lay = rootView.findViewById(IdRes.membershipContainer);
      lay.setVisibility(View.GONE);
    }

    //close the soft keyboard
    container.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View view) {
        // Tapping the container outside the fields closes an open soft keyboard.
        if(KeyboardUtils.isKeyboardOpen(container)){
            KeyboardUtils.hideSoftInputFromView(container);
        }
      }
    });

    createAccountButton = (GdmUXCoreFontButton) rootView.findViewById(IdRes.createAccountButton);
    createAccountButton.setFont(AppFont.SHERPA_BOLD);
    createAccountProgress = (ProgressBar) rootView.findViewById(IdRes.createAccountProgress);
    // The create-account section is shown and wired only when the email flow is on and the login
    // header is not hidden; otherwise the button has no listener.
    if (GdmAuthUiSignInActivity.isEmailFlowEnabled() && !GdmAuthUiSignInActivity.isHideLoginHeader()) {
      createAccountButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          createAccountButton.setText("");
          createAccountButton.setEnabled(false);
          createAccountProgress.setVisibility(View.VISIBLE);
          openCreateAccount();
        }
      });
      rootView.findViewById(IdRes.createAccountSection).setVisibility(View.VISIBLE);
    } else {
      rootView.findViewById(IdRes.createAccountSection).setVisibility(View.GONE);
    }

    // Fingerprint views are set up only on API 23+ when hardware is available and social login is
    // shown; otherwise fingerprintButton, rememberCheckBox and fingerprintDialog stay null.
    if (Build.VERSION.SDK_INT >= 23) {
      FingerprintAuthHelper.init(getActivity().getApplicationContext());
      if (FingerprintAuthHelper.isAvailable() && GdmAuthUiSignInActivity.isSocialLoginShown()) {
        FingerprintCryptoHelper.init(getActivity());
        fingerprintDialog = FingerprintDialogFragment.newInstance(this);
        fingerprintButton = (Button)rootView.findViewById(IdRes.fingerprintButton);
        rememberCheckBox = (CheckBox)rootView.findViewById(IdRes.rememberCheckBox);
        rememberCheckBox.setVisibility(View.VISIBLE);
        rememberCheckBox.setTypeface(FontManager.getAppTypeface(AppFont.SHERPA));
        rememberCheckBox.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View view) {
            // Ticking the box sets rememberRequested and shows the info dialog, and shows the
            // fingerprint button at once for an already-enrolled username. Unticking clears the
            // request and hides the button but leaves stored credentials in place.
            if(((CheckBox)view).isChecked()){
              rememberRequested = true;
              showInfoDialog(getActivity());
              if(isEnrolledUser(usernameField.getText().toString())){
                setFingerprintVisible(true);
              }
            } else {
              rememberRequested = false;
              setFingerprintVisible(false);
            }
          }
        });
        // Success from the scanner comes back through the no-argument onSuccess, which signs in
        // with the stored password.
        fingerprintButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            showFingerprintScanner();
          }
        });
      }
    }

    // Treated as a color resource id; -1 means no custom sign-in button color.
    int colorId = GdmAuthUiSignInActivity.getCustomRequestCode();
    if(-1 != colorId){
        int color = getResources().getColor(colorId);
        if(signInButton != null) {
          signInButton.setBackgroundColor(color);
        }
    }

    return rootView;
  }

  /**
   * Shows the fingerprint scanner dialog unless it is already added
   */
  private void showFingerprintScanner() {
    // The isAdded check stops onResume and the button from showing the same dialog instance twice.
    if(!fingerprintDialog.isAdded()) {
      fingerprintDialog.show(((GdmAuthUiSignInActivity) getActivity()).getSupportFragmentManager(), "fingerprintScannerFragment");
    }
  }

  /**
   * Removes the tcFragment and membershipFragment fragments
   */
  @Override
  public void onDestroyView(){
    // Remove any verification views
    Fragment fragment = getFragmentManager().findFragmentByTag("tcFragment");
    // Child fragments are removed only when the activity is neither finishing nor being recreated,
    // so they survive configuration changes. An IllegalStateException, as thrown when committing
    // after state is saved, is ignored.
    if (fragment != null && !getActivity().isFinishing() && !getActivity().isChangingConfigurations()) {
      try {
        getFragmentManager().beginTransaction().hide(fragment).remove(fragment).commit();
      } catch (IllegalStateException e) {
        // Ignore
      }
    }
    fragment = getFragmentManager().findFragmentByTag("membershipFragment");
    if (fragment != null && !getActivity().isFinishing() && !getActivity().isChangingConfigurations()) {
      try {
        getFragmentManager().beginTransaction().hide(fragment).remove(fragment).commit();
      } catch (IllegalStateException e) {
        // Ignore
      }
    }
    // Cancels the TOTP validate request so its callback does not reach a fragment without a view.
    ApiClient.getInstance().cancel("validateRequestTag");
    super.onDestroyView();
  }

  @Override
  public void onPause(){
    // dismissAllowingStateLoss lets the dialog close without an exception even if state has
    // already been saved.
    if(fingerprintDialog != null){
      if(fingerprintDialog.isAdded()){
        fingerprintDialog.dismissAllowingStateLoss();
      }
    }
    // Resetting here means a sign-in still running when the screen is left does not leave the
    // buttons blank and disabled on return.
    clearPendingState();
    super.onPause();
  }

  @Override
  public void onResume(){
    super.onResume();
    if (Build.VERSION.SDK_INT >= 23) {
      FingerprintAuthHelper.init(getActivity().getApplicationContext());
      // For an enrolled username the box is ticked, remember is requested and the scanner opens
      // each time the screen resumes. rememberCheckBox is only set when the same availability
      // check passed in onCreateView.
      if (FingerprintAuthHelper.isAvailable() && GdmAuthUiSignInActivity.isSocialLoginShown() && isEnrolledUser(usernameField.getText().toString())) {
        setFingerprintVisible(true);
        rememberCheckBox.setChecked(true);
        rememberRequested = true;
        showFingerprintScanner();
      }
    }
  }

  @Override
  public void onStop(){
    // Cancels the sign-in and factor-details requests by tag so no callback arrives after the
    // screen is stopped; the validate request is cancelled later in onDestroyView.
    ApiClient.getInstance().cancel("signInRequest");
    ApiClient.getInstance().cancel("factorDetailsRequest");
    super.onStop();
  }

  /**
   * Called when the second factor validation succeeds
   * @param successMessage Success response corresponding to request
   * @param output parsed success response
   */
  @Override
  public void onSuccess(AuthResponse successMessage, final AuthSuccessResponse output)
  {
    // Second-factor success: the TOTP dialog is closed and the username is saved as the last
    // username before choosing between the reauth and normal paths.
    dismissValidation();
    final GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity) getActivity();
    activity.saveLastUsername();
    // Reauth path: track, optionally open the configured web view, let the application finish its
    // status handling, then return RESULT_OK and close the activity.
    if (activity.isReauth) {
      activity.trackLoginSuccess(GdmAuthUiSignInActivity.LoginMethod.REAUTH_2FA);
      String reauthWebviewUrl = activity.reauthWebviewUrl;
      if (reauthWebviewUrl != null) {
        AuthenticatedWebViewActivity.start(activity, reauthWebviewUrl, activity.reauthWebviewConfig);
      }
      ((StatusListener)activity.getApplication()).finish();
      activity.setResult(Activity.RESULT_OK);
      activity.finish();
      return;
    }

    // Outside reauth, the application is told about the state change unless the activity only
    // finishes on success. Tracking then runs, and the activity closes only when finish-on-success
    // is enabled.
    if (!activity.isOnSuccessJustFinish()){
    ((StatusListener)activity.getApplication()).onStateChanged(true, false);
    }
    activity.trackLoginSuccess(GdmAuthUiSignInActivity.LoginMethod._2FA);
    if(GdmAuthUiSignInActivity.isFinishOnSuccess()) {
      activity.finish();
    }
  }
}
