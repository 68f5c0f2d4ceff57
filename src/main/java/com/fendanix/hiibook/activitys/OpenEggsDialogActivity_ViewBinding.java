/*
 * Binds OpenEggsDialogActivity's price TextView by id when constructed and nulls it on unbind.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class OpenEggsDialogActivity_ViewBinding<T extends OpenEggsDialogActivity> implements Unbinder {
    protected T target;

    @UiThread
    public OpenEggsDialogActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'tvPrice'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Unbinding twice throws, since the first call cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvPrice = null;

        this.target = null;
    }
}
