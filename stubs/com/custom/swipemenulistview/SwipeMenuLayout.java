// Stand-in for the SwipeMenuListView library (com.custom.swipemenulistview, not served by Maven Central): a list
// row holding the app's item view and, to its right, the swipe menu it slides over.
package com.custom.swipemenulistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeMenuLayout extends FrameLayout {
    private final View contentView;
    private SwipeMenuView menuView;
    private int position;
    /** How many pixels of the menu show (0 closed, menu width open). */
    private int offset;

    public SwipeMenuLayout(View contentView, SwipeMenuView menuView) {
        super(contentView.getContext());
        this.contentView = contentView;
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        addView(contentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
        setMenuView(menuView);
    }

    public View getContentView() {
        return contentView;
    }

    public SwipeMenuView getMenuView() {
        return menuView;
    }

    /** Replaces the menu (a recycled row gets the menu built for its new position) and closes it. */
    public void setMenuView(SwipeMenuView menuView) {
        if (this.menuView != null) {
            removeView(this.menuView);
        }
        this.menuView = menuView;
        addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        offset = 0;
        requestLayout();
    }

    /** The row's position in the app's adapter. */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /** Whether the row has a menu to show. */
    public boolean canSwipe() {
        return menuView.getMenu().isShow() && menuView.getChildCount() > 0;
    }

    public int getMenuWidth() {
        return menuView.getMeasuredWidth();
    }

    public int getOffset() {
        return offset;
    }

    /** Shows that many pixels of the menu (kept between 0 and the menu's width). */
    public void swipeTo(int newOffset) {
        offset = Math.max(0, Math.min(newOffset, getMenuWidth()));
        requestLayout();
    }

    public boolean isOpen() {
        return offset > 0;
    }

    public void openMenu() {
        swipeTo(getMenuWidth());
    }

    public void closeMenu() {
        swipeTo(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
        int height = contentView.getMeasuredHeight();
        menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(resolveSize(contentView.getMeasuredWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        offset = Math.min(offset, menuView.getMeasuredWidth());
        contentView.layout(-offset, 0, width - offset, height);
        menuView.layout(width - offset, 0, width - offset + menuView.getMeasuredWidth(), height);
    }
}
