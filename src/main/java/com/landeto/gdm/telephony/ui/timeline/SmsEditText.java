package com.landeto.gdm.telephony.ui.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.landeto.gdm.smartline.R;

/**
 * Edit text that gives up its focus when the back key is pressed while the keyboard is shown
 */
public class SmsEditText extends AppCompatEditText {

    public SmsEditText(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.editTextStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees the back key before the keyboard handles it; only the down event of a
        // focused field clears focus.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && hasFocus()) {
            this.clearFocus();
        }
        // The key is still passed on, so the keyboard closes as usual.
        return super.onKeyPreIme(keyCode, event);
    }

}
