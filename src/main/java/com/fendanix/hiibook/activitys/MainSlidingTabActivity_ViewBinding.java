/*
 * Binds MainSlidingTabActivity's contentFrame field to the R.id.content_frame view when
 * constructed, and clears it again in unbind. unbind may be called only once.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class MainSlidingTabActivity_ViewBinding<T extends MainSlidingTabActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MainSlidingTabActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Fails at once if the source has no R.id.content_frame view of type FrameLayout, naming the
    // field in the error.
    target.contentFrame = Utils.findRequiredViewAsType(source, R.id.content_frame, "field 'contentFrame'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.contentFrame = null;

    this.target = null;
  }
}
