/*
 * Progress-bar web view that also answers geolocation prompts, applies a fixed set of page
 * settings and gates a pull-to-refresh view by scroll position. The ProgressWebView constructor
 * installs its chrome client before initWebView runs, and initWebView then swaps in a subclass of
 * that client so progress handling is kept. configureWebSettings is not called from the
 * constructors, so the owner has to call it before loading. setSwipeRefreshLayout hands over the
 * refresh view, and onScrollChanged then turns it on only at the top of the page.
 */
package com.fendanix.hiibook.widgets.WebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebSettings;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.utils.TDevice;

@SuppressLint("SetJavaScriptEnabled")
public class NorMalWebView extends ProgressWebView {
    private View swipeRefreshLayout;

    public NorMalWebView(Context context) {
        super(context);
        initWebView();
    }

    public NorMalWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public NorMalWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    /**
     * Extends MyWebChromeClient rather than a plain client, so the progress bar still follows page
     * loads.
     */
    private void initWebView() {
        setWebChromeClient(new MyWebChromeClient() {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // Grants location only when the origin's scheme is https, and passes false for
                // retain, so the answer is not remembered across prompts.
                callback.invoke(origin, isSecureOrigin(origin), false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);

            }

        });
    }

    private static boolean isSecureOrigin(String origin) {
        if (origin == null) {
            return false;
        }
        return "https".equalsIgnoreCase(Uri.parse(origin).getScheme());
    }

    /**
     * Turns network image loading off, and turns on database and DOM storage, JavaScript and
     * geolocation backed by a private app directory.
     */
    @SuppressWarnings("deprecation")
    public void configureWebSettings() {
        final WebSettings settings = getSettings();
        settings.setBlockNetworkImage(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationDatabasePath(MyApplication.getInstance()
                .getDir("hiibook_location", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationEnabled(true);
        // Appends the app version to the default user agent as " hiibook/v" followed by the
        // version name.
        settings.setUserAgentString(settings.getUserAgentString()
                + " hiibook/v" + TDevice.getVersionName());
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        // Pages are always loaded from the network, never from cache, whatever the connectivity.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, compatibility mode lets a secure page load some insecure content.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    public void setSwipeRefreshLayout(View swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * The refresh view works only while the page is scrolled fully to the top, so a drag further
     * down scrolls the page instead of starting a refresh.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (swipeRefreshLayout != null) {
            if (getScrollY() == 0) {
                swipeRefreshLayout.setEnabled(true);// 可以刷新
            } else {
                swipeRefreshLayout.setEnabled(false);
            }
        }
    }

}
