/*
 * Handles a tap that empties the second-factor fragment's code field and then calls onLoginCancel
 * on the activity, so no typed code is left behind.
 */
package com.landeto.gdm.authui.signin;

import android.view.View;

class ClearClickListener implements View.OnClickListener
{
    final SecondFactorFragment fragment;

    final GdmAuthUiSignInActivity activity;

    ClearClickListener(final SecondFactorFragment fragment, final GdmAuthUiSignInActivity activity)
    {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(final View view)
    {
        fragment.codeField.setText("");

        activity.onLoginCancel();
    }
}
