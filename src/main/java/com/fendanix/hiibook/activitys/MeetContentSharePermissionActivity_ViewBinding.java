/*
 * Assigns and clears the three view fields of MeetContentSharePermissionActivity for ButterKnife.
 * The constructor finds each view by id inside the source view and stores it on the target. unbind
 * nulls those fields and forgets the target.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class MeetContentSharePermissionActivity_ViewBinding<T extends MeetContentSharePermissionActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MeetContentSharePermissionActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup raises an error naming the field when the id is missing or the view is of
    // another type, so the layout has to define all three ids.
    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.viewSearch = Utils.findRequiredViewAsType(source, R.id.view_search, "field 'viewSearch'", RelativeLayout.class);
    target.listMemberMgr = Utils.findRequiredViewAsType(source, R.id.list_member_mgr, "field 'listMemberMgr'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, because target is set to null at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.viewSearch = null;
    target.listMemberMgr = null;

    this.target = null;
  }
}
