/*
 * Plain web view with a default chrome client and a settings routine that the owner calls after
 * construction. configureWebSettings matches the progress-bar variant's settings except for the
 * cache mode. That mode is picked from connectivity at the moment the routine runs: with no
 * network a page can come from cache. The choice does not follow later network changes unless the
 * routine is called again.
 */
package com.fendanix.hiibook.widgets.WebView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.utils.TDevice;
import com.fendanix.hiibook.utils.network.NetUtils;

@SuppressLint("SetJavaScriptEnabled")
public class NorWebView extends WebView {

    public NorWebView(Context context) {
        super(context);
        initWebView();
    }

    public NorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public NorWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    /**
     * A bare WebChromeClient, so there is no progress bar and no geolocation prompt handling here.
     */
    private void initWebView() {
        setWebChromeClient(new WebChromeClient());
    }

    /**
     * Blocks network images and turns on database and DOM storage, JavaScript, wide viewport and
     * overview mode, and geolocation backed by a private app directory.
     */
    @SuppressWarnings("deprecation")
    public void configureWebSettings() {
        final WebSettings settings = getSettings();
        settings.setBlockNetworkImage(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationDatabasePath(MyApplication.getInstance()
                .getDir("hiibook_location", Context.MODE_PRIVATE).getPath());
        settings.setGeolocationEnabled(true);
        // Appends " hiibook/v" and the version name to the default user agent.
        settings.setUserAgentString(settings.getUserAgentString()
                + " hiibook/v" + TDevice.getVersionName());
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        // 有网络时不使用缓存，无网络时优先使用缓存
        if (NetUtils.isNetworkConnected(MyApplication.getInstance()))
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        else
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Writes back the mixed-content mode already in effect, so the platform default stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            settings.setMixedContentMode(settings.getMixedContentMode());
    }

}
