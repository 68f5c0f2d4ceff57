package com.fendanix.hiibook.widgets.progresslayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A frame around content (its children from the layout) that can show instead: a loading spinner,
 * an empty-result message or a network error message (each message taps to retry); or a spinner
 * over the content while it stays visible.
 */
public class ProgressLayout extends FrameLayout {

    private ProgressBar progressBar;
    private TextView messageView;

    public ProgressLayout(Context context) {
        this(context, null);
    }

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void ensureStateViews() {
        if (progressBar != null) {
            return;
        }
        progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        messageView = new TextView(getContext());
        messageView.setGravity(Gravity.CENTER);
        messageView.setTextColor(Color.GRAY);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setVisibility(GONE);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
    }

    private void setContentVisible(boolean visible) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != progressBar && child != messageView) {
                child.setVisibility(visible ? VISIBLE : GONE);
            }
        }
    }

    /** Shows the content only. */
    public void showContent() {
        ensureStateViews();
        progressBar.setVisibility(GONE);
        messageView.setVisibility(GONE);
        setContentVisible(true);
    }

    /** Shows the spinner in place of the content. */
    public void showLoading() {
        ensureStateViews();
        setContentVisible(false);
        messageView.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    /** Shows the spinner over the content. */
    public void showProgress() {
        ensureStateViews();
        progressBar.setVisibility(VISIBLE);
        progressBar.bringToFront();
    }

    /** Removes the spinner and leaves the rest as it is. */
    public void hideProgress() {
        ensureStateViews();
        progressBar.setVisibility(GONE);
    }

    /** Shows "nothing here" in place of the content; a tap calls retryListener. */
    public void showNone(OnClickListener retryListener) {
        showMessage("暂无内容，点击重试", retryListener);
    }

    /** Shows a network error in place of the content; a tap calls retryListener. */
    public void showNetError(OnClickListener retryListener) {
        showMessage("网络不可用，点击重试", retryListener);
    }

    private void showMessage(String message, OnClickListener retryListener) {
        ensureStateViews();
        setContentVisible(false);
        progressBar.setVisibility(GONE);
        messageView.setText(message);
        messageView.setOnClickListener(retryListener);
        messageView.setVisibility(VISIBLE);
    }
}
