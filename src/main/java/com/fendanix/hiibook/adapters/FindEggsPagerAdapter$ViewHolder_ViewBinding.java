/*
 * Binds the five view fields of FindEggsPagerAdapter.ViewHolder to children of an item row by
 * resource id, and nulls them in unbind. Each lookup throws if the id is absent or the view has
 * another type, and the quoted field name appears in that error. target is cleared last, so a
 * second unbind call throws.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.starter.kit.widget.ninegrid.NineGridView;

import de.hdodenhof.circleimageview.CircleImageView;

public class FindEggsPagerAdapter$ViewHolder_ViewBinding<T extends FindEggsPagerAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public FindEggsPagerAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.imvAvatar = Utils.findRequiredViewAsType(source, R.id.imv_avatar, "field 'imvAvatar'", CircleImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'tvCompanyName'", TextView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'tvCount'", TextView.class);
    target.viewNineGrid = Utils.findRequiredViewAsType(source, R.id.view_nine_grid, "field 'viewNineGrid'", NineGridView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imvAvatar = null;
    target.tvName = null;
    target.tvCompanyName = null;
    target.tvCount = null;
    target.viewNineGrid = null;

    this.target = null;
  }
}
