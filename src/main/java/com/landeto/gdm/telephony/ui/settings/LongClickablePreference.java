/*
 * Stores a long-click listener and sets it on the whole row view at every bind, so a listener set
 * later takes effect on the next bind.
 */
package com.landeto.gdm.telephony.ui.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

/**
 * A preference row that also answers long clicks.
 */
public class LongClickablePreference extends Preference {
    private View.OnLongClickListener onLongClickListener;

    public LongClickablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLongClickListener(View.OnLongClickListener listener) {
        this.onLongClickListener = listener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Runs on every bind, so it replaces any listener left on a recycled row view, null
        // included.
        holder.itemView.setOnLongClickListener(onLongClickListener);
    }
}
