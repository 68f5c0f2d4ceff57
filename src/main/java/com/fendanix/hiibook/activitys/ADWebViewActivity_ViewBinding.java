/*
 * View binding for ADWebViewActivity. The constructor looks up the header bar, WebView and refresh
 * container in the given source view by id and assigns them to the target's fields, and unbind
 * clears those fields again.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.swiperefresh.SwipeRefreshLayout;

public class ADWebViewActivity_ViewBinding<T extends ADWebViewActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ADWebViewActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mHeaderBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'mHeaderBar'", TitleHeaderBar.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'mWebView'", WebView.class);
    target.mSwipeContainer = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeContainer'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mHeaderBar = null;
    target.mWebView = null;
    target.mSwipeContainer = null;

    // Dropping the reference means the binding no longer holds on to the activity.
    this.target = null;
  }
}
