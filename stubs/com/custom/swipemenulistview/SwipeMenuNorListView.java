// Stand-in for the SwipeMenuListView library (com.custom.swipemenulistview, not served by Maven Central): a plain
// ListView (no refresh header or load-more footer) whose rows open a menu of buttons when swiped to the left.
package com.custom.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuNorListView extends ListView {
    private final SwipeMenuAdapter.Host host = new SwipeMenuAdapter.Host();
    private SwipeTouchHelper touchHelper;

    public SwipeMenuNorListView(Context context) {
        super(context);
    }

    public SwipeMenuNorListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuNorListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(getContext(), adapter, host));
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        host.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        host.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchHelper == null) {
            touchHelper = new SwipeTouchHelper(this);
        }
        return touchHelper.dispatch(ev, super::onTouchEvent);
    }

    /** The same listener as the swipe-menu list's. */
    public interface OnMenuItemClickListener extends SwipeMenuListView.OnMenuItemClickListener {
    }
}
