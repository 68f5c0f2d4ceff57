/*
 * Binds the name, pay account and finish button views of a WithDrawalsSuccessDialogActivity by id
 * and clears them on unbind. It installs no listeners, since the activity attaches its own finish
 * handler after binding; unbind throws if called a second time.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class WithDrawalsSuccessDialogActivity_ViewBinding<T extends WithDrawalsSuccessDialogActivity> implements Unbinder {
  protected T target;

  @UiThread
  public WithDrawalsSuccessDialogActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view has another class.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", TextView.class);
    target.btnFinish = Utils.findRequiredViewAsType(source, R.id.btn_finish, "field 'btnFinish'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvName = null;
    target.tvEmail = null;
    target.btnFinish = null;

    this.target = null;
  }
}
