/*
 * Binds MyColleague's view_contacts_toolbar field to the LinearLayout with id
 * view_contactbook_group_toolbar, and clears it on unbind. A second unbind throws
 * IllegalStateException.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class MyColleague_ViewBinding<T extends MyColleague> implements Unbinder {
  protected T target;

  @UiThread
  public MyColleague_ViewBinding(T target, View source) {
    this.target = target;

    // The field name and the layout id differ, so renaming either one means updating this lookup.
    target.view_contacts_toolbar = Utils.findRequiredViewAsType(source, R.id.view_contactbook_group_toolbar, "field 'view_contacts_toolbar'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.view_contacts_toolbar = null;

    this.target = null;
  }
}
