/*
 * Connects a MenuAccountListAdapter.ViewHolder to its item layout. The constructor stores the
 * account avatar view found by id in source into the holder, and unbind sets it and the target
 * back to null. The holder's ButterKnife.bind call creates this object.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MenuAccountListAdapter$ViewHolder_ViewBinding<T extends MenuAccountListAdapter.ViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public MenuAccountListAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.imvAccountHeaderIcon = Utils.findRequiredViewAsType(source, R.id.imv_account_header_icon, "field 'imvAccountHeaderIcon'", CircleImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // unbind nulls this.target, so a second call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.imvAccountHeaderIcon = null;

        this.target = null;
    }
}
