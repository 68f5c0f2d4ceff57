/*
 * Draws a horizontal row of text tabs that share its width equally, with a 2 dp line under the
 * current tab. setTabData rebuilds the tabs from titles, setCurrentTab recolours them and moves
 * the line, and a tap runs setCurrentTab, then the subclass hook onTabClicked, then the listener.
 */
package com.fendanix.hiibook.widgets.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendanix.hiibook.widgets.tablayout.listener.OnTabSelectListener;

/**
 * A row of equally wide text tabs with one current tab, marked by a line under it. A tap on a tab
 * makes it current and tells the listener.
 */
abstract class TabRow extends LinearLayout {

    static final int SELECTED_COLOR = 0xFF2B8DE3;
    static final int NORMAL_COLOR = 0xFF666666;

    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private int currentTab;
    private OnTabSelectListener listener;

    TabRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        // A background given by the layout attributes is kept; white fills in only when none was
        // set.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        indicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(SELECTED_COLOR);
        setMinimumHeight((int) (44 * getResources().getDisplayMetrics().density));
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setTabData(CharSequence[] titles) {
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read before setCurrentTab changes currentTab; read afterwards, every tap
                    // would count as a reselect.
                    boolean reselect = position == currentTab;
                    setCurrentTab(position);
                    onTabClicked(position);
                    if (listener != null) {
                        if (reselect) {
                            listener.onTabReselect(position);
                        } else {
                            listener.onTabSelect(position);
                        }
                    }
                }
            });
            // Zero width with weight 1 splits the row equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Keeps the index inside the new tabs: current 3 with two titles becomes 1; with no titles
        // it becomes 0, no tab exists there, and no line is drawn.
        setCurrentTab(Math.min(currentTab, Math.max(0, titles.length - 1)));
    }

    /** Marks the tab current without telling the listener. */
    public void setCurrentTab(int position) {
        currentTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is cast to TextView, so the children must be the tabs that setTabData
            // added.
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
        invalidate();
    }

    /** What the layout itself does when a tab is tapped (before the listener hears of it). */
    void onTabClicked(int position) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the line lies over them along the bottom edge; getChildAt
        // gives null for an index with no tab, which skips the line.
        View tab = getChildAt(currentTab);
        if (tab != null) {
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(),
                    indicatorPaint);
        }
    }
}
