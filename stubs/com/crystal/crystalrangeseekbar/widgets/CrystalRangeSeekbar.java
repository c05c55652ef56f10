// Stands in for crystalrangeseekbar's CrystalRangeSeekbar (the library is not served): a working
// two-thumb range bar from 0 to a maximum; dragging moves the nearer thumb, values are whole steps.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

public class CrystalRangeSeekbar extends View {
    private float maxValue = 100f, minStart, maxStart = 100f, selectedMin, selectedMax = 100f;
    private int barColor = Color.LTGRAY, barHighlightColor = Color.DKGRAY;
    private int leftThumbColor = Color.BLACK, leftThumbHighlightColor = Color.GRAY;
    private int rightThumbColor = Color.BLACK, rightThumbHighlightColor = Color.GRAY;
    private boolean draggingLeft, dragging;
    private OnRangeSeekbarChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * This stub passes the layout attributes only to View, so custom attributes such as the
     * library's bar colours and min or max values are not read, unlike the library.
     */
    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumHeight(48);
    }

    public CrystalRangeSeekbar setBarHighlightColor(int color) { barHighlightColor = color; return this; }
    public CrystalRangeSeekbar setLeftThumbColor(int color) { leftThumbColor = color; return this; }
    public CrystalRangeSeekbar setLeftThumbHighlightColor(int color) { leftThumbHighlightColor = color; return this; }
    public CrystalRangeSeekbar setRightThumbColor(int color) { rightThumbColor = color; return this; }
    public CrystalRangeSeekbar setRightThumbHighlightColor(int color) { rightThumbHighlightColor = color; return this; }
    public CrystalRangeSeekbar setMaxValue(float value) { maxValue = value; return this; }
    public CrystalRangeSeekbar setMinStartValue(float value) { minStart = value; return this; }
    public CrystalRangeSeekbar setMaxStartValue(float value) { maxStart = value; return this; }

    /** Applies the start values (kept within 0..max and in order) and tells the listener. */
    public void apply() {
        // The range's low end is fixed at 0 in this stub, whereas the library also lets a minimum
        // value be set.
        selectedMin = Math.max(0, Math.min(minStart, maxValue));
        selectedMax = Math.max(selectedMin, Math.min(maxStart, maxValue));
        notifyListener();
        invalidate();
    }

    public Number getSelectedMinValue() { return Math.round(selectedMin); }
    public Number getSelectedMaxValue() { return Math.round(selectedMax); }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) listener.valueChanged(getSelectedMinValue(), getSelectedMaxValue());
    }

    private float toX(float value) {
        float pad = getHeight() / 2f;
        return pad + (getWidth() - 2 * pad) * (maxValue == 0 ? 0 : value / maxValue);
    }

    private float toValue(float x) {
        float pad = getHeight() / 2f, width = Math.max(1, getWidth() - 2 * pad);
        return Math.round(Math.max(0, Math.min(1, (x - pad) / width)) * maxValue);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float value = toValue(event.getX());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dragging = true;
            draggingLeft = Math.abs(value - selectedMin) <= Math.abs(value - selectedMax);
        }
        if (dragging) {
            if (draggingLeft) selectedMin = Math.min(value, selectedMax);
            else selectedMax = Math.max(value, selectedMin);
            notifyListener();
            invalidate();
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) dragging = false;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f, r = getHeight() / 4f;
        paint.setStrokeWidth(r / 2);
        paint.setColor(barColor);
        canvas.drawLine(toX(0), cy, toX(maxValue), cy, paint);
        paint.setColor(barHighlightColor);
        canvas.drawLine(toX(selectedMin), cy, toX(selectedMax), cy, paint);
        paint.setColor(dragging && draggingLeft ? leftThumbHighlightColor : leftThumbColor);
        canvas.drawCircle(toX(selectedMin), cy, r, paint);
        paint.setColor(dragging && !draggingLeft ? rightThumbHighlightColor : rightThumbColor);
        canvas.drawCircle(toX(selectedMax), cy, r, paint);
    }
}
