/*
 * Binds and releases the six view fields of EmailThemeInfoAdapter.ViewHolder. The constructor
 * looks up each id in the row view and assigns the view to the holder, and unbind nulls those
 * fields again. Every id and type here must agree with the holder's @BindView annotations.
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

public class EmailThemeInfoAdapter$ViewHolder_ViewBinding<T extends EmailThemeInfoAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public EmailThemeInfoAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup needs a view with this id and type under source; the quoted text names the field
    // if the lookup fails.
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
    // A second unbind fails here, because the first one sets target to null at its end.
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
