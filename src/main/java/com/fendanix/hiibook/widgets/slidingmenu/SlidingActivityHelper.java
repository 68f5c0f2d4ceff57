package com.fendanix.hiibook.widgets.slidingmenu;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Does the SlidingActivityBase work for an activity: keeps the above (content) and behind (menu)
 * views, and in onPostCreate puts a SlidingMenu holding both into the activity's window.
 */
public class SlidingActivityHelper {

    private static final String KEY_OPEN = "SlidingActivityHelper.open";

    private final Activity activity;
    private SlidingMenu slidingMenu;
    private View viewAbove;
    private View viewBehind;
    private boolean slidingActionBarEnabled = false;
    private boolean attached = false;

    public SlidingActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        slidingMenu = new SlidingMenu(activity);
    }

    /**
     * Moves the window's content (or, with the sliding action bar enabled, the whole decor
     * content) into the SlidingMenu and puts the SlidingMenu in its place. A menu left open when
     * the state was saved opens again.
     */
    public void onPostCreate(Bundle savedInstanceState) {
        if (attached) {
            return;
        }
        attached = true;
        ViewGroup host;
        if (slidingActionBarEnabled) {
            host = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            host = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        View above;
        if (slidingActionBarEnabled) {
            above = host.getChildAt(0);
        } else {
            above = viewAbove;
        }
        if (above != null) {
            ViewGroup parent = (ViewGroup) above.getParent();
            if (parent != null) {
                parent.removeView(above);
            }
            slidingMenu.setContent(above);
        }
        host.addView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_OPEN, false)) {
            slidingMenu.showMenu(false);
        } else {
            slidingMenu.showContent(false);
        }
    }

    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
        this.slidingActionBarEnabled = slidingActionBarEnabled;
    }

    /** Looks the id up in the menu and content held by the SlidingMenu. */
    public View findViewById(int id) {
        if (slidingMenu != null) {
            View v = slidingMenu.findViewById(id);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_OPEN, slidingMenu.isMenuShowing());
    }

    /** Registers the content view; the activity has already given it to the window. */
    public void setAboveContentView(View view, ViewGroup.LayoutParams layoutParams) {
        viewAbove = view;
    }

    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
        viewBehind = view;
        slidingMenu.setMenu(viewBehind);
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void toggle() {
        slidingMenu.toggle();
    }

    /** Closes the menu and shows the content. */
    public void showContent() {
        slidingMenu.showContent();
    }

    /** Opens the menu. */
    public void showMenu() {
        slidingMenu.showMenu();
    }

    public void showSecondaryMenu() {
        slidingMenu.showSecondaryMenu();
    }

    /** Back while the menu is open closes the menu and is consumed. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && slidingMenu.isMenuShowing()) {
            slidingMenu.showContent();
            return true;
        }
        return false;
    }
}
