/*
 * Looks up the pager and the progress text view by id and stores them in the fragment's fields.
 * unbind sets those fields and the stored target to null.
 */
package com.fendanix.hiibook.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.views.pageshow.GestureViewPager;

public class ViewPagerSeePicFragment_ViewBinding<T extends ViewPagerSeePicFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ViewPagerSeePicFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing from the layout or the view has the wrong
    // type.
    target.viewPaper = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPaper'", GestureViewPager.class);
    target.progressValue = Utils.findRequiredViewAsType(source, R.id.progress_value, "field 'progressValue'", TextView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first call has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPaper = null;
    target.progressValue = null;

    this.target = null;
  }
}
