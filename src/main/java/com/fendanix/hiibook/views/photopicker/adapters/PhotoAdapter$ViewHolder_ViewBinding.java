/*
 * Connects a PhotoAdapter.ViewHolder to the photo image, selection mask, checkmark and wrapper of
 * a photo cell by id. unbind nulls all four fields and the target, so it can run only once.
 */
package com.fendanix.hiibook.views.photopicker.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.views.photopicker.widgets.SquareImageView;

public class PhotoAdapter$ViewHolder_ViewBinding<T extends PhotoAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public PhotoAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The photo path is stored in this view's tag, and the click listeners read it back.
    target.imageviewPhoto = Utils.findRequiredViewAsType(source, R.id.imageview_photo, "field 'imageviewPhoto'", SquareImageView.class);
    // mask is looked up without a cast because the field is declared as a plain View.
    target.mask = Utils.findRequiredView(source, R.id.mask, "field 'mask'");
    target.checkmark = Utils.findRequiredViewAsType(source, R.id.checkmark, "field 'checkmark'", ImageView.class);
    target.wrapLayout = Utils.findRequiredViewAsType(source, R.id.wrap_layout, "field 'wrapLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second unbind because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageviewPhoto = null;
    target.mask = null;
    target.checkmark = null;
    target.wrapLayout = null;

    this.target = null;
  }
}
