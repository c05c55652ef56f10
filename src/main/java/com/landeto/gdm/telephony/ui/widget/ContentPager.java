/*
 * ViewPager with a public pagingEnabled field; while it is false, both touch methods return false
 * without calling ViewPager, so swipes never change pages.
 */
package com.landeto.gdm.telephony.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ContentPager extends ViewPager {
	public boolean pagingEnabled = true;

	public ContentPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
	    return pagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}
}
