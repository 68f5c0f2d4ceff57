package com.fendanix.hiibook.widgets.CircleViewPaper;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager adapter that goes round: with more than one real page it offers a very large number of
 * pages that repeat the real ones, and the pager starts in the middle, so it can be swiped (and
 * auto-scrolled) in both directions for ever. Subclasses give the real count and build real pages.
 */
public abstract class CarouselPagerAdapter<V extends CarouselViewPager> extends PagerAdapter {

    /** How many times the real pages are repeated. */
    static final int LOOP_FACTOR = 1000;

    protected final V viewPager;

    public CarouselPagerAdapter(V viewPager) {
        this.viewPager = viewPager;
    }

    public abstract int getRealCount();

    public abstract Object instantiateRealItem(ViewGroup container, int position);

    @Override
    public int getCount() {
        int realCount = getRealCount();
        return realCount > 1 ? realCount * LOOP_FACTOR : realCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateRealItem(container, position % getRealCount());
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt on every change, so a changed list shows at once. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        viewPager.onAdapterChanged();
    }
}
