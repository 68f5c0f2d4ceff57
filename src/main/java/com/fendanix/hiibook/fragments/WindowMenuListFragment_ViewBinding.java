/*
 * Butter Knife view binding for WindowMenuListFragment. The constructor injects listView, and
 * unbind nulls both it and the target, so a second unbind throws IllegalStateException.
 */
package com.fendanix.hiibook.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class WindowMenuListFragment_ViewBinding<T extends WindowMenuListFragment> implements Unbinder {
  protected T target;

  @UiThread
  public WindowMenuListFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id or that view is not a ListView.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listview_window_menu, "field 'listView'", ListView.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.listView = null;

    this.target = null;
  }
}
