/*
 * A WebView that tells a listener whether a scroll left it at the top, at the bottom or in
 * between. On every scroll it also sets the height in its layout params to the scaled content
 * height, and the cached unscaled height is read from the page once.
 */
package com.fendanix.hiibook.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.RelativeLayout;

/**
 * Web View 不能在滚动视图中自适用高度的问题
 * 
 */
public class WebViewInScollView extends WebView {

	private String logTag = "WebViewInScollView";

	private boolean isScrolling = false;
	private WebViewScollListener listener;
	private int contentHeight;//没有缩放之前的contentheight

	public WebViewInScollView(Context context) {
		super(context);
	}

	public WebViewInScollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebViewInScollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// 获取网页的真实高度
	public int getPageHeight() {
		return computeVerticalScrollRange();
	}

	public int getPageWidth() {
		return computeHorizontalScrollRange();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (listener != null) {
			// The top check runs first, so a page shorter than the view reports onTop, not
			// onBottom.
			if (t == 0 || getScrollY() == 0) {
				listener.onTop();
			} else if(Math.abs(getContentHeight() * getScale() - (getScrollY() + getHeight())) < 1) {
				listener.onBottom();
			} else {
				listener.onScrolled(l, t, oldl, oldt);
			}

		}
		// The height is cached once it is non-zero, so later growth of the page does not change
		// the cached value.
		if (this.contentHeight == 0) {
			this.contentHeight = this.getContentHeight();//contentHeight是没有缩放之前的值
		}
		int contentvHeight = (int) (contentHeight * getScale());
		if (contentvHeight != 0 && contentvHeight != this.getHeight()) {
			// The cast requires a RelativeLayout parent, and any other params type throws
			// ClassCastException.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this
					.getLayoutParams();
			params.height = contentvHeight;
			this.postInvalidate();
		}
	}

	public WebViewScollListener getListener() {
		return listener;
	}

	public void setListener(WebViewScollListener listener) {
		this.listener = listener;
	}

	public interface WebViewScollListener {

		public void onTop();

		public void onScrolled(int l, int t, int oldl, int oldt);

		public void onBottom();

	}
}
