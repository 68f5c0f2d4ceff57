/*
 * Binds the four views of MeetSuperAdminTransferActivity by id and clears them again. The
 * constructor finds each view in source and assigns it to the matching field of target. unbind
 * sets those fields and the target to null, so a second call to unbind throws
 * IllegalStateException.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class MeetSuperAdminTransferActivity_ViewBinding<T extends MeetSuperAdminTransferActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MeetSuperAdminTransferActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails, naming the quoted field, when an id is missing from the layout
    // or belongs to another view type.
    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.imvSearch = Utils.findRequiredViewAsType(source, R.id.imv_search, "field 'imvSearch'", ImageView.class);
    target.viewSearch = Utils.findRequiredViewAsType(source, R.id.view_search, "field 'viewSearch'", RelativeLayout.class);
    target.listMemberMgr = Utils.findRequiredViewAsType(source, R.id.list_member_mgr, "field 'listMemberMgr'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.imvSearch = null;
    target.viewSearch = null;
    target.listMemberMgr = null;

    this.target = null;
  }
}
