/*
 * Looks up the three views of a folder row by id inside a source view and stores them in a
 * FolderListAdapter.ViewHolder. unbind sets those fields back to null and drops the target, so the
 * constructor must run before unbind, and unbind may run only once.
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

public class FolderListAdapter$ViewHolder_ViewBinding<T extends FolderListAdapter.ViewHolder> implements Unbinder {
  /**
   * The holder being filled. unbind sets it to null, and that is how a second unbind call is
   * detected and rejected with IllegalStateException.
   */
  protected T target;

  @UiThread
  public FolderListAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.mImvFolder = Utils.findRequiredViewAsType(source, R.id.imv_folder, "field 'mImvFolder'", ImageView.class);
    target.mTvFolderName = Utils.findRequiredViewAsType(source, R.id.tv_folder_name, "field 'mTvFolderName'", TextView.class);
    target.imv_ischecked = Utils.findRequiredViewAsType(source, R.id.imv_ischecked, "field 'imv_ischecked'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mImvFolder = null;
    target.mTvFolderName = null;
    target.imv_ischecked = null;

    this.target = null;
  }
}
