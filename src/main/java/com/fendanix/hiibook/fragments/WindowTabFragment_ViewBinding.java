/*
 * Wires three views of a WindowTabFragment layout into the fragment's fields: the constructor
 * finds each one by id in the source view and stores it, and unbind clears them again.
 * Construction must come first, and unbind may run only once, because it nulls target and a second
 * call throws IllegalStateException.
 */
package com.fendanix.hiibook.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.progresslayout.ProgressLayout;
import com.fendanix.hiibook.widgets.tablayout.SlidingTabLayout;

public class WindowTabFragment_ViewBinding<T extends WindowTabFragment> implements Unbinder {
  protected T target;

  @UiThread
  public WindowTabFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, so a mismatched layout
    // fails here rather than at first use.
    target.mPagerTab = Utils.findRequiredViewAsType(source, R.id.sltab_main, "field 'mPagerTab'", SlidingTabLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager_tab_window, "field 'mPager'", ViewPager.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_container, "field 'progressLayout'", ProgressLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mPagerTab = null;
    target.mPager = null;
    target.progressLayout = null;

    this.target = null;
  }
}
