/*
 * Builds one TextView tab per page of the attached ViewPager, labelled with the adapter's page
 * titles, in a horizontal row that can scroll. setViewPager must come first because
 * notifyDataSetChanged reads the pager. After that, each page change calls select, which marks the
 * current tab, scrolls it into view and triggers a redraw, and onDraw paints the indicator under
 * the tab at currentPosition.
 */
package com.fendanix.hiibook.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager (its page titles), with a line under the current one.
 * A tap on a tab turns the pager to that page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private static final int INDICATOR_COLOR = 0xFF2B8DE3;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private final int tabPadding;
    private ViewPager pager;
    private int currentPosition;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setFillViewport stretches the tab row to at least the strip's width;
        // setWillNotDraw(false) lets onDraw, and so the indicator, run at all.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Sizes are in dp: at density 3 the line is 6 pixels high and each tab has 48 pixels of
        // side padding.
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (2 * density);
        tabPadding = (int) (16 * density);
        indicatorPaint.setColor(INDICATOR_COLOR);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Call again whenever the adapter's pages or titles change: all tabs are removed and rebuilt,
     * and a pager without an adapter gives an empty row.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // The new tabs start unselected, so the pager's current page is marked again.
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        currentPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Scrolls so the tab's left edge sits one tab padding in from the strip's edge, never
            // below 0; getChildAt gives null where there is no tab, which skips the scroll.
            smoothScrollTo(Math.max(0, tab.getLeft() - tabPadding), 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line spans the tab's left and right edges within the tab row, along the strip's
        // bottom edge; with no tab at currentPosition, no line is drawn.
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab != null) {
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(),
                    indicatorPaint);
        }
    }
}
