// Stand-in for the BottomBar 1.x library's OnMenuTabClickListener, written for this project.
package com.roughike.bottombar;

public interface OnMenuTabClickListener {
    /** A tab became the selected one; gets the id of its menu item. */
    void onMenuTabSelected(int menuItemId);

    /** The selected tab was tapped again; gets the id of its menu item. */
    void onMenuTabReSelected(int menuItemId);
}
