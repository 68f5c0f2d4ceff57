/*
 * Binds the five views of an AddContactsAdapter.ViewHolder from a row view by id through
 * ButterKnife, and clears them again on unbind. Each lookup fails with the quoted field name in
 * its message when the id is missing or the view has another type.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AddContactsAdapter$ViewHolder_ViewBinding<T extends AddContactsAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public AddContactsAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.headicon = Utils.findRequiredViewAsType(source, R.id.headicon, "field 'headicon'", CircleImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", TextView.class);
    target.imvSelectContact = Utils.findRequiredViewAsType(source, R.id.imv_select_contact, "field 'imvSelectContact'", ImageView.class);
    target.item = Utils.findRequiredViewAsType(source, R.id.item, "field 'item'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headicon = null;
    target.tvName = null;
    target.tvEmail = null;
    target.imvSelectContact = null;
    target.item = null;

    this.target = null;
  }
}
