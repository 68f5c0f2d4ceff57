/*
 * Connects a PhotoAdapter.ViewCameraHolder to the wrapper layout, icon and label of a camera or
 * video cell by id. unbind nulls those fields and the target, and a second unbind throws.
 */
package com.fendanix.hiibook.views.photopicker.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class PhotoAdapter$ViewCameraHolder_ViewBinding<T extends PhotoAdapter.ViewCameraHolder> implements Unbinder {
  protected T target;

  @UiThread
  public PhotoAdapter$ViewCameraHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The click listeners for camera and video are attached to this wrapper.
    target.wrapLayout = Utils.findRequiredViewAsType(source, R.id.wrap_layout, "field 'wrapLayout'", LinearLayout.class);
    target.imgView = Utils.findRequiredViewAsType(source, R.id.imgView, "field 'imgView'", ImageView.class);
    // The label that PhotoAdapter overwrites for the video cell.
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws if unbind has already run once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.wrapLayout = null;
    target.imgView = null;
    target.text = null;

    this.target = null;
  }
}
