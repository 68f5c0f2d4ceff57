/*
 * Fills a ViewItemHolder with the six views of a member row, found by id under the row's root view
 * and cast to their expected types, and empties those fields again on unbind. unbind works once:
 * after it clears target, another call throws IllegalStateException.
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

import de.hdodenhof.circleimageview.CircleImageView;

public class MeetInfoAdapter$ViewItemHolder_ViewBinding<T extends MeetInfoAdapter.ViewItemHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MeetInfoAdapter$ViewItemHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The id here is headicon in lower case, which is a different id from the headIcon id used by
    // the header row binding.
    target.headIcon = Utils.findRequiredViewAsType(source, R.id.headicon, "field 'headIcon'", CircleImageView.class);
    target.headiconName = Utils.findRequiredViewAsType(source, R.id.headiconName, "field 'headiconName'", TextView.class);
    target.createrIcon = Utils.findRequiredViewAsType(source, R.id.createrIcon, "field 'createrIcon'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.num = Utils.findRequiredViewAsType(source, R.id.num, "field 'num'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind lands here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headIcon = null;
    target.headiconName = null;
    target.createrIcon = null;
    target.name = null;
    target.content = null;
    target.num = null;

    this.target = null;
  }
}
