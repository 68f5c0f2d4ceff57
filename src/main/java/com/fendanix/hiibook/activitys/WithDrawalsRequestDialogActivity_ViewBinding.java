/*
 * Binds the ten form views of a WithDrawalsRequestDialogActivity by id and routes clicks on the
 * code, cancel and submit buttons to the activity's onClick, which dispatches by view id. The
 * constructor fills the target's fields and keeps the three clickable views locally; unbind
 * reverses both steps and clears target, so it may be called only once. Because unbind sets
 * btnVrifyCode to null, background code in the activity that touches it afterwards must check for
 * null, as its countdown does.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class WithDrawalsRequestDialogActivity_ViewBinding<T extends WithDrawalsRequestDialogActivity> implements Unbinder {
  /**
   * Cleared by unbind; a null here makes a second unbind throw.
   */
  protected T target;

  /**
   * These three fields exist only so unbind can detach the listeners after the target's own fields
   * are cleared.
   */
  private View btnVrifyCodeView;

  private View btnCancelView;

  private View btnSubmitView;

  @UiThread
  public WithDrawalsRequestDialogActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing id or a view of another class makes the lookup throw with the quoted field name,
    // so layout mismatches show up here.
    target.tvTitleUsername = Utils.findRequiredViewAsType(source, R.id.tv_title_username, "field 'tvTitleUsername'", TextView.class);
    target.etUsername = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'etUsername'", EditText.class);
    target.tvAccount = Utils.findRequiredViewAsType(source, R.id.tv_account, "field 'tvAccount'", TextView.class);
    target.etAccountAlipay = Utils.findRequiredViewAsType(source, R.id.et_account_alipay, "field 'etAccountAlipay'", EditText.class);
    target.tvTelno = Utils.findRequiredViewAsType(source, R.id.tv_telno, "field 'tvTelno'", TextView.class);
    target.etTelno = Utils.findRequiredViewAsType(source, R.id.et_telno, "field 'etTelno'", EditText.class);
    target.etVrifyCode = Utils.findRequiredViewAsType(source, R.id.et_vrify_code, "field 'etVrifyCode'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_vrify_code, "field 'btnVrifyCode' and method 'onClick'");
    target.btnVrifyCode = Utils.castView(view, R.id.btn_vrify_code, "field 'btnVrifyCode'", Button.class);
    btnVrifyCodeView = view;
    // The debouncing listener collapses taps that arrive in quick succession, so a quick double
    // tap on the code or submit button is handled once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onClick'");
    target.btnCancel = Utils.castView(view, R.id.btn_cancel, "field 'btnCancel'", Button.class);
    btnCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onClick'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    btnSubmitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tvTitleUsername = null;
    target.etUsername = null;
    target.tvAccount = null;
    target.etAccountAlipay = null;
    target.tvTelno = null;
    target.etTelno = null;
    target.etVrifyCode = null;
    target.btnVrifyCode = null;
    target.btnCancel = null;
    target.btnSubmit = null;

    // Listeners are removed so the views no longer reference the anonymous classes that hold
    // target.
    btnVrifyCodeView.setOnClickListener(null);
    btnVrifyCodeView = null;
    btnCancelView.setOnClickListener(null);
    btnCancelView = null;
    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;

    this.target = null;
  }
}
