/*
 * Binds and releases the three view fields of GesturePasswordSettingsActivity. The constructor
 * looks up each id under source, checks its type and assigns it to the target field, and unbind
 * sets those fields back to null.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class GesturePasswordSettingsActivity_ViewBinding<T extends GesturePasswordSettingsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public GesturePasswordSettingsActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field description is what the lookup names in its failure message when a view is
    // missing or has the wrong type.
    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.btnSwitchGesturePassword = Utils.findRequiredViewAsType(source, R.id.btn_switch_gesture_password, "field 'btnSwitchGesturePassword'", SwitchButton.class);
    target.viewResetGesturePassword = Utils.findRequiredViewAsType(source, R.id.view_reset_gesture_password, "field 'viewResetGesturePassword'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of the first unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.btnSwitchGesturePassword = null;
    target.viewResetGesturePassword = null;

    this.target = null;
  }
}
