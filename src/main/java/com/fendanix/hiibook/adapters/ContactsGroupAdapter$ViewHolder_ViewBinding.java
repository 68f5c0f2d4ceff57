/*
 * Binds a group row that has a checkbox: the constructor finds the name and count labels and the
 * checkbox by id and stores them in the holder, failing if any is missing or of another class.
 * unbind clears all three fields and the target, and a second unbind throws.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class ContactsGroupAdapter$ViewHolder_ViewBinding<T extends ContactsGroupAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ContactsGroupAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.tvGroupName = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tvGroupName'", TextView.class);
    target.tvContactsCount = Utils.findRequiredViewAsType(source, R.id.tv_contacts_count, "field 'tvContactsCount'", TextView.class);
    target.checkboxEdit = Utils.findRequiredViewAsType(source, R.id.checkbox_edit, "field 'checkboxEdit'", CheckBox.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvGroupName = null;
    target.tvContactsCount = null;
    target.checkboxEdit = null;

    this.target = null;
  }
}
