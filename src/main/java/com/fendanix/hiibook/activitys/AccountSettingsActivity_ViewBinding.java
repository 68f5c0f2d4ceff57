/*
 * Attaches AccountSettingsActivity's annotated view fields and password-visibility click handlers
 * to a layout root, and detaches them on unbind. The constructor looks up each view by id and
 * fails if a required view is missing or has another type. It wires the two eye icons through
 * DebouncingOnClickListener to target.onClick.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.kyleduo.switchbutton.SwitchButton;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.tablayout.SegmentTabLayout;

public class AccountSettingsActivity_ViewBinding<T extends AccountSettingsActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listeners after the target's fields are cleared.
   */
  private View passSeeClickView;
  private View smtpPassSeeClickView;

  @UiThread
  public AccountSettingsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.mHeaderBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'mHeaderBar'", TitleHeaderBar.class);
    target.mTabType = Utils.findRequiredViewAsType(source, R.id.tab_type, "field 'mTabType'", SegmentTabLayout.class);
    target.mEtAccount = Utils.findRequiredViewAsType(source, R.id.et_account, "field 'mEtAccount'", EditText.class);
    target.mEtReceiveServer = Utils.findRequiredViewAsType(source, R.id.et_receive_server, "field 'mEtReceiveServer'", EditText.class);
    target.mEtReceiveUsername = Utils.findRequiredViewAsType(source, R.id.et_receive_username, "field 'mEtReceiveUsername'", EditText.class);
    target.mEtReceivePassword = Utils.findRequiredViewAsType(source, R.id.et_receive_password, "field 'mEtReceivePassword'", EditText.class);
    target.mEtReceivePort = Utils.findRequiredViewAsType(source, R.id.et_receive_port, "field 'mEtReceivePort'", EditText.class);
    target.mBtnSwitchRecieveSsl = Utils.findRequiredViewAsType(source, R.id.btn_switch_recieve_ssl, "field 'mBtnSwitchRecieveSsl'", SwitchButton.class);
    target.mEtSmtpServer = Utils.findRequiredViewAsType(source, R.id.et_smtp_server, "field 'mEtSmtpServer'", EditText.class);
    target.mEtSmtpUsername = Utils.findRequiredViewAsType(source, R.id.et_smtp_username, "field 'mEtSmtpUsername'", EditText.class);
    target.mEtSmtpPassword = Utils.findRequiredViewAsType(source, R.id.et_smtp_password, "field 'mEtSmtpPassword'", EditText.class);
    target.mEtSmtpPort = Utils.findRequiredViewAsType(source, R.id.et_smtp_port, "field 'mEtSmtpPort'", EditText.class);
    target.mBtnSwitchSmtpSsl = Utils.findRequiredViewAsType(source, R.id.btn_switch_smtp_ssl, "field 'mBtnSwitchSmtpSsl'", SwitchButton.class);
    // One lookup serves both the field and the click binding, which is why the description names
    // both for error messages.
    view = Utils.findRequiredView(source, R.id.pass_see, "field 'seePassView' and method 'onClick'");
    target.seePassView = Utils.castView(view, R.id.pass_see, "field 'seePassView'", ImageView.class);
    passSeeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.smtp_pass_see, "field 'smtpSeePassView' and method 'onClick'");
    target.smtpSeePassView = Utils.castView(view, R.id.smtp_pass_see, "field 'smtpSeePassView'", ImageView.class);
    smtpPassSeeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // unbind may run only once: it sets target to null at the end, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mHeaderBar = null;
    target.mTabType = null;
    target.mEtAccount = null;
    target.mEtReceiveServer = null;
    target.mEtReceiveUsername = null;
    target.mEtReceivePassword = null;
    target.mEtReceivePort = null;
    target.mBtnSwitchRecieveSsl = null;
    target.mEtSmtpServer = null;
    target.mEtSmtpUsername = null;
    target.mEtSmtpPassword = null;
    target.mEtSmtpPort = null;
    target.mBtnSwitchSmtpSsl = null;
    target.seePassView = null;
    target.smtpSeePassView = null;

    // Detaches the listeners so the views no longer call into the activity after unbinding.
    passSeeClickView.setOnClickListener(null);
    passSeeClickView = null;
    smtpPassSeeClickView.setOnClickListener(null);
    smtpPassSeeClickView = null;

    this.target = null;
  }
}
