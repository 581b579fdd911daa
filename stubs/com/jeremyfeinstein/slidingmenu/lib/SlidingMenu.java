// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu), written for
// this project: a menu panel that starts hidden and that toggle() shows or hides.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    private boolean mMenuShowing;

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Hides the whole view, unlike SlidingMenu, which keeps its content shown.
        setVisibility(GONE);
    }

    /** Opens the menu when it is closed, closes it when it is open. */
    public void toggle() {
        mMenuShowing = !mMenuShowing;
        setVisibility(mMenuShowing ? VISIBLE : GONE);
    }
}
