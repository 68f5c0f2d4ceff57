/*
 * Looks up the ten views of a contact row by id inside a source view and stores them in an
 * IndexAdapter.ViewHolder: an avatar, two text views, three check boxes, the three tappable areas
 * around them and a divider. unbind clears every field and the target, so it may run only once; a
 * second call throws IllegalStateException.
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

public class IndexAdapter$ViewHolder_ViewBinding<T extends IndexAdapter.ViewHolder> implements Unbinder {
  /**
   * Set to null by unbind; this null check is the only guard against unbinding twice.
   */
  protected T target;

  @UiThread
  public IndexAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.headicon = Utils.findRequiredViewAsType(source, R.id.headicon, "field 'headicon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    // The check boxes come from the btn_0 to btn_2 ids but are kept under the radiobtn names. The
    // three selitem views and the line are fetched as plain View, so any view type is accepted for
    // them.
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

    this.target = null;
  }
}
