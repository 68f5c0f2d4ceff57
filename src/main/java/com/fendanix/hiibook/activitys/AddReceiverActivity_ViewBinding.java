/*
 * Binds two views into an AddReceiverActivity target: the phone contact row and its icon, found as
 * required views in the source tree and stored in the target's fields. Clicks on the row go
 * through a debouncing listener to target.onViewClick, which opens the phone-contact mode. unbind
 * nulls both fields, detaches the listener and drops the target; calling it twice throws.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class AddReceiverActivity_ViewBinding<T extends AddReceiverActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so the listener can be removed in unbind after the target's field is cleared.
   */
  private View phoneContactClickView;

  @UiThread
  public AddReceiverActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.phoneContactView, "field 'phoneContactView' and method 'onViewClick'");
    target.phoneContactView = view;
    phoneContactClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.phonceIconView = Utils.findRequiredViewAsType(source, R.id.icon, "field 'phonceIconView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means these bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.phoneContactView = null;
    target.phonceIconView = null;

    phoneContactClickView.setOnClickListener(null);
    phoneContactClickView = null;

    this.target = null;
  }
}
