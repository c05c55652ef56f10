/*
 * Handles a tap on the validate button. It takes the entered code, puts the fragment into its busy
 * state and hides the keyboard. It then sends a ValidateRequest built from the activity's
 * validation type and data, the code and the fragment's factorId, with the fragment as handler.
 */
package com.landeto.gdm.authui.signin;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import auth.dispatch.AuthDispatcher;
import networking.ApiClient;
import auth.validate.ValidateRequest;

class ValidateClickListener implements View.OnClickListener
{
    final SecondFactorFragment fragment;
    final GdmAuthUiSignInActivity activity;

    ValidateClickListener(final SecondFactorFragment fragment, final GdmAuthUiSignInActivity activity)
    {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(final View view)
    {
        // The code is read before the field is cleared below; reversing that order would send an
        // empty code. An empty field returns before any UI change, so nothing is sent.
        final String code = fragment.codeField.getText().toString();

        if (code.isEmpty()) { return; }

        fragment.codeField.setText("");
        fragment.validateButton.setText("");
        fragment.validateButton.setEnabled(false);
        fragment.progressBar.setVisibility(View.VISIBLE);
        final InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(fragment.codeField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        AuthDispatcher.sendValidateRequest("validateRequest",
                ApiClient.get(),
                new ValidateRequest(
                        activity.getValidationTypeValue(),
                        activity.getValidationDataValue(),
                        code,
                        fragment.factorId
                ),
                fragment);
    }
}
