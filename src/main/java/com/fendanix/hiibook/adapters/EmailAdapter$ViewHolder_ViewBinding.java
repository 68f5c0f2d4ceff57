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

public class EmailAdapter$ViewHolder_ViewBinding<T extends EmailAdapter.ViewHolder>
    implements Unbinder {
  protected T target;

  @UiThread
  public EmailAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.headIcon = Utils.findRequiredViewAsType(source, R.id.headicon, "field 'headIcon'", CircleImageView.class);
    target.msgTag = Utils.findRequiredViewAsType(source, R.id.msgTag, "field 'msgTag'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.mailContent = Utils.findRequiredViewAsType(source, R.id.content, "field 'mailContent'", TextView.class);
    target.clickSelView = Utils.findRequiredViewAsType(source, R.id.clickSelView, "field 'clickSelView'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.select_img = Utils.findRequiredViewAsType(source, R.id.select_img, "field 'select_img'", ImageView.class);
    target.alpaView = Utils.findRequiredView(source, R.id.alpaView, "field 'alpaView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headIcon = null;
    target.msgTag = null;
    target.name = null;
    target.mailContent = null;
    target.clickSelView = null;
    target.date = null;
    target.select_img = null;
    target.alpaView = null;

    this.target = null;
  }
}
