/*
 * Connects a MainShopAdapter.ViewShopItemHolder to its image and its two divider lines: the
 * constructor finds each required view by id under the root as an ImageView and stores it in the
 * holder, and unbind nulls those fields and drops the target.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class MainShopAdapter$ViewShopItemHolder_ViewBinding<T extends MainShopAdapter.ViewShopItemHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MainShopAdapter$ViewShopItemHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.lineTop = Utils.findRequiredViewAsType(source, R.id.line_top, "field 'lineTop'", ImageView.class);
    target.lineBottom = Utils.findRequiredViewAsType(source, R.id.line_bottom, "field 'lineBottom'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding works once; after target is cleared below, any further call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.img = null;
    target.lineTop = null;
    target.lineBottom = null;

    this.target = null;
  }
}
