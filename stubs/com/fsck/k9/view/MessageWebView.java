// Stand-in for the K-9 mail library (not served by Maven Central): the WebView that shows a message's HTML.
package com.fsck.k9.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MessageWebView extends WebView {

    public MessageWebView(Context context) {
        super(context);
    }

    public MessageWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Mail is shown without scripts, zoomable, fitted to the screen width. */
    public void configure() {
        setVerticalScrollBarEnabled(true);
        setVerticalScrollbarOverlay(true);
        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
    }

    /** Whether images and other content from the network are kept from loading. */
    public void blockNetworkData(boolean shouldBlockNetworkData) {
        getSettings().setBlockNetworkLoads(shouldBlockNetworkData);
    }

    public void setText(String text) {
        loadDataWithBaseURL("about:blank", text != null ? text : "", "text/html", "utf-8", null);
    }

    /** Shows the HTML with JavaScript turned off. */
    public void setTextWithNoJs(String text) {
        getSettings().setJavaScriptEnabled(false);
        setText(text);
    }
}
