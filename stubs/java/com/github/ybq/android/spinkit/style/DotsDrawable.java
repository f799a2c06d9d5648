// Part of a stand-in for the Android-SpinKit library, written for this project.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/** A drawable of dots in one colour that moves while it runs. */
abstract class DotsDrawable extends Drawable implements Animatable {

    private static final long FRAME_MS = 16;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final long periodMs;
    private long startTime = SystemClock.uptimeMillis();
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            invalidateSelf();
            if (running) {
                scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
            }
        }
    };

    DotsDrawable(long periodMs) {
        this.periodMs = periodMs;
        paint.setColor(Color.WHITE);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /** Draws the dots at the given point of the cycle, from 0 (start) to 1 (end). */
    abstract void drawDots(Canvas canvas, float phase);

    @Override
    public void draw(Canvas canvas) {
        long elapsed = SystemClock.uptimeMillis() - startTime;
        drawDots(canvas, (elapsed % periodMs) / (float) periodMs);
    }

    @Override
    public void start() {
        if (!running) {
            running = true;
            startTime = SystemClock.uptimeMillis();
            scheduleSelf(frame, startTime + FRAME_MS);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(frame);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
