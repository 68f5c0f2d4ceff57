/*
 * Connects the views of one AttachAdapter attachment row to its ViewHolder fields, and disconnects
 * them again. The constructor resolves each field by id in the row view, and unbind sets them to
 * null so the holder stops referencing the row.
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

import de.hdodenhof.circleimageview.CircleImageView;

public class AttachAdapter$ViewHolder_ViewBinding<T extends AttachAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public AttachAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has a different type. sel_click is
    // looked up as a plain View, so any view type is accepted for it.
    target.select = Utils.findRequiredViewAsType(source, R.id.select, "field 'select'", CheckBox.class);
    target.headicon = Utils.findRequiredViewAsType(source, R.id.headicon, "field 'headicon'", CircleImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.sizeTv = Utils.findRequiredViewAsType(source, R.id.sizeTv, "field 'sizeTv'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.action = Utils.findRequiredViewAsType(source, R.id.action, "field 'action'", TextView.class);
    target.sel_click = Utils.findRequiredView(source, R.id.sel_click, "field 'sel_click'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Calling unbind twice fails here, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.select = null;
    target.headicon = null;
    target.name = null;
    target.sizeTv = null;
    target.content = null;
    target.action = null;
    target.sel_click = null;

    this.target = null;
  }
}
