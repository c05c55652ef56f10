/*
 * Handles the results of the sign-in, second-factor lookup and verification requests for a
 * fragment hosted by GdmAuthUiSignInActivity, and every handler casts getActivity() to that class.
 * Failures post an event on OptionsHolder's signInStateEvents and then call showFailureDialog.
 * That method ends the loading state, lets the subclass drop pending input through
 * clearPendingState, wipes the activity's validation state and shows an error dialog that leaves
 * the activity open. When a second factor is required, the response data is stored on the activity
 * and a factor-details request is sent with this fragment as its callback. A successful sign-in
 * either completes a reauth with RESULT_OK, or notifies the application and may finish the
 * activity.
 */
package com.landeto.gdm.authui.signin;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.landeto.gdm.auth.signin.responses.GdmAuthFailureResponsePostSignIn;
import com.landeto.gdm.auth.signin.responses.GdmAuthSuccessResponsePostSignIn;
import com.landeto.gdm.authui.web.AuthenticatedWebViewActivity;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import resources.ids.ErrorMessages;
import networking.ApiClient;
import n5.FactorDetailsCallbacks;
import n5.VerificationDetailsCallbacks;
import p5.FactorDetailsRequest;
import p5.VerificationDetailsRequest;
import q5.SignInFailure;
import q5.SignInResult;
import app.compat.GetVerificationDetailsResponse;
import auth.dispatch.AuthDispatcher;
import auth.sso2.AuthResponse;
import signin.SignInCallbacks;
import app.config.OptionsHolder;

import y5.LoadingStateEvent;
import y5.SignInErrorEvent;
import y5.SignInFailedEvent;

import app.json2.StatusListener;

/**
 * The callbacks for a sign in fragment
 */
@Instrumented
public abstract class AbstractSignInFragment extends Fragment implements SignInCallbacks, FactorDetailsCallbacks, VerificationDetailsCallbacks, TraceFieldInterface {

    /**
     * Passed as the second argument of the application's onStateChanged after a regular sign-in,
     * and changed only through setLoading.
     */
    private Boolean isLoading = Boolean.FALSE;

    /**
     * Subclass hook that runs before a failure dialog and before switching to the second factor,
     * for dropping input or progress that is no longer current.
     */
    abstract void clearPendingState();

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Loading is turned off first. The message is the response's user-message resource formatted
     * with the response code as its argument. dismissActivity is false, so closing the dialog
     * leaves the sign-in screen in place.
     */
    private void showFailureDialog(AuthResponse response, String title, String buttonText) {
        OptionsHolder.getInstance().signInStateEvents.post(new LoadingStateEvent(false));
        GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity) getActivity();

        clearPendingState();
        activity.clearValidationState();
        GdmAuthUiSignInActivity.showErrorDialog(activity, title, getString(response.getUserMessage(), response.getCode()), buttonText, false);
    }

    @Override
    public void onFactorDetailsFailure(AuthResponse response, SignInFailure signInFailure) {
        OptionsHolder.getInstance().signInStateEvents.post(new SignInFailedEvent());
        showFailureDialog(response, getString(ErrorMessages.signInErrorTitle), getString(ErrorMessages.signInErrorButton));
    }

    @Override
    public void onSecondFactorFailure(AuthResponse response, GdmAuthFailureResponsePostSignIn gdmAuthFailureResponsePostSignIn) {
        OptionsHolder.getInstance().signInStateEvents.post(new SignInFailedEvent());
        showFailureDialog(response, getString(ErrorMessages.signInErrorTitle), getString(ErrorMessages.signInErrorButton));
    }

    @Override
    public void onSecondFactorRequired(AuthResponse response, GdmAuthSuccessResponsePostSignIn gdmAuthSuccessResponsePostSignIn) {
        // The response data serves three roles: validation data, current username and the payload
        // of the factor lookup. The lookup answers through onFactorDetailsSuccess or this object's
        // failure handlers.
        GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity) getActivity();
        activity.setValidationData(gdmAuthSuccessResponsePostSignIn.getData());
        activity.setValidationType(gdmAuthSuccessResponsePostSignIn.getType());

        activity.setCurrentUsername(gdmAuthSuccessResponsePostSignIn.getData());
        AuthDispatcher.sendFactorRequest("factorDetailsRequest", ApiClient.getInstance(), new FactorDetailsRequest(gdmAuthSuccessResponsePostSignIn.getData()), this);
    }

    @Override
    public void onFactorDetailsSuccess(AuthResponse response, SignInResult signInResult) {
        GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity) getActivity();
        // Pending subclass state is cleared before the factor's id, phone and type are copied onto
        // the activity, which the second-factor screen and maskPhone then read.
        clearPendingState();
        activity.setFactorId(signInResult.getFactor().getId());
        activity.setFactorPhone(signInResult.getFactor().getPhone());
        activity.setValidationType(signInResult.getFactor().getType());

        activity.showSecondFactorFragment();
    }

    /**
     * An empty answer, to the factor lookup or to a validation a subclass sends, is a failed
     * factor lookup.
     */
    public void onEmptyResponse(AuthResponse response) {
        onFactorDetailsError(response, null);
    }

    @Override
    public void onFactorDetailsError(AuthResponse response, SignInFailure signInFailure) {
        OptionsHolder.getInstance().signInStateEvents.post(new SignInFailedEvent());
        showFailureDialog(response, getString(ErrorMessages.signInErrorTitle), getString(ErrorMessages.signInErrorButton));
    }

    @Override
    public void onSignInSuccess(AuthResponse response, GdmAuthSuccessResponsePostSignIn gdmAuthSuccessResponsePostSignIn) {
        // Loading is switched on before the activity may finish. The username is saved at this
        // point so it comes from the session that just signed in.
        OptionsHolder.getInstance().signInStateEvents.post(new LoadingStateEvent(true));
        GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity)getActivity();

        activity.saveLastUsername();

        // A reauth ends with RESULT_OK and finishes regardless of finishOnSuccess, opening the
        // reauth webview first when a URL was passed in. A regular sign-in finishes only when
        // finishOnSuccess is set.
        if(activity.isReauth) {
            activity.trackLoginSuccess(GdmAuthUiSignInActivity.LoginMethod.REAUTH);
            if(activity.reauthWebviewUrl != null) {
                AuthenticatedWebViewActivity.start(activity, activity.reauthWebviewUrl, activity.reauthWebviewConfig);
            }

            ((StatusListener) activity.getApplication()).finish();
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } else {
            // The application's state-change notice is skipped when the launch asked to just
            // finish on success.
            if (!activity.isOnSuccessJustFinish()) {
                ((StatusListener) activity.getApplication()).onStateChanged(true, isLoading);
            }

            activity.trackLoginSuccess(GdmAuthUiSignInActivity.LoginMethod.REGULAR);

            //close this activity and journey
            if (GdmAuthUiSignInActivity.isFinishOnSuccess()) {
                activity.finish();
            }
        }
    }

    public void setLoading(Boolean loading) {
        isLoading = loading;
    }

    @Override
    public void onSignInFailure(AuthResponse response,
            GdmAuthFailureResponsePostSignIn gdmAuthFailureResponsePostSignIn) {
        // This path posts SignInErrorEvent, while the other failure paths post SignInFailedEvent.
        OptionsHolder.getInstance().signInStateEvents.post(new SignInErrorEvent());

        showFailureDialog(response, getString(ErrorMessages.signInErrorTitle), getString(ErrorMessages.signInErrorButton));
    }

    @Override
    public void onVerificationDetailsSuccess(AuthResponse response, GetVerificationDetailsResponse getVerificationDetailsResponse) {

    }

    @Override
    public void onVerificationDetailsError(AuthResponse response) {

    }

    @Override
    public void onSignInRequestError(AuthResponse response) {
        OptionsHolder.getInstance().signInStateEvents.post(new SignInFailedEvent());
        // Request errors use the request-error title and button instead of the sign-in ones, as
        // does onSecondFactorRequestError.
        showFailureDialog(response, getString(ErrorMessages.requestErrorTitle), getString(ErrorMessages.requestErrorButton));
    }

    @Override
    public void onVerificationRequired(AuthResponse response, GdmAuthSuccessResponsePostSignIn gdmAuthSuccessResponsePostSignIn) {
        GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity) getActivity();
        activity.setValidationData(gdmAuthSuccessResponsePostSignIn.getData());
        activity.setCurrentUsername(gdmAuthSuccessResponsePostSignIn.getData());

        // This fragment is the verification request's callback, so the result arrives at
        // onVerificationDetailsSuccess or onVerificationDetailsError.
        AuthDispatcher.sendVerificationRequest("verificationDetailsRequest", ApiClient.getInstance(), new VerificationDetailsRequest(gdmAuthSuccessResponsePostSignIn.getData()), this);
    }

    @Override
    public void onVerificationFailure(AuthResponse response, GdmAuthFailureResponsePostSignIn gdmAuthFailureResponsePostSignIn) {
        OptionsHolder.getInstance().signInStateEvents.post(new SignInFailedEvent());
        showFailureDialog(response, getString(ErrorMessages.signInErrorTitle), getString(ErrorMessages.signInErrorButton));
    }

    @Override
    public void onSecondFactorRequestError(AuthResponse response) {
        OptionsHolder.getInstance().signInStateEvents.post( new SignInFailedEvent());
        showFailureDialog(response, getString(ErrorMessages.requestErrorTitle), getString(ErrorMessages.requestErrorButton));
    }

    public Trace trace;
    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            this.trace = trace;
        } catch (Exception e) {
        }
    }
}
