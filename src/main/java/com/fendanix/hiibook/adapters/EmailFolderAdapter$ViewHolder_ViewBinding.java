/*
 * Fills the twelve view fields of an EmailFolderAdapter.ViewHolder from one inflated mail row, and
 * unbind clears them again. The constructor runs on the UI thread with the row view as source.
 * unbind may follow at most once, because it drops the target.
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

public class EmailFolderAdapter$ViewHolder_ViewBinding<T extends EmailFolderAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public EmailFolderAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup finds the view by id under source and casts it to the field's type; the quoted
    // field name only labels the error raised when the id is missing or the type does not match.
    target.headIcon = Utils.findRequiredViewAsType(source, R.id.head_icon, "field 'headIcon'", CircleImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.mailTitle = Utils.findRequiredViewAsType(source, R.id.mailTitle, "field 'mailTitle'", TextView.class);
    target.mailContent = Utils.findRequiredViewAsType(source, R.id.mailContent, "field 'mailContent'", TextView.class);
    target.attachIconImg = Utils.findRequiredViewAsType(source, R.id.attachIcon, "field 'attachIconImg'", ImageView.class);
    target.msgTagTv = Utils.findRequiredViewAsType(source, R.id.msgTag, "field 'msgTagTv'", CircleTextView.class);
    // titleContainerView, titleBgView and alpaView are plain View fields, so they use
    // findRequiredView with no cast.
    target.titleContainerView = Utils.findRequiredView(source, R.id.titleContainer, "field 'titleContainerView'");
    target.clickSelView = Utils.findRequiredViewAsType(source, R.id.clickSelView, "field 'clickSelView'", TextView.class);
    target.select_img = Utils.findRequiredViewAsType(source, R.id.select_tv, "field 'select_img'", ImageView.class);
    target.titleBgView = Utils.findRequiredView(source, R.id.title_bg, "field 'titleBgView'");
    target.alpaView = Utils.findRequiredView(source, R.id.alpaView, "field 'alpaView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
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
