// Stand-in for the BottomBar 1.x library's BottomBar, written for this project.
package com.roughike.bottombar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs, one per item of a menu resource, put under an activity's content. Tabs are
 * always of equal width with their titles shown.
 */
public class BottomBar extends LinearLayout {

    private static final String STATE_SELECTED_TAB = "BOTTOM_BAR_SELECTED_TAB";
    private static final int INACTIVE_TAB_COLOR = 0xFF757575;
    private static final int DEFAULT_BACKGROUND = 0xFFFFFFFF;

    private final List<TextView> tabs = new ArrayList<>();
    private final List<Integer> itemIds = new ArrayList<>();
    private final SparseIntArray tabColors = new SparseIntArray();
    private final SparseArray<BottomBarBadge> badges = new SparseArray<>();
    private OnMenuTabClickListener listener;
    private int selected;
    private int activeTabColor = 0xFF3F51B5;

    private BottomBar(Context context, int selected) {
        super(context);
        this.selected = selected;
        setOrientation(HORIZONTAL);
        setBackgroundColor(DEFAULT_BACKGROUND);
    }

    /**
     * Puts a new bar at the bottom of the activity's content, which moves into the space above
     * it. Called again, it replaces the bar put there before. The saved state, if any, names the
     * tab selected at start.
     */
    public static BottomBar attach(Activity activity, Bundle savedInstanceState) {
        int selected = savedInstanceState != null ? savedInstanceState.getInt(STATE_SELECTED_TAB, 0) : 0;
        BottomBar bar = new BottomBar(activity, selected);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        LinearLayout column;
        View only = content.getChildCount() == 1 ? content.getChildAt(0) : null;
        if (only instanceof LinearLayout && ((LinearLayout) only).getChildCount() == 2
                && ((LinearLayout) only).getChildAt(1) instanceof BottomBar) {
            column = (LinearLayout) only;
            column.removeViewAt(1);
        } else {
            FrameLayout page = new FrameLayout(activity);
            while (content.getChildCount() > 0) {
                View child = content.getChildAt(0);
                content.removeViewAt(0);
                page.addView(child);
            }
            column = new LinearLayout(activity);
            column.setOrientation(VERTICAL);
            column.addView(page, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            content.addView(column, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        column.addView(bar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, bar.dp(56)));
        return bar;
    }

    /** Tabs are always of equal width with their titles shown here. */
    public void useFixedMode() {
    }

    /** The bar sits under the content and never leaves room for a status bar. */
    public void noTopOffset() {
    }

    /** The colour of the selected tab's title. */
    public void setActiveTabColor(int color) {
        activeTabColor = color;
        updateTabs();
    }

    /** Makes one tab per item of the menu resource, titled like it; the listener is told. */
    public void setItems(int menuRes) {
        PopupMenu popup = new PopupMenu(getContext(), this);
        Menu menu = popup.getMenu();
        popup.getMenuInflater().inflate(menuRes, menu);
        removeAllViews();
        tabs.clear();
        itemIds.clear();
        badges.clear();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(item.getTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClicked(index);
                }
            });
            FrameLayout frame = new FrameLayout(getContext());
            frame.addView(tab, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            addView(frame, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tabs.add(tab);
            itemIds.add(item.getItemId());
        }
        selected = Math.max(0, Math.min(selected, tabs.size() - 1));
        updateTabs();
        reportSelected();
    }

    /** Sets who is told of taps on tabs; it is told at once of the tab selected now. */
    public void setOnMenuTabClickListener(OnMenuTabClickListener listener) {
        this.listener = listener;
        reportSelected();
    }

    /** The bar's colour while the given tab is selected. */
    public void mapColorForTab(int tab, int color) {
        tabColors.put(tab, color);
        updateTabs();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_SELECTED_TAB, selected);
    }

    /** Puts a badge showing the count on the given tab, replacing one put there before. */
    public BottomBarBadge makeBadgeForTabAt(int tab, int color, int count) {
        FrameLayout frame = (FrameLayout) getChildAt(tab);
        BottomBarBadge old = badges.get(tab);
        if (old != null) {
            frame.removeView(old);
        }
        BottomBarBadge badge = new BottomBarBadge(getContext(), color, count);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.leftMargin = dp(24);
        params.topMargin = dp(4);
        frame.addView(badge, params);
        badges.put(tab, badge);
        if (tab == selected) {
            badge.onTabSelected();
        }
        return badge;
    }

    private void onTabClicked(int index) {
        if (index == selected) {
            if (listener != null) {
                listener.onMenuTabReSelected(itemIds.get(index));
            }
            return;
        }
        BottomBarBadge left = badges.get(selected);
        if (left != null) {
            left.onTabUnselected();
        }
        selected = index;
        BottomBarBadge entered = badges.get(selected);
        if (entered != null) {
            entered.onTabSelected();
        }
        updateTabs();
        reportSelected();
    }

    private void reportSelected() {
        if (listener != null && !tabs.isEmpty()) {
            listener.onMenuTabSelected(itemIds.get(selected));
        }
    }

    private void updateTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == selected);
            tabs.get(i).setTextColor(i == selected ? activeTabColor : INACTIVE_TAB_COLOR);
        }
        setBackgroundColor(tabColors.get(selected, DEFAULT_BACKGROUND));
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
