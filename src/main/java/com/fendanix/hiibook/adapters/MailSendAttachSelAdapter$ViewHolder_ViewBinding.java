/*
 * Finds the four views of an attachment item by id in a source view and assigns them to a
 * MailSendAttachSelAdapter.ViewHolder: the clickable container, a circular icon, the delete area
 * and the name text. unbind clears them and the target, so a second unbind call throws
 * IllegalStateException.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MailSendAttachSelAdapter$ViewHolder_ViewBinding<T extends MailSendAttachSelAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public MailSendAttachSelAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // containerView is fetched as a plain View. The other three are checked against
    // CircleImageView, RelativeLayout and TextView, and binding fails if the types differ.
    target.containerView = Utils.findRequiredView(source, R.id.containerView, "field 'containerView'");
    target.headIcon = Utils.findRequiredViewAsType(source, R.id.headIcon, "field 'headIcon'", CircleImageView.class);
    target.delContainer = Utils.findRequiredViewAsType(source, R.id.del_container, "field 'delContainer'", RelativeLayout.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.containerView = null;
    target.headIcon = null;
    target.delContainer = null;
    target.name = null;

    this.target = null;
  }
}
