/*
 * Fills FindEggsFragment's view fields from a root view and clears them again. The constructor
 * looks up the six required views by id and type and stores the target. unbind nulls the fields
 * and the target, so a second unbind throws IllegalStateException.
 */
package com.fendanix.hiibook.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.loadmore.LoadMoreListViewContainer;
import com.fendanix.hiibook.widgets.progresslayout.ProgressLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class FindEggsFragment_ViewBinding<T extends FindEggsFragment> implements Unbinder {
  protected T target;

  @UiThread
  public FindEggsFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the given class; the
    // quoted field name appears in that error.
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.ptr = Utils.findRequiredViewAsType(source, R.id.ptr, "field 'ptr'", PtrClassicFrameLayout.class);
    target.mHeaderBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'mHeaderBar'", TitleHeaderBar.class);
    target.load_more_list_view_container = Utils.findRequiredViewAsType(source, R.id.load_more_list_view_container, "field 'load_more_list_view_container'", LoadMoreListViewContainer.class);
    target.mProgressLayout = Utils.findRequiredViewAsType(source, R.id.progress_loading, "field 'mProgressLayout'", ProgressLayout.class);
    target.tipView = Utils.findRequiredViewAsType(source, R.id.tip_view, "field 'tipView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; calling it twice is treated as an error.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields drops the fragment's references to views that are being destroyed.
    target.listView = null;
    target.ptr = null;
    target.mHeaderBar = null;
    target.load_more_list_view_container = null;
    target.mProgressLayout = null;
    target.tipView = null;

    this.target = null;
  }
}
