package com.fendanix.hiibook.widgets.tablayout.listener;

/**
 * Told when a tab is tapped: onTabSelect when it becomes the current tab, onTabReselect when it
 * already was. Screens implement these or the same callbacks named onTabSelected/onTabReselected
 * (which the first two pass on to by default).
 */
public interface OnTabSelectListener {

    default void onTabSelect(int position) {
        onTabSelected(position);
    }

    default void onTabReselect(int position) {
        onTabReselected(position);
    }

    default void onTabSelected(int position) {
    }

    default void onTabReselected(int position) {
    }
}
