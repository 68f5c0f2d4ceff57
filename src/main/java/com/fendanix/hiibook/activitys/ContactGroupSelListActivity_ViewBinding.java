/*
 * Binds ContactGroupSelListActivity's header bar and contacts ListView by id from the source view
 * in the constructor, and unbind nulls both fields again. Each lookup throws when the id is absent
 * or the view has another type.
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

public class ContactGroupSelListActivity_ViewBinding<T extends ContactGroupSelListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ContactGroupSelListActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.listviewContacts = Utils.findRequiredViewAsType(source, R.id.listview_contacts, "field 'listviewContacts'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice fails here, since the first call left target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.listviewContacts = null;

    this.target = null;
  }
}
