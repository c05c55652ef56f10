/*
 * Paints the overlay colour across the whole view, then clears up to two rounded rectangles from
 * it with PorterDuff CLEAR. The cleared areas become transparent holes through which the content
 * underneath shows.
 */
package com.landeto.gdm.telephony.ui.onboarding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.landeto.gdm.smartline.R;

public class OverlayImageView extends AppCompatImageView {
    private PorterDuffXfermode clearXfermode;
    private Paint paint;
    private RectF firstCircle;
    /**
     * Corner radius in pixels for firstCircle, used for both x and y; a radius of half the rect's
     * side turns the cut-out into a circle.
     */
    private int firstCircleRadius;
    private RectF secondCircle;
    private int secondCircleRadius;

    public OverlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        setupLayer();
    }

    /** In order to make the transparent drawing works, we need to set the layer
     * type to soft.
     */
    private void setupLayer() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public RectF getFirstCircle() {
        return firstCircle;
    }

    public RectF getSecondCircle() {
        return secondCircle;
    }


    @Override
    public void onDraw(Canvas canvas) {
        // With neither rect set the method returns before painting anything, and because
        // super.onDraw is never called the image drawable is not drawn either.
        if (firstCircle == null && secondCircle == null) {
            return;
        }

        paint.setColor(getResources().getColor(R.color.overlay_background));
        paint.setStyle(Paint.Style.FILL);
        paint.setXfermode(null);
        // drawPaint fills the entire canvas with the overlay colour, ignoring both rects.
        canvas.drawPaint(paint);

        // Punch from screen the circle to show the content beneath
        paint.setXfermode(clearXfermode);

        // Under CLEAR, every pixel the round rect covers gets zero colour and alpha, whatever
        // colour the paint holds.
        if (firstCircle != null) {
            canvas.drawRoundRect(firstCircle, firstCircleRadius, firstCircleRadius, paint);
        }

        if (secondCircle != null) {
            canvas.drawRoundRect(secondCircle, secondCircleRadius, secondCircleRadius, paint);
        }
    }
}
