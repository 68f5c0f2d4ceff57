/*
 * Binds the five view fields of FileListAdapter.ViewHolder to the views with matching ids in a
 * file row. unbind releases them by nulling each field and then target, which makes a second
 * unbind throw.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class FileListAdapter$ViewHolder_ViewBinding<T extends FileListAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public FileListAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each id must be present under source with the given type, and the ids must match the
    // holder's @BindView annotations.
    target.ckbSelect = Utils.findRequiredViewAsType(source, R.id.ckb_select, "field 'ckbSelect'", CheckBox.class);
    target.imvFileIcon = Utils.findRequiredViewAsType(source, R.id.imv_file_icon, "field 'imvFileIcon'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'tvTime'", TextView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tv_size, "field 'tvSize'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ckbSelect = null;
    target.imvFileIcon = null;
    target.tvName = null;
    target.tvTime = null;
    target.tvSize = null;

    this.target = null;
  }
}
