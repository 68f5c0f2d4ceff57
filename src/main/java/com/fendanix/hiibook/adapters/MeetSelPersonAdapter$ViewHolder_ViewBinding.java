/*
 * Connects a MeetSelPersonAdapter.ViewHolder to its item layout. The constructor finds each view
 * by id in source and stores it in the matching holder field; the holder's ButterKnife.bind call
 * creates this object. The description strings name the field in the error that ButterKnife raises
 * when a required view is missing. unbind clears those fields and the target reference.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeetSelPersonAdapter$ViewHolder_ViewBinding<T extends MeetSelPersonAdapter.ViewHolder> implements Unbinder {
    protected T target;

    @UiThread
    public MeetSelPersonAdapter$ViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.containerView = Utils.findRequiredView(source, R.id.containerView, "field 'containerView'");
        target.headIcon = Utils.findRequiredViewAsType(source, R.id.headIcon, "field 'headIcon'", CircleImageView.class);
        target.delContainer = Utils.findRequiredViewAsType(source, R.id.del_container, "field 'delContainer'", RelativeLayout.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // target is set to null at the end of unbind, so a second unbind call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.containerView = null;
        target.headIcon = null;
        target.delContainer = null;
        target.name = null;

        this.target = null;
    }
}
