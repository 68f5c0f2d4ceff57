/*
 * Sets FolderListFragment's list field from a root view and clears it again. unbind nulls the
 * field and the target, so a second call throws IllegalStateException.
 */
package com.fendanix.hiibook.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class FolderListFragment_ViewBinding<T extends FolderListFragment> implements Unbinder {
  protected T target;

  @UiThread
  public FolderListFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Throws if lv_folder_list is missing or is not a ListView.
    target.mLvFolderList = Utils.findRequiredViewAsType(source, R.id.lv_folder_list, "field 'mLvFolderList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mLvFolderList = null;

    this.target = null;
  }
}
