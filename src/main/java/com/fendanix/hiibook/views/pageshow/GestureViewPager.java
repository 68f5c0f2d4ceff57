/*
 * A ViewPager that changes only touch interception: an IllegalArgumentException thrown by the base
 * pager's interception is printed and counted as no interception. Drawing, layout and measuring
 * pass straight through to ViewPager.
 */
package com.fendanix.hiibook.views.pageshow;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GestureViewPager extends ViewPager {

	private final static String TAG = GestureViewPager.class.getSimpleName();

	private Handler handler;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public GestureViewPager(Context context) {
		super(context);
	}

	public GestureViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returning false on the exception keeps the event with the child page, instead of letting the
	 * exception escape from touch dispatch.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent motionevent) {
		boolean flag = false;
		try {
			flag = super.onInterceptTouchEvent(motionevent);
		} catch (IllegalArgumentException illegalargumentexception) {
			illegalargumentexception.printStackTrace();
			flag = false;
		}

		return flag;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean flag, int i, int j, int k, int l) {
		super.onLayout(flag, i, j, k, l);
	}

	@Override
	protected void onMeasure(int i, int j) {
		super.onMeasure(i, j);
	}
}
