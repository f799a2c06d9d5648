// Stand-in for the BottomBar 1.x library's BottomBarBadge, written for this project.
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/** A count in a coloured round mark on a tab of a BottomBar. */
public class BottomBarBadge extends TextView {

    private boolean autoShowAfterUnSelection;
    private boolean hiddenBySelection;

    BottomBarBadge(Context context, int color, int count) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(10 * density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (20 * density));
        setMinHeight((int) (20 * density));
        setPadding((int) (5 * density), 0, (int) (5 * density), 0);
        setCount(count);
    }

    public void setCount(int count) {
        setText(String.valueOf(count));
    }

    public void show() {
        hiddenBySelection = false;
        setVisibility(VISIBLE);
    }

    public void hide() {
        hiddenBySelection = false;
        setVisibility(INVISIBLE);
    }

    /** When true, a badge hidden because its tab was selected shows again once another is. */
    public void setAutoShowAfterUnSelection(boolean autoShow) {
        autoShowAfterUnSelection = autoShow;
    }

    void onTabSelected() {
        if (getVisibility() == VISIBLE) {
            hide();
            hiddenBySelection = true;
        }
    }

    void onTabUnselected() {
        if (hiddenBySelection && autoShowAfterUnSelection) {
            show();
        }
    }
}
