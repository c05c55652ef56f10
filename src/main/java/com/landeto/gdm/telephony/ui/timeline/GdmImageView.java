package com.landeto.gdm.telephony.ui.timeline;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image view of the image viewer screen; its matrix is moved by the pinch and drag handler.
 */
public class GdmImageView extends AppCompatImageView {

    public GdmImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
