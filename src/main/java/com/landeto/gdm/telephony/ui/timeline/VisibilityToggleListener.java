/*
 * Gesture callback that flips one view between VISIBLE and INVISIBLE on each confirmed single tap,
 * one not followed by a second tap; any non-visible state, GONE included, becomes VISIBLE.
 */
package com.landeto.gdm.telephony.ui.timeline;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class VisibilityToggleListener extends GestureDetector.SimpleOnGestureListener {
    private View view;


    VisibilityToggleListener(View view) {
        this.view = view;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        return true;
    }
}
