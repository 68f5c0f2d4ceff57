/*
 * Binds the header bar, list view and no-data view of ContactGroupManagerActivity into its fields
 * and fails fast with IllegalStateException if any id is missing from the layout. No click
 * listeners are attached, so unbind only nulls the three fields and the target, and it throws if
 * called a second time.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class ContactGroupManagerActivity_ViewBinding<T extends ContactGroupManagerActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ContactGroupManagerActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.listviewContacts = Utils.findRequiredViewAsType(source, R.id.listview_contacts, "field 'listviewContacts'", ListView.class);
    // nodataView is bound as a plain View, with no type cast.
    target.nodataView = Utils.findRequiredView(source, R.id.no_data_layout, "field 'nodataView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.listviewContacts = null;
    target.nodataView = null;

    this.target = null;
  }
}
