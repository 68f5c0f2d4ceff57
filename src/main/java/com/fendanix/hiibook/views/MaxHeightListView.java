/*
 * A swipe-menu list view whose height is capped at maxHeight pixels when that value is positive.
 * With the default of 0, it measures as its parent asks.
 */
package com.fendanix.hiibook.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.custom.swipemenulistview.SwipeMenuNorListView;

/**
 * list view with limit max height
 */
public class MaxHeightListView extends SwipeMenuNorListView {
	//listView more than maxHeight then use scrolled
	private int maxHeight;

	public MaxHeightListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MaxHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaxHeightListView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MIN_VALUE is the bit value of MeasureSpec.AT_MOST. The list may take any height
		// up to maxHeight, and the parent's height constraint is replaced.
		heightMeasureSpec = maxHeight > 0 ? View.MeasureSpec.makeMeasureSpec(maxHeight, Integer.MIN_VALUE) : heightMeasureSpec;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public int getMaxHeight() {
		return maxHeight;
	}

	public void setMaxHeight(int maxHeight) {
		// Takes effect on the next measure pass; nothing here requests a new layout.
		this.maxHeight = maxHeight;
	}
}
