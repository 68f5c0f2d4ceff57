/*
 * Binds the views of one contact row into a person holder and clears them on unbind. It has the
 * same shape as the group row binding, but holds the avatar, name, address text and divider
 * instead of the group name, count, arrow and container.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class AddPersonHeaderExpandableAdapter$ViewHolder_ViewBinding<T extends AddPersonHeaderExpandableAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public AddPersonHeaderExpandableAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // A missing id, or a view of the wrong type, makes the lookup fail with a message naming the
    // quoted field.
    target.headicon = Utils.findRequiredViewAsType(source, R.id.headicon, "field 'headicon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.radiobtn0 = Utils.findRequiredViewAsType(source, R.id.btn_0, "field 'radiobtn0'", CheckBox.class);
    target.radiobtn1 = Utils.findRequiredViewAsType(source, R.id.btn_1, "field 'radiobtn1'", CheckBox.class);
    target.radiobtn2 = Utils.findRequiredViewAsType(source, R.id.btn_2, "field 'radiobtn2'", CheckBox.class);
    target.selitem0 = Utils.findRequiredView(source, R.id.selitem0, "field 'selitem0'");
    target.selitem1 = Utils.findRequiredView(source, R.id.selitem1, "field 'selitem1'");
    target.selitem2 = Utils.findRequiredView(source, R.id.selitem2, "field 'selitem2'");
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headicon = null;
    target.name = null;
    target.content = null;
    target.radiobtn0 = null;
    target.radiobtn1 = null;
    target.radiobtn2 = null;
    target.selitem0 = null;
    target.selitem1 = null;
    target.selitem2 = null;
    target.line = null;

    // Nulling the holder's fields drops its references to the row views, and clearing the target
    // last makes any later unbind hit the check above.
    this.target = null;
  }
}
