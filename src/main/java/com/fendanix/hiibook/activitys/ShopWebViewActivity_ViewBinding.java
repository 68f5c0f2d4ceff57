/*
 * Binds the header bar and WebView fields of a ShopWebViewActivity to required views in the given
 * root, and clears them again in unbind.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.WebView.ProgressWebView;

public class ShopWebViewActivity_ViewBinding<T extends ShopWebViewActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ShopWebViewActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", ProgressWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once, because target is cleared at the end and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.mWebView = null;

    this.target = null;
  }
}
