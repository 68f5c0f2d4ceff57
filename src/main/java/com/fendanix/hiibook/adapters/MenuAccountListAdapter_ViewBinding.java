/*
 * Attaches the header icon view of a MenuAccountListAdapter to its imvAccountHeaderIcon field
 * through ButterKnife, and detaches it again in unbind. The constructor must run first, and unbind
 * clears both the field and the stored target.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MenuAccountListAdapter_ViewBinding<T extends MenuAccountListAdapter> implements Unbinder {
  protected T target;

  @UiThread
  public MenuAccountListAdapter_ViewBinding(T target, View source) {
    this.target = target;

    target.imvAccountHeaderIcon = Utils.findRequiredViewAsType(source, R.id.imv_account_header_icon, "field 'imvAccountHeaderIcon'", CircleImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null, so it fails here instead of quietly succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imvAccountHeaderIcon = null;

    this.target = null;
  }
}
