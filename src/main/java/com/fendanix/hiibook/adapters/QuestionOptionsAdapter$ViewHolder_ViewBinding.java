/*
 * Attaches a question option's radio image and text to the fields of
 * QuestionOptionsAdapter.ViewHolder by resource id. unbind clears both fields and the target, and
 * throws on a second call.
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

public class QuestionOptionsAdapter$ViewHolder_ViewBinding<T extends QuestionOptionsAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public QuestionOptionsAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Both lookups fail with an exception if the id is missing or the view has a different type.
    target.imvRadio = Utils.findRequiredViewAsType(source, R.id.imv_radio, "field 'imvRadio'", ImageView.class);
    target.tvOptions = Utils.findRequiredViewAsType(source, R.id.tv_options, "field 'tvOptions'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target being null means unbind already ran once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.imvRadio = null;
    target.tvOptions = null;

    this.target = null;
  }
}
