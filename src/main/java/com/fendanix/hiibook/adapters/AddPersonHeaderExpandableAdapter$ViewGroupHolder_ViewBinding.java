/*
 * Wires the views of one group row into a group holder and releases them again. The constructor
 * looks up each view in the inflated row by its id and stores it in the holder's matching field,
 * and unbind clears those same fields. Construction must come first, because unbind works on the
 * target that the constructor saved.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class AddPersonHeaderExpandableAdapter$ViewGroupHolder_ViewBinding<T extends AddPersonHeaderExpandableAdapter.ViewGroupHolder> implements Unbinder {
  protected T target;

  @UiThread
  public AddPersonHeaderExpandableAdapter$ViewGroupHolder_ViewBinding(T target,
      View source) {
    this.target = target;

    // Each lookup fails with an error naming the quoted field if the row layout lacks that id or
    // holds a view of another type, so layout ids and holder field types must stay in step.
    target.tvGroupName = Utils.findRequiredViewAsType(source, R.id.tv_group_name, "field 'tvGroupName'", TextView.class);
    target.tvContactsCount = Utils.findRequiredViewAsType(source, R.id.tv_contacts_count, "field 'tvContactsCount'", TextView.class);
    target.arrowImg = Utils.findRequiredViewAsType(source, R.id.arrow_icon, "field 'arrowImg'", ImageView.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.radiobtn0 = Utils.findRequiredViewAsType(source, R.id.btn_0, "field 'radiobtn0'", CheckBox.class);
    target.radiobtn1 = Utils.findRequiredViewAsType(source, R.id.btn_1, "field 'radiobtn1'", CheckBox.class);
    target.radiobtn2 = Utils.findRequiredViewAsType(source, R.id.btn_2, "field 'radiobtn2'", CheckBox.class);
    target.selitem0 = Utils.findRequiredView(source, R.id.selitem0, "field 'selitem0'");
    target.selitem1 = Utils.findRequiredView(source, R.id.selitem1, "field 'selitem1'");
    target.selitem2 = Utils.findRequiredView(source, R.id.selitem2, "field 'selitem2'");
    target.groupContainer = Utils.findRequiredView(source, R.id.contentContainer, "field 'groupContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind is rejected rather than ignored, because the target is null after the first
    // one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvGroupName = null;
    target.tvContactsCount = null;
    target.arrowImg = null;
    target.radioGroup = null;
    target.radiobtn0 = null;
    target.radiobtn1 = null;
    target.radiobtn2 = null;
    target.selitem0 = null;
    target.selitem1 = null;
    target.selitem2 = null;
    target.groupContainer = null;

    this.target = null;
  }
}
