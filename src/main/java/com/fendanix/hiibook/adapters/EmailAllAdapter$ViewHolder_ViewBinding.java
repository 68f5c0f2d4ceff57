/*
 * Binds the views of one mail row to EmailAllAdapter.ViewHolder. The constructor looks up each id
 * in the inflated row and writes the view into the matching holder field. unbind sets those same
 * fields to null and then drops the target, so the binding can be cleared once. ButterKnife.bind
 * in the holder's constructor finds this class by the holder's class name with the _ViewBinding
 * suffix.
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
import com.fendanix.hiibook.views.CircleTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public class EmailAllAdapter$ViewHolder_ViewBinding<T extends EmailAllAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public EmailAllAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each required lookup fails with an exception naming the field when the id is missing from
    // the row or the view has the wrong type, so the layout and the holder must stay in step.
    target.headIcon = Utils.findRequiredViewAsType(source, R.id.head_icon, "field 'headIcon'", CircleImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.mailTitle = Utils.findRequiredViewAsType(source, R.id.mailTitle, "field 'mailTitle'", TextView.class);
    target.mailContent = Utils.findRequiredViewAsType(source, R.id.mailContent, "field 'mailContent'", TextView.class);
    target.attachIconImg = Utils.findRequiredViewAsType(source, R.id.attachIcon, "field 'attachIconImg'", ImageView.class);
    target.msgTagTv = Utils.findRequiredViewAsType(source, R.id.msgTag, "field 'msgTagTv'", CircleTextView.class);
    // Plain View fields use findRequiredView, which does no type cast.
    target.titleContainerView = Utils.findRequiredView(source, R.id.titleContainer, "field 'titleContainerView'");
    target.clickSelView = Utils.findRequiredViewAsType(source, R.id.clickSelView, "field 'clickSelView'", TextView.class);
    target.select_img = Utils.findRequiredViewAsType(source, R.id.select_tv, "field 'select_img'", ImageView.class);
    target.titleBgView = Utils.findRequiredView(source, R.id.title_bg, "field 'titleBgView'");
    target.alpaView = Utils.findRequiredView(source, R.id.alpaView, "field 'alpaView'");
  }

  @Override
  @CallSuper public void unbind() {
    T target = this.target;
    // The target is nulled at the end of unbind, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headIcon = null;
    target.name = null;
    target.date = null;
    target.mailTitle = null;
    target.mailContent = null;
    target.attachIconImg = null;
    target.msgTagTv = null;
    target.titleContainerView = null;
    target.clickSelView = null;
    target.select_img = null;
    target.titleBgView = null;
    target.alpaView = null;

    this.target = null;
  }
}
