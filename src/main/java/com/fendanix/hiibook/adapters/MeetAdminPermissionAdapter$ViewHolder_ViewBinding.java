/*
 * Wires the permission row holder's five view fields to views found by id in an inflated row, and
 * clears them again on unbind. The constructor fills every field from the row view. unbind then
 * nulls each field and the stored target, so it can run only once per binding.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;
import com.fendanix.hiibook.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeetAdminPermissionAdapter$ViewHolder_ViewBinding<T extends MeetAdminPermissionAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MeetAdminPermissionAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the row layout lacks that id, so the
    // layout must contain all five ids.
    target.view_cover = Utils.findRequiredView(source, R.id.view_cover, "field 'view_cover'");
    target.imvHeadIcon = Utils.findRequiredViewAsType(source, R.id.imv_head_icon, "field 'imvHeadIcon'", CircleImageView.class);
    target.btnSwitchPermissionMgr = Utils.findRequiredViewAsType(source, R.id.btn_switch_permission_mgr, "field 'btnSwitchPermissionMgr'", SwitchButton.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.view_cover = null;
    target.imvHeadIcon = null;
    target.btnSwitchPermissionMgr = null;
    target.tvName = null;
    target.tvEmail = null;

    this.target = null;
  }
}
