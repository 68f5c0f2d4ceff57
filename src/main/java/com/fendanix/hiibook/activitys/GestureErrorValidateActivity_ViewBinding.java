/*
 * Binds GestureErrorValidateActivity's header bar, email text and password field from source,
 * failing fast if any view is missing or has the wrong type. unbind clears the three fields and
 * drops the target, so a second call throws IllegalStateException.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class GestureErrorValidateActivity_ViewBinding<T extends GestureErrorValidateActivity> implements Unbinder {
  protected T target;

  @UiThread
  public GestureErrorValidateActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", TextView.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against clearing the bindings twice, since target is set to null at the end of
    // unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.tvEmail = null;
    target.etPassword = null;

    this.target = null;
  }
}
