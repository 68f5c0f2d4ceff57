// Stand-in for the SwipeMenuListView library (com.custom.swipemenulistview, not served by Maven Central): the
// items of one row's swipe menu.
package com.custom.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Built for each row by the list's SwipeMenuCreator; the row's view type tells the creator which
 * items to add. A menu set not to show (or with no items) makes the row not swipeable.
 */
public class SwipeMenu {
    private final Context context;
    private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();
    private int viewType;
    private boolean show = true;

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }

    public SwipeMenuItem getMenuItem(int index) {
        return menuItems.get(index);
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    /** Same as setShow. */
    public void setShowMenu(boolean show) {
        setShow(show);
    }

    /** Same as setShow. */
    public void setEnabled(boolean enabled) {
        setShow(enabled);
    }
}
