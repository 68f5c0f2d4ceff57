/*
 * Binds each view field of a WindowMenuAdapter.ViewHolder to its child in a row view by id, and
 * later clears those fields. The constructor looks up every view as required, casting the typed
 * ones. unbind nulls the same fields and then drops its own target, so each binding can be unbound
 * only once.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class WindowMenuAdapter$ViewHolder_ViewBinding<T extends WindowMenuAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public WindowMenuAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type makes the lookup throw, and the quoted field name
    // appears in that error message.
    target.mHeadicon = Utils.findRequiredViewAsType(source, R.id.headicon, "field 'mHeadicon'", ImageView.class);
    target.mCenterLine = Utils.findRequiredView(source, R.id.centerLine, "field 'mCenterLine'");
    target.mName = Utils.findRequiredViewAsType(source, R.id.name, "field 'mName'", TextView.class);
    target.mContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContent'", TextView.class);
    target.mShoucang = Utils.findRequiredViewAsType(source, R.id.shoucang, "field 'mShoucang'", TextView.class);
    target.mNum = Utils.findRequiredViewAsType(source, R.id.num, "field 'mNum'", TextView.class);
    target.mLine = Utils.findRequiredView(source, R.id.line, "field 'mLine'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null, so it throws here instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mHeadicon = null;
    target.mCenterLine = null;
    target.mName = null;
    target.mContent = null;
    target.mShoucang = null;
    target.mNum = null;
    target.mLine = null;

    // Clearing target last is what makes the null check above detect a repeated call.
    this.target = null;
  }
}
