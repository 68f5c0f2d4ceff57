/*
 * Fills NetHelpActivity's four bound fields from the source view and clears them on unbind. It
 * registers no listeners, so unbind only nulls the fields and drops the target.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class NetHelpActivity_ViewBinding<T extends NetHelpActivity> implements Unbinder {
  protected T target;

  @UiThread
  public NetHelpActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each view is required, and the cast is checked against the declared field type.
    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.bigTitle = Utils.findRequiredViewAsType(source, R.id.bigTitle, "field 'bigTitle'", TextView.class);
    target.content1 = Utils.findRequiredViewAsType(source, R.id.content1, "field 'content1'", TextView.class);
    target.content2 = Utils.findRequiredViewAsType(source, R.id.content2, "field 'content2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.bigTitle = null;
    target.content1 = null;
    target.content2 = null;

    this.target = null;
  }
}
