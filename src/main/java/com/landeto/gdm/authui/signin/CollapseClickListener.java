/*
 * Dismisses the soft keyboard when the view is tapped. It asks KeyboardUtils whether the keyboard
 * is open relative to the given container and hides it only then; otherwise the tap does nothing.
 */
package com.landeto.gdm.authui.signin;

import android.view.View;
import android.view.ViewGroup;

import app.ui.theme.KeyboardUtils;

class CollapseClickListener implements View.OnClickListener
{
    final SecondFactorFragment fragment;
    final ViewGroup container;

    CollapseClickListener(final SecondFactorFragment fragment, final ViewGroup container)
    {
        this.fragment = fragment;
        this.container = container;
    }

    @Override
    public void onClick(final View view)
    {
        if (KeyboardUtils.isKeyboardOpen(this.container))
        {
            KeyboardUtils.hideSoftInputFromView(container);
        }
    }
}
