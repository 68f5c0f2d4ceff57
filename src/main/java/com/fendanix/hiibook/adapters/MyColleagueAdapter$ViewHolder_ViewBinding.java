/*
 * Binds the six row views of a MyColleagueAdapter.ViewHolder by id when ButterKnife.bind(this,
 * view) runs in the holder's constructor, and unbinds them later. Construction fills every field
 * from the row's view tree. unbind nulls them all and then forgets the holder, so it works once
 * per binding.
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

public class MyColleagueAdapter$ViewHolder_ViewBinding<T extends MyColleagueAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MyColleagueAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent from the inflated
    // layout or the view has another type, so a layout change shows up at bind time rather than as
    // a later null.
    target.headicon = Utils.findRequiredViewAsType(source, R.id.headicon, "field 'headicon'", CircleImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", TextView.class);
    target.clickSelView = Utils.findRequiredViewAsType(source, R.id.clickSelView, "field 'clickSelView'", TextView.class);
    target.imvSelectContact = Utils.findRequiredViewAsType(source, R.id.imv_select_contact, "field 'imvSelectContact'", ImageView.class);
    target.item = Utils.findRequiredViewAsType(source, R.id.item, "field 'item'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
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
