/*
 * A ListView that shows one shared menu view over the right end of a row after a left horizontal
 * swipe, and hides it again on later touches. onInterceptTouchEvent records where each gesture
 * starts and which row it is on, and keeps the previously touched row. onTouchEvent settles the
 * swipe direction once per gesture, consumes horizontal moves, and calls showRight when the finger
 * lifts after a leftward swipe. The menu must be supplied through setMenuView, and the rightShown
 * flag together with the menu's visibility tells the handlers whether a menu is open. MoveHandler
 * scrolls a view toward a target x in timed steps.
 */
package com.fendanix.hiibook.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.utils.Log;

public class SwipeListView extends ListView {

	/**
	 * This width is used until showRight measures the real menu width.
	 */
	private final int initialRightWidth = 100;
	private final int scrollStep = 10;
	/**
	 * 记录触摸事件的位置
	 */
	private float downX, downY;
	/**
	 * This is reset to null on every down event and decided by the first move that clears
	 * decideDirection's thresholds.
	 */
	private Boolean horizontalSwipe; // true 水平方向，false 垂直方向，null:未知
	private boolean rightShown; // 右侧菜单是否可见
	private int rightViewWidth;
	private View menuView; // 右侧菜单工具条

	private View previousItemView;
	private View currentItemView; // 当前点中的列表视图

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		rightViewWidth = initialRightWidth;
	}

	private void init(Context c) {
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		int position;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			horizontalSwipe = null;
			Log.info("swipeListview", "onInterceptTouchEvent----->ACTION_DOWN");
			downX = x;
			downY = y;
			// getChildAt indexes only the visible children, so the first visible position is
			// subtracted. For example, with first visible 5 and touched position 7, the child
			// index and the menu tag are 2.
			position = pointToPosition((int) downX, (int) downY);
			if (position >= 0) {
				View v = getChildAt(position - getFirstVisiblePosition());
				// The previous row is kept so that a later hideRight call can close the menu
				// opened on it.
				previousItemView = currentItemView;
				if (menuView != null) {
					menuView.setTag(position - getFirstVisiblePosition());
				}
				currentItemView = v;
			} else {

				// pointToPosition gives a negative value when the touch is not on a row, so no row
				// is current.
				currentItemView = null;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Log.info("swipeListview", "onInterceptTouchEvent----->ACTION_UP");
			// An open menu is closed when the touch lands on a different row or when the menu view
			// is still visible.
			if (menuView != null && rightShown) { // 右侧菜单可见时
				if (previousItemView != currentItemView
						|| menuView.getVisibility() == View.VISIBLE) {
					Log.info("swipeListview", "1---> hiddenRight");
					hideRight(previousItemView); // 隐藏右侧菜单

				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = x - downX;
			float dy = y - downY;
			// Both axes must move at least 5 pixels for the list to take the gesture from its
			// children. For example, dx 8 and dy 6 is intercepted, but dx 40 and dy 2 is left to
			// ListView.
			if (Math.abs(dx) >= 5 && Math.abs(dy) >= 5) {
				return true;
			}
		
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The down case is empty, so every event goes straight to ListView.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		}

		return super.dispatchTouchEvent(ev);

	}

	/**
	 * 判断滑动方向是水平（左或右）还是垂直（上或下）
	 */
	private boolean decideDirection(float dx, float dy) {
		// An axis wins only when it moves more than 30 pixels and more than twice the other axis.
		// For example, dx 40 and dy 15 is horizontal, while dx 40 and dy 25 matches neither axis,
		// so the direction stays null and is tried again on the next move.
		if (Math.abs(dx) > 30f && Math.abs(dx) > 2 * Math.abs(dy)) {
			horizontalSwipe = true;
			Log.info("swipeListview", "mIsHorizontal---->" + horizontalSwipe);
			return true;
		} else if (Math.abs(dy) > 30f && Math.abs(dy) > 2 * Math.abs(dx)) {
			horizontalSwipe = false;
			Log.info("swipeListview", "mIsHorizontal---->" + horizontalSwipe);
			return true;
		}

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		float dx;
		float dy;

		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Log.info("swipeListview", "---->ACTION_DOWN");

			if (menuView != null) {
				// A touch while the menu is visible only hides it and is consumed, so the row
				// under the finger is not pressed. rightShown stays true here, so the following up
				// event runs hideRight.
				if (menuView.getVisibility() == View.VISIBLE) {
					menuView.setVisibility(View.INVISIBLE);
					clearPressedState();
					return true;
				}
			}

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			Log.info("swipeListview", "============ACTION_UP");
			clearPressedState();
			// When a menu is open, lifting the finger closes it and consumes the event, so the
			// same gesture cannot open it again.
			if (rightShown) { // 右侧菜单可见时
				Log.info("swipeListview", "4---> hiddenRight");
				hideRight(previousItemView); // 隐藏右侧菜单
				return true; // 消费掉这个事件
			}

			// A positive downX minus x means the finger moved left.
			if (horizontalSwipe != null && horizontalSwipe == true
					&& (downX - x) > 0) { // 向左滑动时，显示右侧菜单
				if (currentItemView != null) {
					showRight(currentItemView);
				}

			}

			break;
		case MotionEvent.ACTION_MOVE:
			dx = x - downX;
			dy = y - downY;
			// The direction is decided only once per gesture, and moves stay with ListView until
			// it is.
			if (horizontalSwipe == null) {
				if (!decideDirection(dx, dy))
					break;
			}
			// Horizontal moves are consumed so the list does not scroll. A menu open on another
			// row is closed first.
			if (horizontalSwipe) { // 水平滑动时把消息处理掉

				if (rightShown) {
					if (previousItemView != currentItemView) {
						Log.info("swipeListview", "2---> hiddenRight");
						hideRight(previousItemView);
					}
				}

				if (rightShown && previousItemView == currentItemView) {

					Log.info("swipeListview",
							"======dx " + (dx - rightViewWidth));

				}

				return true;
			} else {
				// A vertical swipe closes any open menu and then lets the list scroll.
				if (rightShown) {
					Log.info("swipeListview", "3---> hiddenRight");
					hideRight(previousItemView);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void clearPressedState() {
		Log.info("swipeListview", "=========clearPressedState=");
		if (currentItemView != null) {
			currentItemView.setPressed(false);
			currentItemView.setFocusable(false);
			// The row background is reset to the button_press_sel drawable, and the list's own
			// pressed state is cleared as well.
			currentItemView.setBackgroundResource(R.drawable.button_press_sel);
			currentItemView.refreshDrawableState();
			this.setPressed(false);
			this.refreshDrawableState();
		}

	}

	/**
	 * 显示右侧菜单
	 * 
	 * @param view
	 *            菜单所在列表视图
	 */
	private void showRight(View view) {
		Log.info("swipeListview", "=========showRight:mRightViewWidth="
				+ rightViewWidth);
		if (menuView == null || view == null)
			return;
		menuView.setVisibility(View.VISIBLE);
		// The measured width replaces any value from setRightViewWidth or the initial 100.
		rightViewWidth = menuView.getMeasuredWidth();
		// The coordinates add the list's top to the row's top, so the menu is placed in the list's
		// parent coordinates with its right edge on the row's right edge. For example, list top
		// 50, row 120 to 200, row right 480 and width 160 give the box 320, 170, 480, 250.
		menuView.layout(view.getRight() - rightViewWidth, getTop()
				+ view.getTop(), view.getRight(),
				getTop() + view.getBottom());
		rightShown = true;

	}

	/**
	 * 设置当前可用的右侧菜单工具条
	 * 
	 * @param view
	 *            右侧菜单工具条
	 */
	public void setMenuView(View view) {

		this.menuView = view;

	}

	/**
	 * 隐藏右侧菜单
	 * 
	 * @param view
	 *            菜单的容器
	 */
	public void hideRight(View view) {
		Log.info("swipeListview", "=========hiddenRight");
		if (menuView == null) {
			return;
		}
		// The menu is made INVISIBLE rather than GONE, and rightShown is cleared so the touch
		// handlers treat it as closed.
		menuView.setVisibility(View.INVISIBLE);

		clearPressedState();
		rightShown = false;

	}

	@SuppressLint("HandlerLeak")
	class MoveHandler extends Handler {
		View targetView;
		int startX;
		int targetX;
		int stepSize =0;

		private boolean running = false;

		private void resetState() {
			running = false;
			stepSize = 0;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean done = false;
			// A zero step means no animation is running, so this message starts one: obj is the
			// view, arg1 the start x and arg2 the target x.
			if (stepSize == 0) {
				if (running)
					return;

				running = true;
				targetView = (View) msg.obj;
				startX = msg.arg1;
				targetX = msg.arg2;

				// The step is 10 percent of the distance, truncated to an int. For example, moving
				// from 0 to 160 gives steps of 16 every 10 milliseconds.
				stepSize = (int) ((targetX - startX) * scrollStep * 1.0 / 100);
				if (stepSize < 0 && stepSize > -1) {
					stepSize = -1;
				} else if (stepSize > 0 && stepSize < 1) {
					stepSize = 1;
				}
				// Distances under 10 pixels jump straight to the target.
				if (Math.abs(targetX - startX) < scrollStep) {
					targetView.scrollTo(targetX, 0);
					resetState();
					return;
				}
			}
			startX += stepSize;
			// A step that passes the target is clamped to it, and then the state is reset so the
			// next message can start a new animation.
			if ((stepSize > 0 && startX > targetX)
					|| (stepSize < 0 && startX < targetX))
				done = true;
			if (done)
				startX = targetX;
			targetView.scrollTo(startX, 0);
			invalidate();
			if (!done) {
				sendEmptyMessageDelayed(0, 10);
			} else {
				resetState();
			}
		}
	};

	/**
	 * @return 右侧菜单宽度
	 */
	public int getRightViewWidth() {
		return rightViewWidth;
	}

	/**
	 * @param mRightViewWidth
	 *            右侧菜单宽度
	 */
	public void setRightViewWidth(int mRightViewWidth) {
		this.rightViewWidth = mRightViewWidth;
	}

}
