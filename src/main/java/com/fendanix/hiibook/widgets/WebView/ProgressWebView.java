/*
 * WebView that lays a thin horizontal progress bar over its top edge and drives it from page-load
 * progress. initView adds the bar as a child view and installs MyWebChromeClient. Each report
 * below 100 animates the bar from its current value. The first report of 100 starts a fade that
 * fills the bar and then hides and resets it. The client and the animation methods share
 * progressComplete and lastProgress, and a subclass that replaces the chrome client keeps this
 * only by extending MyWebChromeClient.
 */
package com.fendanix.hiibook.widgets.WebView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.fendanix.hiibook.R;

public class ProgressWebView extends WebView {

    public ProgressWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ProgressWebView(Context context) {
        super(context);
        initView(context);
    }

    private ProgressBar progressBar;
    /**
     * Set on the first 100 report and cleared when the fade ends, so repeated 100 reports in
     * between start no second fade.
     */
    private boolean progressComplete = false;
    /**
     * Start value for the next progress animation, read from the bar at the start of each report.
     */
    private int lastProgress;

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    private void initView(Context context) {
        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        // WebView's LayoutParams are AbsoluteLayout's, so this puts the bar at x 0, y 0 with full
        // width and a 10 px height; onScrollChanged later rewrites x and y.
        progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 10, 0, 0));
        Drawable drawable = context.getResources().getDrawable(
                R.drawable.greenprogress);
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);
        setWebChromeClient(new MyWebChromeClient());
        WebSettings settings = getSettings();
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            settings.setDisplayZoomControls(false);
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int curProgress) {
            // Read before any change, so while an earlier animation runs this is the value it has
            // reached; e.g. 40 partway from 20 to 60.
            lastProgress = progressBar.getProgress();
            if (curProgress >= 100) {
                if (progressComplete) {
                    return;
                }
                progressComplete = true;
                progressBar.setProgress(curProgress);
                hideProgressBar(progressBar.getProgress());
            } else {
                // A new load after a finished fade brings the bar back. During a running fade the
                // bar is still visible, so it is not restored here, and the fade's end still hides
                // it.
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                    // 隐藏动画结束时透明度为0，重新显示时需恢复
                    progressBar.setAlpha(1.0f);
                }
                animateProgress(curProgress);
            }
            super.onProgressChanged(view, curProgress);
        }
    }

    /**
     * Maps screen density to a zoom percent for setInitialScale; e.g. 560 dpi falls in the
     * over-520 band and gives 160, and anything at or below 450 gives 25.
     */
    public void adjustInitialScale(DisplayMetrics metrics) {
        int densityDpi = metrics.densityDpi;

        if (densityDpi > 650) {
            setInitialScale(190);
        } else if (densityDpi > 520) {
            setInitialScale(160);
        } else if (densityDpi > 450) {
            setInitialScale(140);
        } else if (densityDpi > 300) {
            setInitialScale(25);
        } else {
            setInitialScale(25);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Moves the bar to the current scroll offset so it stays at the visible top; e.g. after
        // scrolling down 800 px its y becomes 800.
        LayoutParams lp = (LayoutParams) progressBar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    private void animateProgress(int currentProgress) {
        // Animates the bar's progress property over 300 ms with deceleration, so a jump like 20 to
        // 60 shows as a gradual fill.
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress",
                lastProgress, currentProgress);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * Fades alpha from 1 to 0 over 1.5 s and at the same time fills the bar from startProgress to
     * 100.
     */
    private void hideProgressBar(final int startProgress) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(progressBar, "alpha",
                1.0f, 0);
        animator.setDuration(1500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator instance) {
                float fraction = instance.getAnimatedFraction();
                int endProgress = 100;
                // Linear blend by the animated fraction; e.g. start 80 at fraction 0.5 gives 90. A
                // start of 100, as after setProgress(100), stays at 100.
                int progress = (int) (startProgress + (endProgress - startProgress)
                        * fraction);
                progressBar.setProgress(progress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets for the next load: progress 0, bar gone, and progressComplete cleared so
                // a later 100 can fade again.
                progressBar.setProgress(0);
                progressBar.setVisibility(GONE);
                progressComplete = false;
            }
        });
        animator.start();
    }
}
