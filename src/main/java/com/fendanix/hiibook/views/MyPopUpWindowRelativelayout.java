/*
 * Keeps this layout's bottom padding equal to the system navigation bar height while that bar
 * appears to be on screen, and checks this again on every layout pass. The bar counts as shown
 * when the hosting window's decor view is taller than the default display's reported height. The
 * context must be an Activity, because both height checks cast it to one.
 */
package com.fendanix.hiibook.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

public class MyPopUpWindowRelativelayout extends RelativeLayout {

	private Context context;

	public MyPopUpWindowRelativelayout(Context context) {
		super(context);
		this.context = context;
	}

	public MyPopUpWindowRelativelayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MyPopUpWindowRelativelayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Both branches replace all four padding values, so any left, top or right padding set in
		// XML is reset to zero here.
		if (isNavigationBarShown()) {
			int bottomheight = getNavigationBarHeight(); // the soft navigation bar height
			setPadding(0, 0, 0, bottomheight);
			invalidate();
		} else {
			if (getPaddingBottom() != 0) {
				setPadding(0, 0, 0, 0);
			}
		}
		// Passes changed as true so children are laid out again against the padding that was just
		// set.
		super.onLayout(true, l, t, r, b);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/** Returns the height of the system navigation bar. */
	private int getNavigationBarHeight() {
		Resources resources = context.getResources();
		// Looks up the platform dimension by name in the "android" package and returns its size in
		// pixels.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		return resources.getDimensionPixelSize(resourceId);
	}

	/**
	 * For example, a decor view 1920 px tall on a display reporting 1794 px gives true; equal
	 * heights give false.
	 */
	public boolean isNavigationBarShown() {
		int val = getDecorViewHeight() > getScreenHeight() ? 1 : 0;
		return val == 1; // Turn into boolean
	}

	public int getDecorViewHeight() {
		return ((Activity) context).getWindow().getDecorView().getHeight();
	}

	public int getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

}
