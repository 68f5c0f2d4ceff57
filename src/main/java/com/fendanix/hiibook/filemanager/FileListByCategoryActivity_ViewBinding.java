/*
 * Copies the five required views from the source view into FileListByCategoryActivity's bound
 * fields, using Utils.findRequiredViewAsType, which fails when an id is missing or has the wrong
 * view type. unbind nulls those fields and then the target reference, so a second call throws
 * IllegalStateException.
 */
package com.fendanix.hiibook.filemanager;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class FileListByCategoryActivity_ViewBinding<T extends FileListByCategoryActivity> implements Unbinder {
  protected T target;

  @UiThread
  public FileListByCategoryActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.lvFileList = Utils.findRequiredViewAsType(source, R.id.lv_file_list, "field 'lvFileList'", ListView.class);
    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.selFileNumSize = Utils.findRequiredViewAsType(source, R.id.sel_file_numSize, "field 'selFileNumSize'", TextView.class);
    target.selFileSend = Utils.findRequiredViewAsType(source, R.id.sel_file_send, "field 'selFileSend'", TextView.class);
    target.bottomContainer = Utils.findRequiredViewAsType(source, R.id.bottom_container, "field 'bottomContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is cleared at the end of unbind, which is why a repeated unbind reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lvFileList = null;
    target.headerBar = null;
    target.selFileNumSize = null;
    target.selFileSend = null;
    target.bottomContainer = null;

    this.target = null;
  }
}
