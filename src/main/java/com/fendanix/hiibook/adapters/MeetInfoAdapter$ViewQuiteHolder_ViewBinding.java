/*
 * Binds the single content field of a ViewQuiteHolder to the view with id exit inside the given
 * root and clears it on unbind. unbind may run only once; a second call throws
 * IllegalStateException.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class MeetInfoAdapter$ViewQuiteHolder_ViewBinding<T extends MeetInfoAdapter.ViewQuiteHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MeetInfoAdapter$ViewQuiteHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.content = Utils.findRequiredViewAsType(source, R.id.exit, "field 'content'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.content = null;

    this.target = null;
  }
}
