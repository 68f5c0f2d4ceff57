/*
 * A LinearLayout that takes the touch stream from its children once a drag moves horizontally by
 * touchSlop pixels or more from the down point; vertical movement is ignored. Returning true from
 * onInterceptTouchEvent sends the rest of the gesture to this view's own onTouchEvent.
 */
package com.fendanix.hiibook.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MyScrollRelativeLayout extends LinearLayout {

	private String	TAG				= "MyScrollRelativeLayout";

	private float	downX;

	private int		scrollStartX;

	private boolean	isIntercepting	= false;

	private int		touchSlop		= 5;

	public MyScrollRelativeLayout(Context context) {
		super(context);
	}

	public MyScrollRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("NewApi")
	public MyScrollRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// The parent's result is ignored; only isIntercepting decides the return value.
		super.onInterceptTouchEvent(ev);

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				scrollStartX = getScrollX();
				isIntercepting = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// With touchSlop 5 and a down point at x = 100, a move to 96 stays with the child,
				// while a move to 95 is intercepted.
				isIntercepting = Math.abs(downX - ev.getX()) >= touchSlop;
				break;
			case MotionEvent.ACTION_UP:
				isIntercepting = false;
				break;

			default:
				break;
		}

		return isIntercepting;
	}

}
