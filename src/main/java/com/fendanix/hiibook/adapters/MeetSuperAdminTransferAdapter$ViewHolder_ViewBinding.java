/*
 * Connects a MeetSuperAdminTransferAdapter.ViewHolder to its item layout. The constructor stores
 * the avatar, permission marker, name and email views found by id in source into the holder's
 * fields. unbind sets them and the target back to null. The holder's ButterKnife.bind call creates
 * this object.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeetSuperAdminTransferAdapter$ViewHolder_ViewBinding<T extends MeetSuperAdminTransferAdapter.ViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public MeetSuperAdminTransferAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.imvHeadIcon = Utils.findRequiredViewAsType(source, R.id.imv_head_icon, "field 'imvHeadIcon'", CircleImageView.class);
        target.btnSwitchPermissionMgr = Utils.findRequiredViewAsType(source, R.id.btn_switch_permission_mgr, "field 'btnSwitchPermissionMgr'", ImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // unbind nulls this.target, so a second call fails here and does not clear the fields
        // twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.imvHeadIcon = null;
        target.btnSwitchPermissionMgr = null;
        target.tvName = null;
        target.tvEmail = null;

        this.target = null;
    }
}
