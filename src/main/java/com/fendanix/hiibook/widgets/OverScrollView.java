/*
 * Lets the scroll content be pulled up to MAX_OVERSCROLL_DP past either vertical end before
 * ScrollView springs it back.
 */
package com.fendanix.hiibook.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that can be pulled past its top and bottom by up to MAX_OVERSCROLL_DP and springs
 * back when let go.
 */
public class OverScrollView extends ScrollView {

    private static final int MAX_OVERSCROLL_DP = 60;

    private final int maxOverScrollY;

    public OverScrollView(Context context) {
        this(context, null);
    }

    public OverScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    public OverScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Converted to pixels once, e.g. at density 2.0 it becomes 120.
        maxOverScrollY = (int) (MAX_OVERSCROLL_DP * getResources().getDisplayMetrics().density);
        // Allows the pull-past even when the content fits.
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX,
                                   int maxOverScrollY, boolean isTouchEvent) {
        // The field replaces the vertical limit ScrollView passes in; the parameter of the same
        // name hides it, hence this.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, this.maxOverScrollY, isTouchEvent);
    }
}
