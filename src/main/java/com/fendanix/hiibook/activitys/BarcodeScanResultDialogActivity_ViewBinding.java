/*
 * Wires `BarcodeScanResultDialogActivity` to its layout by looking up each annotated id in
 * `source` and storing the typed view in the matching activity field. The "required" lookups are
 * given a description naming the field, for use when an id cannot be found or cast. The four
 * clickable views get debounced listeners that all forward to the activity's single `onClick`,
 * which tells them apart by id. Those four views are also kept here so `unbind` can detach their
 * listeners; `unbind` then nulls every bound field and the target, and a second call throws.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.wang.avi.AVLoadingIndicatorView;

import de.hdodenhof.circleimageview.CircleImageView;

public class BarcodeScanResultDialogActivity_ViewBinding<T extends BarcodeScanResultDialogActivity> implements Unbinder {
  /**
   * Set to null by `unbind`; `unbind` treats null as a sign that the bindings are already
   * released.
   */
  protected T target;

  /**
   * Stored only so `unbind` can remove this view's click listener later; the other three view
   * fields below serve the same purpose.
   */
  private View viewSendEmail;

  private View viewAddToContacts;

  private View viewClose;

  private View viewCopyToClipboard;

  @UiThread
  public BarcodeScanResultDialogActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Scratch variable for views that need both a typed field and a click listener.
    View view;
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", CircleImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
    target.tvSignInfo = Utils.findRequiredViewAsType(source, R.id.tv_sign_info, "field 'tvSignInfo'", TextView.class);
    target.tvTelno = Utils.findRequiredViewAsType(source, R.id.tv_telno, "field 'tvTelno'", TextView.class);
    target.tvWork = Utils.findRequiredViewAsType(source, R.id.tv_work, "field 'tvWork'", TextView.class);
    target.tvCompanyName = Utils.findRequiredViewAsType(source, R.id.tv_company_name, "field 'tvCompanyName'", TextView.class);
    // The untyped view is fetched first because it receives the listener, then cast for the field.
    // The description names both the field and the method that depend on this id.
    view = Utils.findRequiredView(source, R.id.btn_send_email, "field 'btnSendEmail' and method 'onClick'");
    target.btnSendEmail = Utils.castView(view, R.id.btn_send_email, "field 'btnSendEmail'", Button.class);
    viewSendEmail = view;
    // Rapid repeat clicks are filtered by the debouncing listener. `doClick` passes the clicked
    // view to `onClick`, whose switch on the id picks the action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_to_contacts, "field 'btnAddToContacts' and method 'onClick'");
    target.btnAddToContacts = Utils.castView(view, R.id.btn_add_to_contacts, "field 'btnAddToContacts'", Button.class);
    viewAddToContacts = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.imv_close, "field 'imvClose' and method 'onClick'");
    target.imvClose = Utils.castView(view, R.id.imv_close, "field 'imvClose'", ImageView.class);
    viewClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.viewUserInfo = Utils.findRequiredViewAsType(source, R.id.view_user_info, "field 'viewUserInfo'", LinearLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loadingView, "field 'loadingView'", AVLoadingIndicatorView.class);
    target.viewProgress = Utils.findRequiredViewAsType(source, R.id.view_progress, "field 'viewProgress'", LinearLayout.class);
    // Bound as a plain View without a type cast, matching the field's declared type.
    target.view_sign_info = Utils.findRequiredView(source, R.id.view_sign_info, "field 'view_sign_info'");
    target.scanResultSuccess = Utils.findRequiredViewAsType(source, R.id.scan_result_success, "field 'scanResultSuccess'", LinearLayout.class);
    target.tvResultFailContent = Utils.findRequiredViewAsType(source, R.id.tv_result_fail_content, "field 'tvResultFailContent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_copy_to_clipboard, "field 'btnCopyToClipboard' and method 'onClick'");
    target.btnCopyToClipboard = Utils.castView(view, R.id.btn_copy_to_clipboard, "field 'btnCopyToClipboard'", Button.class);
    viewCopyToClipboard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.scanResultFail = Utils.findRequiredViewAsType(source, R.id.scan_result_fail, "field 'scanResultFail'", LinearLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second `unbind` finds the target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.profileImage = null;
    target.tvName = null;
    target.tvAddress = null;
    target.tvSignInfo = null;
    target.tvTelno = null;
    target.tvWork = null;
    target.tvCompanyName = null;
    target.btnSendEmail = null;
    target.btnAddToContacts = null;
    target.imvClose = null;
    target.viewUserInfo = null;
    target.loadingView = null;
    target.viewProgress = null;
    target.view_sign_info = null;
    target.scanResultSuccess = null;
    target.tvResultFailContent = null;
    target.btnCopyToClipboard = null;
    target.scanResultFail = null;

    // Removing the listeners drops the anonymous classes that hold `target`, so the views no
    // longer reference the activity through them.
    viewSendEmail.setOnClickListener(null);
    viewSendEmail = null;
    viewAddToContacts.setOnClickListener(null);
    viewAddToContacts = null;
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewCopyToClipboard.setOnClickListener(null);
    viewCopyToClipboard = null;

    // Clearing the target marks these bindings as released for the guard above.
    this.target = null;
  }
}
