/*
 * Binds a group-picker row: the constructor finds the label and the highlight view by id and
 * stores them in the holder, and unbind clears both fields and the target, throwing if it is
 * called a second time.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class ContactGroupSelAdapter$ViewHolder_ViewBinding<T extends ContactGroupSelAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ContactGroupSelAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.alpaView = Utils.findRequiredView(source, R.id.alpaView, "field 'alpaView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.text = null;
    target.alpaView = null;

    this.target = null;
  }
}
