/*
 * Connects a FolderAdapter.ViewHolder to the four views of an inflated folder row by id, casting
 * each to the field's type. unbind clears those fields and the target reference, so a second
 * unbind throws.
 */
package com.fendanix.hiibook.views.photopicker.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class FolderAdapter$ViewHolder_ViewBinding<T extends FolderAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public FolderAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if source has no view with this id; the quoted field name goes
    // into that error message.
    target.imageviewFolderImg = Utils.findRequiredViewAsType(source, R.id.imageview_folder_img, "field 'imageviewFolderImg'", ImageView.class);
    target.textviewFolderName = Utils.findRequiredViewAsType(source, R.id.textview_folder_name, "field 'textviewFolderName'", TextView.class);
    target.textviewPhotoNum = Utils.findRequiredViewAsType(source, R.id.textview_photo_num, "field 'textviewPhotoNum'", TextView.class);
    target.imageviewFolderSelect = Utils.findRequiredViewAsType(source, R.id.imageview_folder_select, "field 'imageviewFolderSelect'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so this marks a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageviewFolderImg = null;
    target.textviewFolderName = null;
    target.textviewPhotoNum = null;
    target.imageviewFolderSelect = null;

    // Dropping the reference lets the holder and its views be collected while this binding object
    // is still held.
    this.target = null;
  }
}
