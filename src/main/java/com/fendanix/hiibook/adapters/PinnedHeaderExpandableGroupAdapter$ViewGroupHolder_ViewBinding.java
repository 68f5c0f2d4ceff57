/*
 * Attaches the five views of a contact-group row to the fields of a ViewGroupHolder, and detaches
 * them again. The constructor looks each view up by its resource id. unbind nulls those fields and
 * the stored target, so each binding can be unbound only once.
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

public class PinnedHeaderExpandableGroupAdapter$ViewGroupHolder_ViewBinding<T extends PinnedHeaderExpandableGroupAdapter.ViewGroupHolder> implements Unbinder {
  protected T target;

  @UiThread
  public PinnedHeaderExpandableGroupAdapter$ViewGroupHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception if the id is absent or the view has another
    // type; the quoted field name goes into that error message.
    target.tvGroupName = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tvGroupName'", TextView.class);
    target.tvContactsCount = Utils.findRequiredViewAsType(source, R.id.tv_contacts_count, "field 'tvContactsCount'", TextView.class);
    target.checkboxEdit = Utils.findRequiredViewAsType(source, R.id.checkbox_edit, "field 'checkboxEdit'", CheckBox.class);
    target.arrowImg = Utils.findRequiredViewAsType(source, R.id.arrow_icon, "field 'arrowImg'", ImageView.class);
    // checkSelBg is looked up without a type check because the field is declared as a plain View.
    target.checkSelBg = Utils.findRequiredView(source, R.id.checkSelBg, "field 'checkSelBg'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.tvGroupName = null;
    target.tvContactsCount = null;
    target.checkboxEdit = null;
    target.arrowImg = null;
    target.checkSelBg = null;

    this.target = null;
  }
}
