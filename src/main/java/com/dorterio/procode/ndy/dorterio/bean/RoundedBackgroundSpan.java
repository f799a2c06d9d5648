/*
 * Replaces a run of text with a red rounded pill: getSize reserves the text width plus padding on
 * both sides, and draw fills that same width before drawing the text inset by the padding.
 */
package com.dorterio.procode.ndy.dorterio.bean;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Draws the spanned text in white on a red rounded background, such as an unread count in a menu
 * title.
 */
public class RoundedBackgroundSpan extends ReplacementSpan {
    private static final int BACKGROUND_COLOR = Color.RED;
    private static final int TEXT_COLOR = Color.WHITE;

    private final float padding;
    private final float radius;

    public RoundedBackgroundSpan(Context context) {
        // Padding and radius are given in dp and turned into pixels; at density 2 they come to 8
        // and 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        padding = 4 * density;
        radius = 8 * density;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return Math.round(paint.measureText(text, start, end) + 2 * padding);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        RectF rect = new RectF(x, top, x + paint.measureText(text, start, end) + 2 * padding, bottom);
        // The paint is shared with the rest of the line, so its colour is saved here and restored
        // at the end.
        int color = paint.getColor();
        paint.setColor(BACKGROUND_COLOR);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(TEXT_COLOR);
        canvas.drawText(text, start, end, x + padding, y, paint);
        paint.setColor(color);
    }
}
