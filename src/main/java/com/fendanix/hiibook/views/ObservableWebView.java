/*
 * A WebView that moves two outside views as it scrolls and passes each scroll on to an optional
 * callback. The title view slides up by the scroll offset until it is fully hidden. The bottom
 * view's bottom margin is set from the gap between the viewport bottom and the scaled content
 * bottom. The title view, bottom view and callback are each set through setters and may be null,
 * in which case that step is skipped. The bottom view must have RelativeLayout params.
 */
package com.fendanix.hiibook.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;

/**
 * 可以实现滚动监听的WebView
 */
public class ObservableWebView extends WebView {
    private OnScrollChangedCallback onScrollChangedCallback;
    private String logTag = "ObservableWebView";
    private View titleView;// 往上拉隐藏的view
    private View bottomView;// 从下往上显示的view

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);

        // 初始化底部view位置到下面
        if (bottomView != null) {
            // Translating by its own height moves the bottom view fully below its laid-out spot;
            // this only happens if the view was set before a size change.
            ViewHelper.setTranslationY(bottomView, bottomView.getHeight());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (titleView != null) {
            // 上拉动画
            if (t < titleView.getHeight()) {
                // The title follows the scroll one to one, e.g. a title 100 high at t=40 is
                // shifted up 40.
                ViewHelper.setTranslationY(titleView, -t);
            } else if (oldt < titleView.getHeight()) {
                // When one scroll jump crosses the title height, the title is pinned fully hidden,
                // so a fast fling cannot leave it half shown.
                ViewHelper.setTranslationY(titleView, -titleView.getHeight());
            }
        }

        if (bottomView != null) {
            // 底部横幅效果
            float bottomDistance = this.getContentHeight() * this.getScale() - (this.getHeight() + this.getScrollY());// 网页内容距离底部的距离
            Log.i(logTag, "t=" + t + ";getScrollY()" + getScrollY());
            Log.i(logTag, "bottomDistance=" + bottomDistance + ";bottomView.getHeight()=" + bottomView.getHeight());
            // The distance is scaled content height minus (view height + scrollY), e.g. 1000*1.5 -
            // (800+600) = 100. It goes negative when scrolled past the end, and abs keeps it
            // positive.
            if (bottomDistance < 0) {
                bottomDistance = Math.abs(bottomDistance);
            }
            // A sub-pixel remainder counts as having reached the bottom, so the margin becomes 0.
            if (bottomDistance < 1.0f) {
                bottomDistance = 0;
            }

            Log.i(logTag, "bottomView.getBottom()=" + bottomView.getBottom() + ";getBottom()=" + getBottom());
            // This cast throws unless the bottom view sits in a RelativeLayout; a margin of -100
            // pushes it 100px down.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
            lp.setMargins(0, 0, 0, -(int) bottomDistance);
            bottomView.setLayoutParams(lp);
        }

        if (onScrollChangedCallback != null) {
            // The callback runs after both views are moved, with the new left and top.
            onScrollChangedCallback.onScrollPositionChanged(l, t);
        }
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return onScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }

    public interface OnScrollChangedCallback {
        void onScrollPositionChanged(int left, int top);
    }

    public View getTitleView() {
        return titleView;
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    public View getBottomView() {
        return bottomView;
    }

    public void setBottomView(View bottomView) {
        this.bottomView = bottomView;
    }
}
