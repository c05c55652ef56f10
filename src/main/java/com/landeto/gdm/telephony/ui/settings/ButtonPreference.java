/*
 * Keeps a button id and a click listener and attaches the listener to that child view each time
 * the row is bound, since rows are rebound whenever the list redraws or recycles them.
 */
package com.landeto.gdm.telephony.ui.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * A preference row holding a button: clicks on the button with the given id go to the listener.
 */
public class ButtonPreference extends Preference {
    private int buttonId;
    private View.OnClickListener onButtonClickListener;

    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtonId(int buttonId) {
        this.buttonId = buttonId;
    }

    /**
     * A listener set after the row was bound takes effect only on the next bind.
     */
    public void setOnButtonClickListener(View.OnClickListener listener) {
        this.onButtonClickListener = listener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View button = holder.findViewById(buttonId);
        // If the row's layout has no view with buttonId, nothing is attached and the button does
        // nothing.
        if (button != null) {
            button.setOnClickListener(onButtonClickListener);
        }
    }
}
