/*
 * Binds six views of a MainMeetFragment by id into its fields and later clears them. The
 * constructor looks up each view under source with Utils.findRequiredViewAsType, which fails if a
 * view is missing. unbind sets every field and the stored target to null, so a second call throws.
 */
package com.fendanix.hiibook.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class MainMeetFragment_ViewBinding<T extends MainMeetFragment> implements Unbinder {
  protected T target;

  @UiThread
  public MainMeetFragment_ViewBinding(T target, View source) {
    this.target = target;

    // The string argument names the field and is used only in the failure message.
    target.setReadContainer = Utils.findRequiredViewAsType(source, R.id.setReadContainer, "field 'setReadContainer'", RelativeLayout.class);
    target.topContainer = Utils.findRequiredViewAsType(source, R.id.topContainer, "field 'topContainer'", RelativeLayout.class);
    target.delteContainer = Utils.findRequiredViewAsType(source, R.id.delteContainer, "field 'delteContainer'", RelativeLayout.class);
    target.cancleContainer = Utils.findRequiredViewAsType(source, R.id.cancleContainer, "field 'cancleContainer'", RelativeLayout.class);
    target.topTextView = Utils.findRequiredViewAsType(source, R.id.topText, "field 'topTextView'", TextView.class);
    target.deletTextView = Utils.findRequiredViewAsType(source, R.id.deletText, "field 'deletTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run; @CallSuper requires overriding subclasses to
    // call this method.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.setReadContainer = null;
    target.topContainer = null;
    target.delteContainer = null;
    target.cancleContainer = null;
    target.topTextView = null;
    target.deletTextView = null;

    this.target = null;
  }
}
