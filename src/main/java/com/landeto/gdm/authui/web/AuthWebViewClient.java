/*
 * Decides whether a URL the auth web view is about to load stays in the page, opens in another
 * app, or hands the user back to native sign-in. shouldOverrideUrlLoading matches the target URL
 * against initialUrl and a set of fixed URL fragments. The sso branch may first fetch factor
 * details asynchronously, and its callbacks then choose between the two re-auth helpers or show an
 * error dialog. Both helpers start the sign-in activity with initialUrl and initialConfig and
 * finish the current activity.
 */
package com.landeto.gdm.authui.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.landeto.gdm.auth.persistence.AccountStore;
import com.landeto.gdm.authui.signin.GdmAuthUiSignInActivity;

import utils.ActivityResolver;
import auth.dispatch.AuthDispatcher;
import auth.sso2.AuthResponse;
import auth.sso2.SignInStatus;
import networking.ApiClient;
import n5.FactorDetailsCallbacks;
import networking.request.Environment2;
import p5.FactorDetailsRequest;
import q5.SignInFailure;
import q5.SignInResult;
import resources.ids.ErrorMessages;

/**
 * Auth Web View Client
 */
public class AuthWebViewClient extends WebViewClient {

    /**
     * shouldOverrideUrlLoading calls contains on this value, so it must be set before any
     * navigation. Both re-auth helpers pass it on to the sign-in activity.
     */
    protected String initialUrl;

    protected AuthenticatedWebViewActivity.WebViewConfig initialConfig;

    /**
     * These fragments are matched by plain substring containment, not by URL parsing. For example,
     * any URL with "facebook" anywhere in it, including the query, is left to the web view.
     */
    private String socialLoginPath = "social_login/facebook";
    private String srcCardParam = "src_card=create";
    private String createAccountPath = "account/create";
    private String facebookKeyword = "facebook";
    private String securityPathQuery = "app=account&path=%2Fsecurity";
    private String dashboardHost = "dashboard";
    private String oauthPath = "/signin/oauth?client_id";

    /**
     * Restart sign in and close the given activity.
     */
    protected void returnToSignIn(final AppCompatActivity activity) {

        // This guard stops a second redirect from starting sign-in again for an activity that is
        // already closing.
        if (activity.isFinishing()) {
            return;
        }

        GdmAuthUiSignInActivity.startReauth(activity, initialUrl, initialConfig);
        activity.finish();
    }

    protected void returnToSignInWithDetails(final AppCompatActivity activity, String factorId, String factorPhone, String validationType, String token) {

        if (activity.isFinishing()) {
            return;
        }

        // The factor details and the current session's JWT go to the sign-in activity so it can
        // resume at the factor step.
        GdmAuthUiSignInActivity.startReauthWithFactor(activity, initialUrl, initialConfig, factorId, factorPhone, validationType, token);
        activity.finish();
    }


    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // If no activity resolves, neither branch applies, and the method returns false so the web
        // view loads the URL.
        final AppCompatActivity activity = (AppCompatActivity)ActivityResolver.resolve(view);
        // For an environment whose string is E, the page must have started under
        // //dashboard.Eservice.example/ and the target must contain the oauth sign-in path. Such a
        // link is handed to an outside app.
        if (activity != null && initialUrl.contains("//" + dashboardHost + "." + Environment2.getCurrent().toString() + "service.example/") && url.contains(oauthPath)) {
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            } catch (final ActivityNotFoundException ex) {
                Toast.makeText(activity, activity.getText(ErrorMessages.no_app_to_open_link),
                        Toast.LENGTH_LONG).show();
            }
            // The activity closes even when no app could open the link, after the toast is shown.
            activity.finish();
            return true;
        } else if (activity != null && url.contains("/sso." + Environment2.getCurrent().toString() + "service.example/")
                && !url.contains(facebookKeyword)
                && !url.contains(socialLoginPath)
                && !url.contains(srcCardParam)
                && (!url.contains(createAccountPath) || GdmAuthUiSignInActivity.getPresentationMode().equals(GdmAuthUiSignInActivity.LoginPresentation.NATIVE))) {

            // Only /hbi or security-page URLs with a signed-in session fetch factors first. The
            // request is asynchronous, so true is returned before any callback runs.
            if ((url.contains("/hbi") || url.contains(securityPathQuery)) && AccountStore.getInstance().getCurrentSession() != null) {
                AuthDispatcher.sendFactorRequest("get_factors", ApiClient.getInstance(),
                        new FactorDetailsRequest(AccountStore.getInstance().getCurrentSession().getToken().getJwt()), new FactorDetailsCallbacks() {
                            @Override
                            public void onFactorDetailsFailure(AuthResponse response, SignInFailure factorsResult) {
                                returnToSignIn(activity);
                            }

                            @Override
                            public void onFactorDetailsSuccess(AuthResponse response, SignInResult signInResult) {
                                returnToSignInWithDetails(activity, signInResult.getFactor().getId(),
                                        signInResult.getFactor().getPhone(),
                                        signInResult.getFactor().getType(),
                                        AccountStore.getInstance().getCurrentSession().getToken().getJwt());
                            }

                            @Override
                            public void onFactorDetailsError(AuthResponse response, SignInFailure factorsResult) {
                                // A FACTOR_ERROR status falls back to a plain re-auth. Any other
                                // error status shows a dialog and leaves the activity open.
                                if (response.getStatus().equals(SignInStatus.FACTOR_ERROR)) {
                                    returnToSignIn(activity);
                                } else {
                                    GdmAuthUiSignInActivity.showErrorDialog(activity, activity.getString(ErrorMessages.factor_error_title), activity.getString(response.getUserMessage(), response.getCode()), activity.getString(ErrorMessages.factor_error_button), true);
                                }
                            }

                            @Override
                            public void onEmptyResponse(AuthResponse response) {
                                GdmAuthUiSignInActivity.showErrorDialog(activity, activity.getString(ErrorMessages.request_error_title), activity.getString(response.getUserMessage()), activity.getString(ErrorMessages.request_error_button), true);
                            }
                        });
            } else {
                returnToSignIn(activity);
            }

            // Returning true in this branch keeps the sso page from loading in the web view.
            return true;
        }

        // Every URL not matched above loads normally in the web view.
        return false;
    }
}
