/*
 * Connects a ViewInfoHolder to the views of a header row. The constructor looks up each view by
 * its resource id inside the given root view and stores it, cast to the expected widget type, in
 * the holder's matching field; unbind clears those same fields again. The constructor must run
 * first, and unbind works only once: it drops its reference to the holder, so a second call throws
 * IllegalStateException. The description string passed with each lookup names the holder field and
 * appears in the error raised when a required view is absent or has the wrong type.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;
import com.fendanix.hiibook.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeetInfoAdapter$ViewInfoHolder_ViewBinding<T extends MeetInfoAdapter.ViewInfoHolder> implements Unbinder {
  /**
   * Holder being filled; it becomes null after unbind, and that null is how a repeated unbind is
   * detected.
   */
  protected T target;

  @UiThread
  public MeetInfoAdapter$ViewInfoHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Every lookup is required, so a missing id makes the call throw instead of leaving the field
    // null, and the layout must contain every id listed here. Field names and ids do not always
    // match: topSetText comes from the id text, and the themeModify fields come from the
    // mark_modify ids.
    target.headIcon = Utils.findRequiredViewAsType(source, R.id.headIcon, "field 'headIcon'", CircleImageView.class);
    target.vitalName = Utils.findRequiredViewAsType(source, R.id.vital_name, "field 'vitalName'", TextView.class);
    target.themeModifyImgView = Utils.findRequiredViewAsType(source, R.id.mark_modify_imgView, "field 'themeModifyImgView'", ImageView.class);
    target.themeModifyTxtView = Utils.findRequiredViewAsType(source, R.id.mark_modify_tv, "field 'themeModifyTxtView'", TextView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.toEmail = Utils.findRequiredViewAsType(source, R.id.toEmail, "field 'toEmail'", RelativeLayout.class);
    target.toAttach = Utils.findRequiredViewAsType(source, R.id.toAttach, "field 'toAttach'", RelativeLayout.class);
    target.toMeet = Utils.findRequiredViewAsType(source, R.id.toMeet, "field 'toMeet'", RelativeLayout.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.topSetText = Utils.findRequiredViewAsType(source, R.id.text, "field 'topSetText'", TextView.class);
    target.switchButton1 = Utils.findRequiredViewAsType(source, R.id.switchButton1, "field 'switchButton1'", SwitchButton.class);
    target.switchButton2 = Utils.findRequiredViewAsType(source, R.id.switchButton2, "field 'switchButton2'", SwitchButton.class);
    target.personNumTitle = Utils.findRequiredViewAsType(source, R.id.personNumTitle, "field 'personNumTitle'", TextView.class);
    target.toOtherContainer = Utils.findRequiredViewAsType(source, R.id.toOtherContainer, "field 'toOtherContainer'", LinearLayout.class);
    // These two fields are typed as plain View, so no widget cast is checked for them.
    target.view_permission_assign = Utils.findRequiredView(source, R.id.view_permission_assign, "field 'view_permission_assign'");
    target.view_add_meet_person = Utils.findRequiredView(source, R.id.view_add_meet_person, "field 'view_add_meet_person'");
    target.viewForeverAssign = Utils.findRequiredViewAsType(source, R.id.view_forever_assign, "field 'viewForeverAssign'", RelativeLayout.class);
    target.timeIconImg = Utils.findRequiredViewAsType(source, R.id.time_icon_img, "field 'timeIconImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies the field to a local so the null check and the clearing act on the same holder.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headIcon = null;
    target.vitalName = null;
    target.themeModifyImgView = null;
    target.themeModifyTxtView = null;
    target.name = null;
    target.toEmail = null;
    target.toAttach = null;
    target.toMeet = null;
    target.date = null;
    target.topSetText = null;
    target.switchButton1 = null;
    target.switchButton2 = null;
    target.personNumTitle = null;
    target.toOtherContainer = null;
    target.view_permission_assign = null;
    target.view_add_meet_person = null;
    target.viewForeverAssign = null;
    target.timeIconImg = null;

    // Dropping the reference marks this binding as spent, so a later unbind fails the check above.
    this.target = null;
  }
}
