/*
 * A ScrollView that passes every intercepted event to its own onTouchEvent first, so it keeps
 * scrolling even while a child handles the gesture. It sums the absolute x and y movement over
 * each gesture and claims the gesture only on up or cancel, and only when vertical travel exceeds
 * the touch slop while horizontal travel stays below it.
 */
package com.fendanix.hiibook.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * 滚动容错处理 嵌套在ScrollView中的ListView，如果ListView的手势判断不合理使其在ScrollView滚动的时候不能顺滑
 * 所以监听触摸事件的移动距离，当ListView上下移动时直接拦截事件不作处理，从而使ScrollView顺滑移动
 * 
 */
public class TolerantScrollView extends ScrollView {

	private int lastX;

	private int lastY;
	private int totalDx; // x轴滑动的总距离
	private int totalDy; // y轴滑动的总距离

	private int touchSlop;

	public TolerantScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTouchSlop();
	}

	public TolerantScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTouchSlop();
	}

	public TolerantScrollView(Context context) {
		super(context);
		initTouchSlop();
	}

	private void initTouchSlop() {
		ViewConfiguration conf = ViewConfiguration.get(getContext());
		touchSlop = conf.getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = false;

		onTouchEvent(ev);// 这里始终让父scrollview消费触摸事件，这样就可以不管你的listview是否消费事件
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			totalDx = 0;
			totalDy = 0;
			lastX = (int) ev.getX();
			lastY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE: {
			// Each step is truncated to whole pixels before it is added to the total.
			int dx = (int) (lastX - ev.getX());
			dx = Math.abs(dx);
			lastX = (int) ev.getX();
			totalDx += dx;

			int dy = (int) (lastY - ev.getY());
			dy = Math.abs(dy);
			lastY = (int) ev.getY();
			totalDy += dy;

			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// For example, with a slop of 8, totals of dy 40 and dx 3 return true. The totals are
			// cleared again on the next down.
			if (totalDy > touchSlop && totalDx < touchSlop) {
				Log.d("View", "intercepted");
				intercepted = true;
			} else {
				totalDx = 0;
				totalDy = 0;
			}
			break;

		default:
			break;
		}

		return intercepted;
	}

}
