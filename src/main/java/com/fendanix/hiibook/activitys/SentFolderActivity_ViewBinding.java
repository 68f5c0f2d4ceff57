/*
 * Binds the header bar and the sent list of a SentFolderActivity by id from the given source view,
 * and clears those fields again on unbind.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.headerlist.StickyListHeadersListView;

public class SentFolderActivity_ViewBinding<T extends SentFolderActivity> implements Unbinder {
  protected T target;

  @UiThread
  public SentFolderActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type; the
    // quoted field name appears in that error.
    target.mHeaderBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'mHeaderBar'", TitleHeaderBar.class);
    target.mSentListview = Utils.findRequiredViewAsType(source, R.id.sent_listview, "field 'mSentListview'", StickyListHeadersListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first unbind sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mHeaderBar = null;
    target.mSentListview = null;

    this.target = null;
  }
}
