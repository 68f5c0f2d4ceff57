/*
 * Binds sixteen view fields of a PersonalActivity to views looked up by id in a given source view,
 * and clears the same sixteen fields on unbind. The constructor fills each field, and unbind nulls
 * them and drops the target, so unbind may be called only once per binding.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.OverScrollView;

import de.hdodenhof.circleimageview.CircleImageView;

public class PersonalActivity_ViewBinding<T extends PersonalActivity> implements Unbinder {
  /**
   * The activity whose fields are filled; set to null by unbind, which marks the binding as
   * cleared.
   */
  protected T target;

  /**
   * Every lookup is required: if an id is missing from source, the library's find method throws,
   * and the quoted field name is used in the error message.
   */
  @UiThread
  public PersonalActivity_ViewBinding(T target, View source) {
    this.target = target;

    // mainTitleBar and headerBg are bound as plain Views; every other field is also cast to its
    // declared widget type.
    target.mainTitleBar = Utils.findRequiredView(source, R.id.main_title_bar, "field 'mainTitleBar'");
    target.titleBarBack = Utils.findRequiredViewAsType(source, R.id.title_bar_back, "field 'titleBarBack'", Button.class);
    target.titleBarTitle = Utils.findRequiredViewAsType(source, R.id.title_bar_title, "field 'titleBarTitle'", TextView.class);
    target.titleBarMenu = Utils.findRequiredViewAsType(source, R.id.title_bar_menu, "field 'titleBarMenu'", Button.class);
    target.headIcon = Utils.findRequiredViewAsType(source, R.id.headIcon, "field 'headIcon'", CircleImageView.class);
    target.vitalName = Utils.findRequiredViewAsType(source, R.id.vital_name, "field 'vitalName'", TextView.class);
    target.nameTxtView = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameTxtView'", TextView.class);
    target.toEmail = Utils.findRequiredViewAsType(source, R.id.toEmail, "field 'toEmail'", RelativeLayout.class);
    target.toEmailtxt = Utils.findRequiredViewAsType(source, R.id.toEmailtxt, "field 'toEmailtxt'", TextView.class);
    target.toAttach = Utils.findRequiredViewAsType(source, R.id.toAttach, "field 'toAttach'", RelativeLayout.class);
    target.toAttachtxt = Utils.findRequiredViewAsType(source, R.id.toAttachtxt, "field 'toAttachtxt'", TextView.class);
    target.toMeet = Utils.findRequiredViewAsType(source, R.id.toMeet, "field 'toMeet'", RelativeLayout.class);
    target.headerBg = Utils.findRequiredView(source, R.id.headerBg, "field 'headerBg'");
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", OverScrollView.class);
    target.markModifyImgView = Utils.findRequiredViewAsType(source, R.id.mark_modify_imgView, "field 'markModifyImgView'", ImageView.class);
    target.markModifyTxtView = Utils.findRequiredViewAsType(source, R.id.mark_modify_tv, "field 'markModifyTxtView'", TextView.class);
  }

  /**
   * Calling this a second time throws IllegalStateException, because target has already been set
   * to null.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mainTitleBar = null;
    target.titleBarBack = null;
    target.titleBarTitle = null;
    target.titleBarMenu = null;
    target.headIcon = null;
    target.vitalName = null;
    target.nameTxtView = null;
    target.toEmail = null;
    target.toEmailtxt = null;
    target.toAttach = null;
    target.toAttachtxt = null;
    target.toMeet = null;
    target.headerBg = null;
    target.scrollView = null;
    target.markModifyImgView = null;
    target.markModifyTxtView = null;

    // Dropping the reference lets the activity be collected and makes any repeated unbind fail.
    this.target = null;
  }
}
