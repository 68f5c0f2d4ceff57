/*
 * Binds MainFindFragment's header bar, tab bar and pager fields to views in the inflated layout,
 * and clears them again on unbind. Each lookup is required and typed, so a missing view or a wrong
 * class fails at bind time.
 */
package com.fendanix.hiibook.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.tablayout.SlidingTabLayout;

public class MainFindFragment_ViewBinding<T extends MainFindFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MainFindFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mHeaderBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'mHeaderBar'", TitleHeaderBar.class);
    target.mTabBar = Utils.findRequiredViewAsType(source, R.id.tab_bar, "field 'mTabBar'", SlidingTabLayout.class);
    target.mPager = Utils.findRequiredViewAsType(source, R.id.v_pager, "field 'mPager'", ViewPager.class);
  }

  /**
   * Nulling target makes a second unbind throw IllegalStateException; subclasses overriding this
   * must call super.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Dropping the references stops the fragment from holding views after its layout is gone.
    target.mHeaderBar = null;
    target.mTabBar = null;
    target.mPager = null;

    this.target = null;
  }
}
