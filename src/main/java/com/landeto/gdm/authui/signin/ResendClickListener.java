/*
 * Handles a tap on the second-factor screen's resend button. It sends a ResendRequest built from
 * the activity's factor id and validation data, with the fragment as handler. The button stays
 * disabled until a one-shot timer re-enables it.
 */
package com.landeto.gdm.authui.signin;

import android.view.View;

import auth.dispatch.AuthDispatcher;
import networking.ApiClient;
import resend.ResendRequest;
import app.ui.timer.ViewReenableTask;

import java.util.Timer;
import java.util.TimerTask;

class ResendClickListener implements View.OnClickListener
{
    final SecondFactorFragment fragment;
    final GdmAuthUiSignInActivity activity;

    ResendClickListener(final SecondFactorFragment fragment, final GdmAuthUiSignInActivity activity )
    {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(final View arg0)
    {
        // Because the button is disabled before sending, repeated taps during the wait produce
        // only one request.
        if (!fragment.resendButton.isEnabled())
            return;

        fragment.resendButton.setEnabled(false);

        AuthDispatcher.sendResend("resendRequest",
                ApiClient.get(),
                new ResendRequest(
                        activity.getFactorIdValue(),
                        activity.getValidationDataValue()
                ),
                fragment);

        // allow resend opportunity every 8 seconds
        final Timer timer = new Timer();
        final ViewReenableTask reenableTask = new ViewReenableTask(activity, fragment.resendButton);
        // Each click gets its own Timer. Cancelling it in finally, whether ViewReenableTask
        // returns or throws, ends the timer's thread once the 8000 ms delay has passed.
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                try
                {
                    reenableTask.run();
                }
                finally
                {
                    timer.cancel();
                }
            }
        }, 8 * 1000L);

    }
}
