// Stand-in for the Android-SpinKit ThreeBounce drawable, written for this project.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

/** Three dots in a row that grow and shrink one after the other. */
public class ThreeBounce extends DotsDrawable {

    public ThreeBounce() {
        super(1400);
    }

    @Override
    void drawDots(Canvas canvas, float phase) {
        Rect bounds = getBounds();
        float slot = bounds.width() / 3f;
        float maxRadius = Math.min(slot, bounds.height()) / 2f;
        for (int i = 0; i < 3; i++) {
            // Each dot is a sixth of a cycle behind the one before it.
            float t = (phase - i / 6f + 1f) % 1f;
            float scale = t < 0.4f ? t / 0.4f : t < 0.8f ? (0.8f - t) / 0.4f : 0f;
            canvas.drawCircle(bounds.left + slot * (i + 0.5f), bounds.exactCenterY(), maxRadius * scale, paint);
        }
    }
}
