/*
 * Binds the twelve view fields of EmailThemeInfoAdapter.ViewInfoHolder, the header row of the
 * theme list, to views found in its layout, and clears them on unbind. The constructor must finish
 * before the adapter touches any holder field. unbind may run only once, because it drops target.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.views.SwitchButton;

import de.hdodenhof.circleimageview.CircleImageView;

public class EmailThemeInfoAdapter$ViewInfoHolder_ViewBinding<T extends EmailThemeInfoAdapter.ViewInfoHolder> implements Unbinder {
  protected T target;

  @UiThread
  public EmailThemeInfoAdapter$ViewInfoHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The header layout uses the id headIcon, unlike the lowercase headicon that the linked-user
    // row binds.
    target.headIcon = Utils.findRequiredViewAsType(source, R.id.headIcon, "field 'headIcon'", CircleImageView.class);
    target.themeModifyImgView = Utils.findRequiredViewAsType(source, R.id.theme_modify_imgView, "field 'themeModifyImgView'", ImageView.class);
    target.vitalName = Utils.findRequiredViewAsType(source, R.id.vital_name, "field 'vitalName'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.toEmail = Utils.findRequiredViewAsType(source, R.id.toEmail, "field 'toEmail'", RelativeLayout.class);
    target.toEmailtxt = Utils.findRequiredViewAsType(source, R.id.toEmailtxt, "field 'toEmailtxt'", TextView.class);
    target.toAttach = Utils.findRequiredViewAsType(source, R.id.toAttach, "field 'toAttach'", RelativeLayout.class);
    target.toMeet = Utils.findRequiredViewAsType(source, R.id.toMeet, "field 'toMeet'", RelativeLayout.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    // The field is named topSetText but reads the id text; the adapter fills it with the
    // top-setting label.
    target.topSetText = Utils.findRequiredViewAsType(source, R.id.text, "field 'topSetText'", TextView.class);
    target.switchButton1 = Utils.findRequiredViewAsType(source, R.id.switchButton1, "field 'switchButton1'", SwitchButton.class);
    target.personNumTitle = Utils.findRequiredViewAsType(source, R.id.personNumTitle, "field 'personNumTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against unbinding twice, since target becomes null at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headIcon = null;
    target.themeModifyImgView = null;
    target.vitalName = null;
    target.name = null;
    target.toEmail = null;
    target.toEmailtxt = null;
    target.toAttach = null;
    target.toMeet = null;
    target.date = null;
    target.topSetText = null;
    target.switchButton1 = null;
    target.personNumTitle = null;

    this.target = null;
  }
}
