/*
 * Keeps the three standard button constructors and adds setFont, which swaps in the typeface
 * FontManager gives for an AppFont.
 */
package com.landeto.gdm.uxcore;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.ui.theme.AppFont;
import app.ui.theme.FontManager;

/**
 * A button drawn in one of the app's fonts, given by name.
 */
public class GdmUXCoreFontButton extends AppCompatButton {

    public GdmUXCoreFontButton(Context context) {
        super(context);
    }

    public GdmUXCoreFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GdmUXCoreFontButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only the typeface changes; size and colour stay, and no constructor reads a font from XML,
     * so the font has to be set in code after inflation.
     */
    public void setFont(AppFont font) {
        setTypeface(FontManager.getAppTypeface(font));
    }
}
