/*
 * Fills the create-meeting person cell holder with its avatar, delete area and name views found by
 * id, and clears those fields on unbind. The constructor must succeed before a cell can be bound,
 * and unbind may run only once.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeetCreatePersonsAdapter$ViewHolder_ViewBinding<T extends MeetCreatePersonsAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MeetCreatePersonsAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws with the field name if the cell layout lacks the id.
    target.headIcon = Utils.findRequiredViewAsType(source, R.id.headIcon, "field 'headIcon'", CircleImageView.class);
    target.delContainer = Utils.findRequiredViewAsType(source, R.id.del_container, "field 'delContainer'", RelativeLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headIcon = null;
    target.delContainer = null;
    target.name = null;

    this.target = null;
  }
}
