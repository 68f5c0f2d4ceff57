// Stand-in for the SwipeMenuListView library (com.custom.swipemenulistview, not served by Maven Central): a
// SwipeMenuListView that also tells the app each time a row view is handed out, so the app can adjust that row's
// menu buttons.
package com.custom.swipemenulistview.type;

import android.content.Context;
import android.util.AttributeSet;

import com.custom.swipemenulistview.SwipeMenuLayout;
import com.custom.swipemenulistview.SwipeMenuListView;

public class SwipeMenuTypeListView extends SwipeMenuListView {
    private OnItemViewChangeListener onItemViewChangeListener;

    public SwipeMenuTypeListView(Context context) {
        super(context);
    }

    public SwipeMenuTypeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuTypeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnItemViewChangeListener(OnItemViewChangeListener onItemViewChangeListener) {
        this.onItemViewChangeListener = onItemViewChangeListener;
    }

    @Override
    protected void onItemViewChange(SwipeMenuLayout layout, int position) {
        if (onItemViewChangeListener != null) {
            onItemViewChangeListener.onItemViewChange(layout, position);
        }
    }

    /** Set with setOnMenuItemClickListener. */
    public interface OnMenuItemClickListener extends SwipeMenuListView.OnMenuItemClickListener {
    }

    public interface OnItemViewChangeListener {
        /** A row view (content and menu) was handed out for that adapter position. */
        void onItemViewChange(SwipeMenuLayout layout, int position);
    }
}
