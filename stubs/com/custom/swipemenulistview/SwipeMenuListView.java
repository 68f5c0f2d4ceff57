// Stand-in for the SwipeMenuListView library (com.custom.swipemenulistview, not served by Maven Central): an
// XListView (pull to refresh, load more) whose rows open a menu of buttons when swiped to the left.
package com.custom.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.custom.listviews.R;
import com.custom.listviews.view.XListView;

public class SwipeMenuListView extends XListView {
    private final SwipeMenuAdapter.Host host = new SwipeMenuAdapter.Host() {
        @Override
        void onItemViewCreated(SwipeMenuLayout layout, int position) {
            onItemViewChange(layout, position);
        }
    };
    private SwipeTouchHelper touchHelper;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.xlistview_menu2_header;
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

    /** Called each time a row view is handed out for that adapter position. */
    protected void onItemViewChange(SwipeMenuLayout layout, int position) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchHelper == null) {
            touchHelper = new SwipeTouchHelper(this);
        }
        return touchHelper.dispatch(ev, super::onTouchEvent);
    }

    public interface OnMenuItemClickListener {
        /**
         * @param position the row's position in the app's adapter
         * @param index    the button's index, in the order the creator added the items
         */
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
