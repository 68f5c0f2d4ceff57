/*
 * Binds the header bar and the two rule panels of a DiscoverHelpActivity by id and clears them in
 * unbind; a missing or mistyped view makes the constructor throw.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class DiscoverHelpActivity_ViewBinding<T extends DiscoverHelpActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DiscoverHelpActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.rlReleaseRule = Utils.findRequiredViewAsType(source, R.id.rl_release_rule, "field 'rlReleaseRule'", RelativeLayout.class);
    target.rlSortRule = Utils.findRequiredViewAsType(source, R.id.rl_sort_rule, "field 'rlSortRule'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind is single-use: after the first call the target is null and any further call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.rlReleaseRule = null;
    target.rlSortRule = null;

    this.target = null;
  }
}
