// Stand-in for the Android-SpinKit FadingCircle drawable, written for this project.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

/** Twelve dots on a ring that fade one after the other, going round. */
public class FadingCircle extends DotsDrawable {

    private static final int DOTS = 12;

    public FadingCircle() {
        super(1200);
    }

    @Override
    void drawDots(Canvas canvas, float phase) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height()) / 2f;
        float dotRadius = size / 8f;
        float ringRadius = size - dotRadius;
        int alpha = paint.getAlpha();
        for (int i = 0; i < DOTS; i++) {
            double angle = 2 * Math.PI * i / DOTS;
            // The dot whose turn it is is fully drawn; those behind it fade out.
            float t = (phase - i / (float) DOTS + 1f) % 1f;
            paint.setAlpha((int) (alpha * (1f - t)));
            canvas.drawCircle(bounds.exactCenterX() + (float) (ringRadius * Math.sin(angle)),
                    bounds.exactCenterY() - (float) (ringRadius * Math.cos(angle)), dotRadius, paint);
        }
        paint.setAlpha(alpha);
    }
}
