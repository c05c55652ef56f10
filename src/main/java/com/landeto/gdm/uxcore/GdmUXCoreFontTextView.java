/*
 * Keeps the three standard text view constructors and adds setFont, which replaces the typeface
 * with FontManager's one for the given AppFont.
 */
package com.landeto.gdm.uxcore;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui.theme.AppFont;
import app.ui.theme.FontManager;

/**
 * A text view drawn in one of the app's fonts, given by name.
 */
public class GdmUXCoreFontTextView extends AppCompatTextView {

    public GdmUXCoreFontTextView(Context context) {
        super(context);
    }

    public GdmUXCoreFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GdmUXCoreFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The font is not taken from layout attributes, so callers set it in code; text size and
     * colour are left as they are.
     */
    public void setFont(AppFont font) {
        setTypeface(FontManager.getAppTypeface(font));
    }
}
