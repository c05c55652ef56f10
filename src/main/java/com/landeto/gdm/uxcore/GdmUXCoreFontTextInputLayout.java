package com.landeto.gdm.uxcore;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

import app.ui.theme.AppFont;
import app.ui.theme.FontManager;

/**
 * A text input layout whose hint and error are drawn in one of the app's fonts, given by name.
 */
public class GdmUXCoreFontTextInputLayout extends TextInputLayout {

    public GdmUXCoreFontTextInputLayout(Context context) {
        super(context);
    }

    public GdmUXCoreFontTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFont(AppFont font) {
        setTypeface(FontManager.getAppTypeface(font));
    }
}
