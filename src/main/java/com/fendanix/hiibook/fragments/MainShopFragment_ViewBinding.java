/*
 * The constructor copies the header bar and the list from the inflated view into the target
 * fragment's fields. unbind nulls those fields and drops the target, so a second call finds target
 * null and throws.
 */
package com.fendanix.hiibook.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.custom.listviews.view.XListView;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

/**
 * Binds MainShopFragment's header bar and list to the inflated layout. unbind may be called only
 * once.
 */
public class MainShopFragment_ViewBinding<T extends MainShopFragment> implements Unbinder {
    protected T target;

    @UiThread
    public MainShopFragment_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has another type. The
        // quoted text names the field in that error.
        target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
        target.xListView = Utils.findRequiredViewAsType(source, R.id.xListView, "field 'xListView'", XListView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.headerBar = null;
        target.xListView = null;

        this.target = null;
    }
}
