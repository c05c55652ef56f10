package com.landeto.gdm.uxcore;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view whose text is an icon glyph (the glyph text comes from the layout or the caller).
 */
public class GdmUXCoreIconTextView extends AppCompatTextView {

    public GdmUXCoreIconTextView(Context context) {
        super(context);
    }

    public GdmUXCoreIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
