/*
 * Binds the header bar, the suggestion flow view and the tag edit layout of a
 * DiscoverAddTagActivity, and clears them in unbind; each lookup throws if its id is missing or
 * has the wrong type.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.views.EditTagLayout;
import com.fendanix.hiibook.widgets.FlowLayout.TagListFlowLayout;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class DiscoverAddTagActivity_ViewBinding<T extends DiscoverAddTagActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DiscoverAddTagActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.tagListFlowView = Utils.findRequiredViewAsType(source, R.id.tagListFlowView, "field 'tagListFlowView'", TagListFlowLayout.class);
    target.editTagLayout = Utils.findRequiredViewAsType(source, R.id.et_tag_layout, "field 'editTagLayout'", EditTagLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means this binding was already cleared, so a second unbind fails instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.tagListFlowView = null;
    target.editTagLayout = null;

    this.target = null;
  }
}
