/*
 * Connects MainWebFragment's headerBar and webView fields to the views with ids header_bar and
 * webView in the inflated layout, and clears them again on unbind.
 */
package com.fendanix.hiibook.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.WebView.NorMalWebView;

public class MainWebFragment_ViewBinding<T extends MainWebFragment> implements Unbinder {
    protected T target;

    @UiThread
    public MainWebFragment_ViewBinding(T target, View source) {
        this.target = target;

        // Each lookup throws if the view is missing or has another type; the quoted field name
        // goes into that error message.
        target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", NorMalWebView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // unbind works only once; a second call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.headerBar = null;
        target.webView = null;

        this.target = null;
    }
}
