/*
 * Binds the four views of a menu folder row from a source view into a
 * MainLeftMenuFolderAdapter.ViewHolder: folder icon, unread badge, folder name and selection
 * marker. unbind clears them and the target, so a second unbind call throws IllegalStateException.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class MainLeftMenuFolderAdapter$ViewHolder_ViewBinding<T extends MainLeftMenuFolderAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MainLeftMenuFolderAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // mImvFolder is read from the imv_folder_name id, not imv_folder, so the row layout must
    // provide that id or binding fails with the quoted field name.
    target.mImvFolder = Utils.findRequiredViewAsType(source, R.id.imv_folder_name, "field 'mImvFolder'", ImageView.class);
    target.msgTag = Utils.findRequiredViewAsType(source, R.id.msgTag, "field 'msgTag'", TextView.class);
    target.tvFolderName = Utils.findRequiredViewAsType(source, R.id.tv_folder_name, "field 'tvFolderName'", TextView.class);
    target.imvFolderSelected = Utils.findRequiredViewAsType(source, R.id.imv_folder_selected, "field 'imvFolderSelected'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImvFolder = null;
    target.msgTag = null;
    target.tvFolderName = null;
    target.imvFolderSelected = null;

    this.target = null;
  }
}
