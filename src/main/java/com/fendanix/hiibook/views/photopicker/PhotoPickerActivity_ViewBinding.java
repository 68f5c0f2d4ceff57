/*
 * Binds PhotoPickerActivity's @BindView fields: the constructor looks up six views in source by id
 * and assigns them straight to the target's fields, which therefore must not be private. unbind
 * sets those fields and the stored target back to null. findRequiredViewAsType fails when a view
 * is missing or has the wrong type, and the description argument names the field in that error.
 */
package com.fendanix.hiibook.views.photopicker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class PhotoPickerActivity_ViewBinding<T extends PhotoPickerActivity> implements Unbinder {
  protected T target;

  @UiThread
  public PhotoPickerActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.photoGridview = Utils.findRequiredViewAsType(source, R.id.photo_gridview, "field 'photoGridview'", GridView.class);
    target.floderName = Utils.findRequiredViewAsType(source, R.id.floder_name, "field 'floderName'", TextView.class);
    target.photoNum = Utils.findRequiredViewAsType(source, R.id.photo_num, "field 'photoNum'", TextView.class);
    target.bottomTabBar = Utils.findRequiredViewAsType(source, R.id.bottom_tab_bar, "field 'bottomTabBar'", RelativeLayout.class);
    target.btnBack = Utils.findRequiredViewAsType(source, R.id.btn_back, "field 'btnBack'", ImageView.class);
    target.commit = Utils.findRequiredViewAsType(source, R.id.commit, "field 'commit'", Button.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind call throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.photoGridview = null;
    target.floderName = null;
    target.photoNum = null;
    target.bottomTabBar = null;
    target.btnBack = null;
    target.commit = null;

    this.target = null;
  }
}
