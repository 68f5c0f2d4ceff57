/*
 * Attaches the six views of a contact row to the fields of a ViewHolder, and detaches them again.
 * The constructor resolves each view by resource id and checks its type. unbind clears the fields
 * and then forgets the target, so a binding can be unbound only once.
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

public class PinnedHeaderExpandableGroupAdapter$ViewHolder_ViewBinding<T extends PinnedHeaderExpandableGroupAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public PinnedHeaderExpandableGroupAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The avatar must be a CircleImageView from the circleimageview library; any other view type
    // under this id makes the lookup fail.
    target.headicon = Utils.findRequiredViewAsType(source, R.id.headicon, "field 'headicon'", CircleImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", TextView.class);
    // clickSelView is the tap target for selection and must be a TextView in the layout, not just
    // any View.
    target.clickSelView = Utils.findRequiredViewAsType(source, R.id.clickSelView, "field 'clickSelView'", TextView.class);
    target.imvSelectContact = Utils.findRequiredViewAsType(source, R.id.imv_select_contact, "field 'imvSelectContact'", ImageView.class);
    target.item = Utils.findRequiredViewAsType(source, R.id.item, "field 'item'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.headicon = null;
    target.tvName = null;
    target.tvEmail = null;
    target.clickSelView = null;
    target.imvSelectContact = null;
    target.item = null;

    this.target = null;
  }
}
