/*
 * Shows a web page inside a WebView wrapped by a pull-to-refresh container, with the page address
 * and title taken from the launching intent's extras. onCreate binds the views, reads the extras,
 * wires the header buttons and calls initWebView. initWebView configures the WebView, picks an
 * initial zoom from screen density and starts loading. The WebViewClient keeps navigation inside
 * this view and drives the refresh spinner from page start and finish events, while a pull gesture
 * reloads the current page. Back navigation, from the header's left button or the hardware key,
 * walks the WebView history before leaving the screen.
 */
package com.fendanix.hiibook.activitys;

import android.graphics.Bitmap;
import android.os.Build;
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
 * 帮助界面
 */
public class WebViewActivity extends BaseActivity {
    @BindView(R.id.header_bar)
    TitleHeaderBar mHeaderBar;
    @BindView(R.id.webView)
    WebView mWebView;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeContainer;

    /**
     * Both start empty and are replaced by the "HELP_WEB_URL" and "HELP_WEB_TITLE" extras when the
     * intent carries a bundle.
     */
    private String helpUrl = "";
    private String helpTitle = "";
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            helpUrl = bundle.getString("HELP_WEB_URL");
            helpTitle = bundle.getString("HELP_WEB_TITLE");
        }
        mHeaderBar.setTitle(helpTitle);
        // The left button steps back through page history and closes the activity only when there
        // is no history left. The right image closes the activity at once.
        mHeaderBar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });

        mHeaderBar.setRightImageResource(R.drawable.button_personal_mdfback_sel);
        mHeaderBar.setRightImageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initWebView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key only when the WebView has history; otherwise the default handling
        // closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps display density to a WebView initial scale in percent, testing thresholds from highest
     * to lowest. For example, 640 dpi fails the 650 test and passes the 520 test, giving 160. 480
     * dpi passes only the 450 test, giving 140. Any density of 450 or less gives 25.
     */
    private void applyInitialScale() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;

        if (densityDpi > 650) {
            mWebView.setInitialScale(190);
        } else if (densityDpi > 520) {
            mWebView.setInitialScale(160);

        } else if (densityDpi > 450) {
            mWebView.setInitialScale(140);

        } else if (densityDpi > 300) {
            mWebView.setInitialScale(25);
        } else {
            mWebView.setInitialScale(25);
        }

    }

    private void initWebView() {
        // 顶部刷新栏背景颜色改变
        mSwipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // 配置WebView
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // 设置图片在WebView中位置自适应
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        // 启用支持缩放
        webSettings.setSupportZoom(true);
        // 设置显示缩放控件
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 隐藏放大缩小按纽
            webSettings.setDisplayZoomControls(false);
        }
        // 对屏幕进行适配
        applyInitialScale();
        // WebView加载Url
        mWebView.loadUrl(helpUrl);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // WebView开始加载页面
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showRefreshing();
            }

            // WebView加载页面结束
            @Override
            public void onPageFinished(WebView view, String url) {
                hideRefreshing();
            }

        });

        // 顶部刷新
        mSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadPage();
            }
        }
        );
    }

    private void reloadPage() {
        mWebView.reload();
    }

    /**
     * 刷新进度显示
     */
    private void showRefreshing() {
        if (mSwipeContainer != null) {
            // The state change is posted to the container's message queue, so it runs on a later
            // pass of the UI thread rather than inside the WebViewClient callback.
            mSwipeContainer.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeContainer.setRefreshing(true);
                    mSwipeContainer.setEnabled(false);
                }
            });
        }
    }

    /**
     * 隐藏刷新进度
     */
    private void hideRefreshing() {
        // Unlike showRefreshing, this applies immediately, and it restores the pull gesture that
        // was disabled during loading.
        if (mSwipeContainer != null) {
            mSwipeContainer.setRefreshing(false);
            mSwipeContainer.setEnabled(true);
        }
    }
}
