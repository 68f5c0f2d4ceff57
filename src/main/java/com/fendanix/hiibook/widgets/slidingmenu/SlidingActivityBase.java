package com.fendanix.hiibook.widgets.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

/**
 * What an activity hosting a SlidingMenu offers. The activity passes each call to its
 * SlidingActivityHelper.
 */
public interface SlidingActivityBase {

    /** Sets the menu (behind) view. */
    void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

    void setBehindContentView(View view);

    /** Sets the menu (behind) view from a layout resource. */
    void setBehindContentView(int layoutResID);

    /** Returns the SlidingMenu. */
    SlidingMenu getSlidingMenu();

    /** Opens the menu when the content is shown, else shows the content. */
    void toggle();

    /** Closes the menu and shows the content. */
    void showContent();

    /** Opens the menu. */
    void showMenu();

    void showSecondaryMenu();

    /**
     * true: the whole window (with its action bar) slides; false: only the content view slides.
     * Takes effect when set before onPostCreate.
     */
    void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);
}
