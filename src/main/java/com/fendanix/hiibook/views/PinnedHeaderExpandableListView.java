/*
 * An expandable list that draws a listener-supplied header over its top for the group of the first
 * visible item. The header is pushed up when the next group's row reaches it. The list registers
 * itself as its own scroll listener, repositions and rebinds the header on each scroll, and
 * forwards scroll events to any outside listener. Touches inside the header's band are consumed.
 * On release, the right quarter reports a header click, a clickable child is clicked, and
 * otherwise the group toggles.
 */
package com.fendanix.hiibook.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 分组头部可固定在顶部的ExpandableListView
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
	private static final String logTag = "PinnedHeaderExpandableListView";
	private static final boolean debug = true;
	/**
	 * This is set on a down inside the header. An up must find it true to toggle, so a gesture
	 * that starts elsewhere does not toggle.
	 */
	private boolean headerPressed = false;

	private View headerView;
	private int headerWidth;
	private int headerHeight;

	/**
	 * This is the header child hit on down; the up must land on the same one to count as a click.
	 */
	private View pressedView;
	/**
	 * This controls whether releasing on a non-clickable part of the header expands or collapses
	 * its group.
	 */
	protected boolean toggleGroupOnClick = true;
	/**
	 * This is the outside listener that the list forwards scroll events to.
	 */
	private OnScrollListener externalScrollListener;
	private OnHeaderUpdateListener headerUpdateListener;

	public interface OnHeaderUpdateListener {
		/**
		 * Return view object that will be used as the pinned header.
		 * 
		 * @return View that will represent a header
		 */
		View getHeaderView();

		/**
		 * Here view from getHeaderView is passed back to be rebound with
		 * correct data
		 * 
		 * @param groupPosition
		 */
		void configureHeader(View v, int groupPosition);

		void onHeaderClicked(View v, int groupPosition);
	}

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		initView();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Disable fading edges and listen to our own scrolling.
	 */
	private void initView() {
		setFadingEdgeLength(0);
		setOnScrollListener(this);
	}

	/**
	 * Sets the group click listener and whether touching the pinned header
	 * toggles its group.
	 */
	public void setGroupClickListener(OnGroupClickListener onGroupClick, boolean toggle) {
		toggleGroupOnClick = toggle;
		super.setOnGroupClickListener(onGroupClick);
	}

	@Override public void setOnScrollListener(OnScrollListener l) {
		// The list stays registered itself; passing this or null clears the outside listener.
		if (l != this) { externalScrollListener = l; } else { externalScrollListener = null; }
		super.setOnScrollListener(this);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		headerUpdateListener = listener;
		if (listener == null) {
			headerView = null;
			headerHeight = 0;
			headerWidth = 0;
		} else {
			// The header is bound to the first visible group at once, and requestLayout gets it
			// measured in onMeasure.
			headerView = listener.getHeaderView();
				long packedPosition = getExpandableListPosition(getFirstVisiblePosition());
				int groupPosition = getPackedPositionGroup(packedPosition);
				listener.configureHeader(headerView, groupPosition);
			requestLayout();
			postInvalidate();
		}
	}

	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// The header is never added as a child, so it is measured here with the list's own
			// specs.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Since we draw header by ourselves, it needs to layout not only when header is changed but also layout is changed
		if (headerView != null) {
			int firstVisiblePos = getFirstVisiblePosition();
			// This is skipped while list header views are at the top.
			if (firstVisiblePos >= getHeaderViewsCount()) {
				int headerTop = headerView.getTop();
				// The current top is kept, so a push-up offset from updateHeaderPosition survives
				// a relayout.
				headerView.layout(0, headerTop, headerWidth, headerTop + headerHeight);
			}
		}
	}

	@Override protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int firstVisiblePos = getFirstVisiblePosition();
		if (firstVisiblePos >= getHeaderViewsCount() && headerView != null) {
			// The header is drawn after the list's children, so it sits on top.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	/**
	 * If header is on the screen delegate touches to it.
	 * Otherwise pass events as always.
	 * 
	 * @param ev
	 *            Event that we need to dispatch.
	 */
	@Override public boolean dispatchTouchEvent(final MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		boolean result;
		int pos = pointToPosition(x, y);
		// Touches over list header views pass straight to the list.
		if (pos < getHeaderViewsCount()) {
			result = super.dispatchTouchEvent(ev);
		} else if (headerView != null && y >= headerView.getTop() && y <= headerView.getBottom()) {
			// The whole gesture inside the header band is consumed, so rows under it get nothing.
			result = true;
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				pressedView = findTouchedView(headerView, x, y); // if header contains multiple clickable parts, we should set the real pressed view
				headerPressed = true;
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				if (findTouchedView(headerView, x, y) == pressedView && pressedView.isClickable()) {
					// This is the right quarter of the header; for example, with a width of 800 it
					// means x > 600.
					if (x > headerView.getWidth() * 3 / 4) { // 点击头部右侧四分之一区域
						if (headerUpdateListener != null) {
							long packedPosition = getExpandableListPosition(pos);
							int groupPosition = getPackedPositionGroup(packedPosition);
							headerUpdateListener.onHeaderClicked(headerView, groupPosition);
						}
					} else {
						pressedView.performClick();
					}
					// Only the header area is redrawn, to update its pressed look.
					invalidate(new Rect(0, 0, headerWidth, headerHeight));
				} else if (toggleGroupOnClick) {
					// pos is the row under the touch, beneath the header, and that row's group is
					// the one toggled.
					long packedPosition = getExpandableListPosition(pos);
					int groupPosition = getPackedPositionGroup(packedPosition);
					if (groupPosition != INVALID_POSITION && headerPressed) {

						if (isGroupExpanded(groupPosition)) {
							collapseGroup(groupPosition);
						} else {
							expandGroup(groupPosition);
						}
					}
				}
				// The flag is cleared on every up, so the next gesture needs a fresh down.
				headerPressed = false;
			}
		} else {
			result = super.dispatchTouchEvent(ev);
		}
		return result;
	}

	/**
	 * This checks only the direct children, from topmost to bottom, and returns the first
	 * clickable one containing the point. Failing that it returns the header itself.
	 */
	private View findTouchedView(View view, int x, int y) {
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			int count = vg.getChildCount();
			boolean drawingOrderEnabled = isChildrenDrawingOrderEnabled();
			int idx = count - 1; // start from the topmost child
			View wanted = null;
			while (idx >= 0) {
				View child = vg.getChildAt(drawingOrderEnabled ? getChildDrawingOrder(count, idx) : idx);
				if (isTouchInView(child, x, y)) {
					wanted = child;
					break;
				}
				idx--;
			}
			if (wanted != null) {
				view = wanted;
			}
		}
		return view;
	}

	private boolean isTouchInView(View view, int x, int y) {
		// Only clickable views match, and the edges count as inside.
		return view.isClickable()
				&& (y >= view.getTop() && y <= view.getBottom() && x >= view.getLeft() && x <= view.getRight());
	}

	/**
	 * This repositions and rebinds the header, then redraws only its area.
	 */
	public void refreshHeader() {
		updateHeaderPosition();
		invalidate(new Rect(0, 0, headerWidth, headerHeight));
	}

	protected void updateHeaderPosition() {
		if (headerView != null) {
			int pos = getFirstVisiblePosition();
			int groupPos = getPackedPositionGroup(getExpandableListPosition(pos));
			// If the next item belongs to the next group, it is that group's row, and its top
			// decides the push.
			if (getPackedPositionGroup(getExpandableListPosition(pos + 1)) == groupPos + 1) {
				// next visible view belongs to the next group, so adjust for its top
				View nextView = getChildAt(1);
				if (nextView == null) { return; }
				int dy = nextView.getTop();
				// With headerHeight 60 and the next top at 40, dy becomes 20, so the header is
				// laid out from -20 to 40 and its bottom meets the next row.
				if (dy <= headerHeight) { // going offscreen - push it a bit up
					dy = headerHeight - dy;
					headerView.layout(0, -dy, headerWidth, headerHeight - dy);
				} else { // back to normal
					headerView.layout(0, 0, headerWidth, headerHeight);
				}
			} else {
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
			if (headerUpdateListener != null) {
				// The header is rebound on every update, so its content always matches groupPos.
				headerUpdateListener.configureHeader(headerView, groupPos);
			}
		}
	}

	@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (externalScrollListener != null) { externalScrollListener.onScrollStateChanged(view, scrollState); }
	}

	@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// An empty list leaves the header where it is.
		if (totalItemCount > 0) { updateHeaderPosition(); }
		if (externalScrollListener != null) { externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount); }
	}

}
