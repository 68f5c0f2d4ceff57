/*
 * Connects a group-manager row to its holder: the constructor finds the tap area, the name and
 * count labels and the delete label by id and stores them in the holder, and unbind sets those
 * four fields back to null. clickView is looked up as a plain view with no class check; the other
 * three must be text views.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class ContactGroupManagerAdapter$ViewHolder_ViewBinding<T extends ContactGroupManagerAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ContactGroupManagerAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.clickView = Utils.findRequiredView(source, R.id.clickView, "field 'clickView'");
    target.groupName = Utils.findRequiredViewAsType(source, R.id.groupName, "field 'groupName'", TextView.class);
    target.num = Utils.findRequiredViewAsType(source, R.id.num, "field 'num'", TextView.class);
    target.delText = Utils.findRequiredViewAsType(source, R.id.del_text, "field 'delText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, since the first call already dropped the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.clickView = null;
    target.groupName = null;
    target.num = null;
    target.delText = null;

    this.target = null;
  }
}
