/*
 * Binds NewContactGroupActivity's bottom toolbar by id when constructed and nulls it on unbind.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class NewContactGroupActivity_ViewBinding<T extends NewContactGroupActivity> implements Unbinder {
    protected T target;

    @UiThread
    public NewContactGroupActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.view_contacts_toolbar = Utils.findRequiredViewAsType(source, R.id.view_contactbook_group_toolbar, "field 'view_contacts_toolbar'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.view_contacts_toolbar = null;

        this.target = null;
    }
}
