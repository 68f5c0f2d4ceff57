/*
 * Extends WebView to forward every scroll change to an optional ScrollInterface and to keep three
 * flags that callers poll: at the top, at the bottom, and more than one finger down. The edge
 * flags start false and are recomputed only in onScrollChanged, so before the first scroll isAtTop
 * reports false even at the top.
 */
package com.fendanix.hiibook.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 滚动监听webview
 * 
 */
public class MyListenerWebView extends WebView {
	private final String TAG = "MyListenerWebView";
	private ScrollInterface mScrollInterface;
	private boolean atTop = false, atBottom = false;
	private boolean moreFinger = false;						//是否多点触摸

	/**
	 * 自定义回调接口
	 * 
	 */
	public static interface ScrollInterface {
		public void onScrolled(int l, int t, int oldl, int oldt);
	}

	public MyListenerWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyListenerWebView(Context context) {
		super(context);
	}

	public MyListenerWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private float zoomScale=0.0f;
	@SuppressLint("NewApi")
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		Log.i(TAG, l + " " + t + " ;oldl:" + oldl + ";oldt:" + oldt);

		//自定义接口
		if (mScrollInterface != null) {
			mScrollInterface.onScrolled(l, t, oldl, oldt);
		}


		// Bottom means scaled content height equals viewport height plus scroll, e.g. 1000 * 1.5 =
		// 600 + 900. A difference under one pixel still counts, since the scroll offset is whole.
		if (Math.abs(getContentHeight() * getScale() - (getHeight() + getScrollY())) < 1) {
			Log.i(TAG, "已经到底部了");
			atBottom = true;
		} else {
			atBottom = false;
		}

		Log.i(TAG, "内容高度:" + getContentHeight());
		// t is the new vertical scroll offset, so 0 means the page's top edge is in view.
		if (t == 0) {
			Log.i(TAG, "已经到顶部了");
			atTop = true;
		} else {
			atTop = false;
		}
	}

	/**
	 * Returns true for every event so the view stays the target for the rest of the gesture, after
	 * super has already handled it.
	 */
	public boolean onTouchEvent(android.view.MotionEvent event) {
		super.onTouchEvent(event);
		// 支持多点触摸
		switch (event.getAction()& MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				moreFinger = true;
				Log.i(TAG, "isMoreFinger=true");
				break;
			// moreFinger clears only when the last finger lifts or the gesture is cancelled, not
			// on ACTION_POINTER_UP.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				Log.i(TAG, "isMoreFinger=false");
				moreFinger = false;
				break;
		}
		return true;
	};

	public boolean isMoreFinger() {
		return moreFinger;
	}

	public boolean isAtTop() {
		return atTop;
	}

	public boolean isAtBottom() {
		return atBottom;
	}

	public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
		this.mScrollInterface = scrollInterface;
	}
}
