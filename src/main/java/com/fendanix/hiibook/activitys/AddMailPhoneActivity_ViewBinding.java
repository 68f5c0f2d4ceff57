/*
 * Looks up the activity's views by id and assigns them to its fields, and wires clicks on back,
 * menu and phoneContactView to the activity's onClick. The constructor must run before the
 * activity uses those fields. unbind clears the fields and removes the listeners, and it may be
 * called only once.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.custom.listviews.view.XListView;
import com.fendanix.hiibook.R;

public class AddMailPhoneActivity_ViewBinding<T extends AddMailPhoneActivity> implements Unbinder {
    protected T target;

    /**
     * These views are kept only so unbind can detach their click listeners.
     */
    private View backView;
    private View menuView;
    private View phoneContactView;

    @UiThread
    public AddMailPhoneActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        // Throws if the layout lacks this id; the description string goes into that error message.
        view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
        target.back = Utils.castView(view, R.id.back, "field 'back'", Button.class);
        backView = view;
        // The debouncing listener drops a click that follows another too closely, so one tap
        // cannot fire onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        view = Utils.findRequiredView(source, R.id.menu, "field 'menu' and method 'onClick'");
        target.menu = Utils.castView(view, R.id.menu, "field 'menu'", Button.class);
        menuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.edit_frame = Utils.findRequiredView(source, R.id.edit_frame, "field 'edit_frame'");
        target.listView1 = Utils.findRequiredViewAsType(source, R.id.listView1, "field 'listView1'", XListView.class);
        // This view has no field on the activity; only its click listener is attached.
        view = Utils.findRequiredView(source, R.id.phoneContactView, "method 'onClick'");
        phoneContactView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A null target means bindings were already cleared, so a second unbind throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.back = null;
        target.title = null;
        target.menu = null;
        target.edit_frame = null;
        target.listView1 = null;

        backView.setOnClickListener(null);
        backView = null;
        menuView.setOnClickListener(null);
        menuView = null;
        phoneContactView.setOnClickListener(null);
        phoneContactView = null;

        // Nulling the target marks this binding as cleared for the check above.
        this.target = null;
    }
}
