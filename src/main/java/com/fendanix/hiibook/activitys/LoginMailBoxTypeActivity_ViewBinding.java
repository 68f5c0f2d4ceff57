/*
 * Fills LoginMailBoxTypeActivity's header bar, back button, title and grid fields from the
 * inflated view, without wiring any clicks; the activity attaches its own back listener. unbind
 * nulls the four fields and then target, so a second call throws IllegalStateException.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class LoginMailBoxTypeActivity_ViewBinding<T extends LoginMailBoxTypeActivity> implements Unbinder {
  protected T target;

  @UiThread
  public LoginMailBoxTypeActivity_ViewBinding(T target, View source) {
    this.target = target;

    // headerBar is declared as a plain View, so a lookup without a type cast is enough.
    target.headerBar = Utils.findRequiredView(source, R.id.header_bar, "field 'headerBar'");
    target.titleBarBack = Utils.findRequiredViewAsType(source, R.id.title_bar_back, "field 'titleBarBack'", Button.class);
    target.titleBarTitle = Utils.findRequiredViewAsType(source, R.id.title_bar_title, "field 'titleBarTitle'", TextView.class);
    target.rvList = Utils.findRequiredViewAsType(source, R.id.rv_list, "field 'rvList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind lands here, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.titleBarBack = null;
    target.titleBarTitle = null;
    target.rvList = null;

    this.target = null;
  }
}
