/*
 * Auto-advances a ViewPager by one page on a timer through a single self-reposting Runnable.
 * Before turning a page, the Runnable checks four pieces of shared state: attachment, touch,
 * life-cycle value and the real page count. The Runnable is rescheduled whenever any of them
 * changes. Adapter changes (setAdapter, or the carousel adapter's notifyDataSetChanged) jump to a
 * first real page near the middle.
 */
package com.fendanix.hiibook.widgets.CircleViewPaper;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A banner pager that turns to the next page every AUTO_SCROLL_INTERVAL ms while its life cycle
 * is LIFE_CYCLE_RESUME and it has more than one real page. A touch holds the turning until the
 * finger is lifted.
 */
public class CarouselViewPager extends ViewPager {

    public static final int LIFE_CYCLE_RESUME = 0;
    public static final int LIFE_CYCLE_PAUSE = 1;
    public static final int LIFE_CYCLE_DESTROY = 2;

    private static final long AUTO_SCROLL_INTERVAL = 3000;

    private int lifeCycle = LIFE_CYCLE_RESUME;
    private boolean attached;
    private boolean touching;

    /**
     * Checks canAutoScroll again on every run and reposts only itself, so a change of state simply
     * ends the chain.
     */
    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            if (canAutoScroll()) {
                setCurrentItem(getCurrentItem() + 1, true);
                postDelayed(this, AUTO_SCROLL_INTERVAL);
            }
        }
    };

    public CarouselViewPager(Context context) {
        super(context);
    }

    public CarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** LIFE_CYCLE_RESUME (0) turns pages; LIFE_CYCLE_PAUSE (1) and LIFE_CYCLE_DESTROY (2) stop. */
    public void setLifeCycle(int lifeCycle) {
        this.lifeCycle = lifeCycle;
        restartAutoScroll();
    }

    private int realCount() {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof CarouselPagerAdapter) {
            // A carousel adapter's getCount is multiplied, e.g. 4 real pages give 4000, so its
            // real count is asked instead.
            return ((CarouselPagerAdapter<?>) adapter).getRealCount();
        }
        return adapter == null ? 0 : adapter.getCount();
    }

    private boolean canAutoScroll() {
        return attached && !touching && lifeCycle == LIFE_CYCLE_RESUME && realCount() > 1;
    }

    private void restartAutoScroll() {
        // Removing first keeps at most one pending turn, and each restart waits a full interval.
        removeCallbacks(autoScroll);
        if (canAutoScroll()) {
            postDelayed(autoScroll, AUTO_SCROLL_INTERVAL);
        }
    }

    /** After the pages changed: start in the middle of the repeated pages, on a first real page. */
    void onAdapterChanged() {
        int realCount = realCount();
        if (realCount > 1) {
            int middle = getAdapter().getCount() / 2;
            // Rounds down to a multiple of the real count, e.g. 3 pages: 3000 / 2 = 1500, 1500 % 3
            // = 0, page 1500 (real page 0); a plain adapter of 5 pages gives 2 - 2 = 0.
            setCurrentItem(middle - middle % realCount, false);
        }
        restartAutoScroll();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        onAdapterChanged();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Watched in dispatchTouchEvent so the touch counts even when a page consumes it; up or
        // cancel restarts the full interval.
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
            removeCallbacks(autoScroll);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
            restartAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        restartAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the pending turn ensures none runs while detached; attaching restarts it.
        attached = false;
        removeCallbacks(autoScroll);
        super.onDetachedFromWindow();
    }
}
