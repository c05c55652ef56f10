/*
 * Works as a builder: hold an icon, optionally set a colour (default UxColors.contentColor), then
 * build renders the glyph once into a bitmap and wraps it. A colour set after build has no effect
 * on drawables already built.
 */
package com.landeto.gdm.uxcore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Draws a UxIcon's glyph in one colour as a square drawable of the given size in dp.
 */
public class UxIconDrawable {
    private final UxIcon icon;
    private int color = UxColors.contentColor;

    public UxIconDrawable(UxIcon icon) {
        this.icon = icon;
    }

    public UxIconDrawable color(int color) {
        this.color = color;
        return this;
    }

    public Drawable build(Context context, int sizeDp) {
        // Converts dp to pixels with the screen density, never below 1 px: 24 dp at density 2.75
        // gives round(66.0) = 66.
        int size = Math.max(1, Math.round(sizeDp * context.getResources().getDisplayMetrics().density));
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setTextAlign(Paint.Align.CENTER);
        // Centres the glyph vertically: ascent is negative, so this baseline puts the middle of
        // the ascent-to-descent box at size/2.
        float baseline = (size - paint.ascent() - paint.descent()) / 2f;
        new Canvas(bitmap).drawText(icon.glyph, size / 2f, baseline, paint);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
