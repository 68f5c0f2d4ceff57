// Stand-in for the SwipeMenuListView library (com.custom.swipemenulistview, not served by Maven Central): fills
// the swipe menu of a row.
package com.custom.swipemenulistview;

public interface SwipeMenuCreator {

    /** Called each time a row's view is handed out; menu.getViewType() is the row's view type. */
    void create(SwipeMenu menu);
}
