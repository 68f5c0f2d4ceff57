/*
 * Fills AttachActivity's seven bound view fields from the given root by id, failing with the
 * quoted field name when a view is missing or of the wrong type, and unbind sets them all back to
 * null. The fields are assigned directly, so they cannot be private in AttachActivity.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class AttachActivity_ViewBinding<T extends AttachActivity> implements Unbinder {
  protected T target;

  @UiThread
  public AttachActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.allselTv = Utils.findRequiredViewAsType(source, R.id.allsel, "field 'allselTv'", TextView.class);
    target.deleteTv = Utils.findRequiredViewAsType(source, R.id.delete, "field 'deleteTv'", TextView.class);
    target.bottomeMenu = Utils.findRequiredViewAsType(source, R.id.bottome_menu, "field 'bottomeMenu'", LinearLayout.class);
    target.titleBarBack = Utils.findRequiredViewAsType(source, R.id.title_bar_back, "field 'titleBarBack'", Button.class);
    target.titleBarTitle = Utils.findRequiredViewAsType(source, R.id.title_bar_title, "field 'titleBarTitle'", TextView.class);
    target.searchImg = Utils.findRequiredViewAsType(source, R.id.searchImg, "field 'searchImg'", ImageView.class);
    target.titleBarMenu = Utils.findRequiredViewAsType(source, R.id.title_bar_menu, "field 'titleBarMenu'", Button.class);
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // A second unbind call throws, since target is set to null at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.allselTv = null;
    target.deleteTv = null;
    target.bottomeMenu = null;
    target.titleBarBack = null;
    target.titleBarTitle = null;
    target.searchImg = null;
    target.titleBarMenu = null;

    this.target = null;
  }
}
