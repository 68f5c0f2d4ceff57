/*
 * A GridView that measures tall enough to hold every row and never scrolls on its own, so all
 * items are laid out at once.
 */
package com.fendanix.hiibook.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class RealHeightGridView extends GridView {
    public RealHeightGridView(Context context) {
        super(context);
    }

    public RealHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RealHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size the 30-bit MeasureSpec size field can hold;
        // with AT_MOST the grid takes the full height of all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            // Moves are consumed without being dispatched, so neither the grid nor its items see
            // them and the grid cannot scroll.
            case MotionEvent.ACTION_MOVE:
                return true;
            default:
                return super.dispatchTouchEvent(event);
        }
    }
}
