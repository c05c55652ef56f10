/*
 * ViewPager whose swiping can be turned off with setPagingEnabled. While it is disabled,
 * onInterceptTouchEvent and onTouchEvent return false without reaching ViewPager, so the pager
 * neither takes nor handles touches.
 */
package com.landeto.gdm.telephony.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class SwipeableViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public SwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return pagingEnabled && super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return pagingEnabled && super.onTouchEvent(motionEvent);
    }

    /**
     * Applies from the next touch event; the current page stays as it is.
     */
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
