/*
 * Shows the second-factor screen inside GdmAuthUiSignInActivity, whose factor id and validation
 * type it reads, and wires click listeners that get both this fragment and the activity. It is
 * also the AuthCallbacks target for the validate answer. On success it saves the username. It then
 * either ends a reauthentication with RESULT_OK, opening a web view first when a reauth URL is
 * set, or reports a fresh login to the application and finishes when configured. Each other
 * outcome except resend success restores the validate button and shows an error dialog.
 */
package com.landeto.gdm.authui.signin;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.landeto.gdm.authui.web.AuthenticatedWebViewActivity;
import com.landeto.gdm.smartline.R;

import app.json2.StatusListener;
import auth.callback.AuthCallbacks;
import auth.model.AuthErrorResponse;
import auth.model.AuthSuccessResponse;
import auth.sso2.AuthResponse;
import resendcallbacks.ResendCallback;
import resources.ids.ErrorMessages;

/**
 * The second-factor screen: the user types the code sent to the factor (validate), asks for it
 * again (resend, once every 8 seconds) or cancels back to sign-in.
 */
public class SecondFactorFragment extends Fragment implements AuthCallbacks, ResendCallback {

    /**
     * These views are null until onCreateView binds them.
     */
    EditText codeField;
    Button validateButton;
    TextView resendButton;
    ProgressBar progressBar;
    String factorId;

    /**
     * The username travels in the arguments Bundle, which Android keeps when it re-creates the
     * fragment.
     */
    public static SecondFactorFragment newInstance(String presetUsername) {
        Bundle args = new Bundle();
        args.putString("presetUsername", presetUsername);
        SecondFactorFragment fragment = new SecondFactorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires this exact host activity; any other host throws ClassCastException.
        GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity) getActivity();
        View rootView = inflater.inflate(R.layout.auth_second_factor, container, false);
        // The factor id is read from the activity each time the view is created.
        factorId = activity.getFactorIdValue();
        codeField = rootView.findViewById(R.id.second_factor_code);
        validateButton = rootView.findViewById(R.id.second_factor_validate);
        resendButton = rootView.findViewById(R.id.second_factor_resend);
        progressBar = rootView.findViewById(R.id.second_factor_progress);
        TextView description = rootView.findViewById(R.id.second_factor_description);
        // An SMS factor always comes with its phone.
        if ("p_sms".equals(activity.getValidationTypeValue())) {
            // The masked phone from the activity is formatted into the code-sent message; other
            // validation types keep the layout's text.
            description.setText(getString(R.string.signin_ui_code_sent_to, activity.maskPhone()));
        }
        validateButton.setOnClickListener(new ValidateClickListener(this, activity));
        resendButton.setOnClickListener(new ResendClickListener(this, activity));
        rootView.findViewById(R.id.second_factor_cancel).setOnClickListener(new ClearClickListener(this, activity));
        // A click anywhere on the root view goes to a listener that is given the root as a
        // ViewGroup.
        rootView.setOnClickListener(new CollapseClickListener(this, (ViewGroup) rootView));
        return rootView;
    }

    /**
     * Puts the validate button back after an answer that is not a success.
     */
    private void showFailure(AuthResponse response) {
        GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity) getActivity();
        // An answer can arrive after the fragment is detached, when getActivity is null; returning
        // then avoids touching views of a screen that is gone.
        if (activity == null) {
            return;
        }
        // Restores the button label and enabled state and hides the progress bar, so the user can
        // try again.
        validateButton.setText(R.string.signin_ui_verify_code);
        validateButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        // The user message is a string resource formatted with the numeric response code.
        GdmAuthUiSignInActivity.showErrorDialog(activity, getString(ErrorMessages.factorErrorTitle),
                getString(response.getUserMessage(), response.getCode()), getString(ErrorMessages.factorErrorButton), false);
    }

    @Override
    public void onSuccess(AuthResponse response, AuthSuccessResponse success) {
        GdmAuthUiSignInActivity activity = (GdmAuthUiSignInActivity) getActivity();
        if (activity == null) {
            return;
        }
        // The username is saved before branching, so both the reauth and the fresh-login paths
        // keep it.
        activity.saveLastUsername();
        if (activity.isReauth) {
            activity.trackLoginSuccess(GdmAuthUiSignInActivity.LoginMethod.REAUTH_2FA);
            // The web view starts only when a reauth URL is set, and it starts before this
            // activity finishes.
            if (activity.reauthWebviewUrl != null) {
                AuthenticatedWebViewActivity.start(activity, activity.reauthWebviewUrl, activity.reauthWebviewConfig);
            }
            ((StatusListener) activity.getApplication()).finish();
            // RESULT_OK tells the caller that reauthentication succeeded; the return skips the
            // fresh-login steps below.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
            return;
        }
        // When the activity should just finish on success, the application is not told of a fresh
        // login (onStateChanged(true, false)).
        if (!activity.isOnSuccessJustFinish()) {
            ((StatusListener) activity.getApplication()).onStateChanged(true, false);
        }
        activity.trackLoginSuccess(GdmAuthUiSignInActivity.LoginMethod._2FA);
        // A static flag decides whether the sign-in activity closes after a second-factor login.
        if (GdmAuthUiSignInActivity.isFinishOnSuccess()) {
            activity.finish();
        }
    }

    /**
     * Each error-style callback below goes through showFailure, so all of them reset the button
     * and show the same dialog shape.
     */
    @Override
    public void onError(AuthResponse response, AuthErrorResponse error) {
        showFailure(response);
    }

    @Override
    public void onInvalidCode(AuthResponse response, AuthErrorResponse error) {
        showFailure(response);
    }

    @Override
    public void onTooManyTries(AuthResponse response, AuthErrorResponse error) {
        showFailure(response);
    }

    @Override
    public void onFailure(AuthResponse response) {
        showFailure(response);
    }

    /**
     * A successful resend changes nothing on this screen.
     */
    @Override
    public void onResendSuccess(AuthResponse response, AuthSuccessResponse successResponse) {
    }

    @Override
    public void onReauthRequired(AuthResponse response, AuthErrorResponse errorResponse) {
        showFailure(response);
    }

    @Override
    public void onCallCustomerSupport(AuthResponse response, AuthErrorResponse errorResponse) {
        showFailure(response);
    }

    @Override
    public void onNetworkFailure(AuthResponse response) {
        showFailure(response);
    }
}
