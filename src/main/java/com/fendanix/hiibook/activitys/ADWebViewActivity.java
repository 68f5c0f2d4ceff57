/*
 * Shows a web page inside the app. onCreate reads the URL and title from the launching intent's
 * extras and sets up the header bar; initWebView then configures the WebView, loads the URL and
 * wires up the pull-to-refresh container. The WebViewClient keeps every link inside the same view
 * and drives the refresh spinner through startRefreshing and stopRefreshing as pages start and
 * finish, while pulling down calls reloadPage. The header's left button and the Back key both step
 * back through the WebView history before closing the activity.
 */
package com.fendanix.hiibook.activitys;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.swiperefresh.SwipeRefreshLayout;

/**
 * 广告展示页面
 */

public class ADWebViewActivity extends BaseActivity {
    /**
     * Intent extra keys under which callers put the page URL and the header title; onCreate reads
     * them back.
     */
    public static final String EXTRA_WEB_URL = "AD_WEB_URL";
    public static final String EXTRA_WEB_TITLE = "AD_WEB_TITLE";

    @BindView(R.id.header_bar)
    TitleHeaderBar mHeaderBar;
    @BindView(R.id.webView)
    WebView mWebView;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeContainer;

    private String mUrl = "";
    private String mTitle = "";
    private boolean mFirstLoad = true;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);

        // Without extras both fields keep their empty-string defaults; with extras but a missing
        // key, Bundle.getString yields null instead.
        Bundle args = getIntent().getExtras();
        if (args != null) {
            mUrl = args.getString(EXTRA_WEB_URL);
            mTitle = args.getString(EXTRA_WEB_TITLE);
        }

        mHeaderBar.setTitle(mTitle);
        mHeaderBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });

        // Unlike the left button, the right-side image closes the page at once and skips any web
        // history.
        mHeaderBar.setRightImageResource(R.drawable.button_personal_mdfback_sel);
        mHeaderBar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initWebView();
    }
    /**
     * 捕捉返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first, so the activity closes only once the WebView
        // has nothing left to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 设置屏幕适应
     */
    private void fitPageToScreen() {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        // Picks an initial zoom percentage from the screen density in dpi; for example 480 dpi
        // falls in the 451–520 band and gets 140, while anything at or below 450 gets 25.
        int mDensity = mDisplayMetrics.densityDpi;
        if (mDensity > 650) {
            mWebView.setInitialScale(190);
        } else if (mDensity > 520) {
            mWebView.setInitialScale(160);
        } else if (mDensity > 450) {
            mWebView.setInitialScale(140);
        } else if (mDensity > 300) {
            mWebView.setInitialScale(25);
        } else {
            mWebView.setInitialScale(25);
        }
    }

    @SuppressLint("NewApi")
    private void initWebView() {
        mSwipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        WebSettings settings = mWebView.getSettings();

        // 设置WebView属性，能够执行JavaScript脚本
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);// 缩放功能是否可以使用
        settings.setBuiltInZoomControls(true);// 缩放控件是否可以使用
        settings.setUserAgentString(settings.getUserAgentString() + " hiibook/v\"+ TDevice.getVersionName()");

        //防止设置不适应屏幕
        fitPageToScreen();

        mWebView.loadUrl(mUrl);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器
                view.loadUrl(url);
                // Loading the URL here and returning true keeps navigation in this WebView instead
                // of handing it to another app.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                startRefreshing();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                stopRefreshing();
            }
        });
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadPage();
            }
        });
    }

    private void reloadPage() {
        mWebView.reload();
    }

    private void startRefreshing() {
        if (null != mSwipeContainer)
            mSwipeContainer.post(new Runnable() {
                @Override
                public void run() {
                    // The change is deferred to the view's message queue rather than applied at
                    // once; disabling the container meanwhile keeps a pull gesture from starting a
                    // reload while a page is still loading.
                    mSwipeContainer.setRefreshing(true);
                    mSwipeContainer.setEnabled(false);
                }
            });
    }


    private void stopRefreshing() {
        // Clears the spinner and turns back on the pull gesture that startRefreshing disabled.
        if (null != mSwipeContainer) {
            mSwipeContainer.setRefreshing(false);
            mSwipeContainer.setEnabled(true);
        }
    }
}
