/*
 * Connects MyPhone's bound fields and onClick handler to the views found under the given source
 * view. The constructor looks up each required view by id, casts it and assigns it to the target.
 * Each of the three clickable views gets a debouncing listener that forwards to target.onClick,
 * and the binding keeps references to those views. unbind nulls the fields, detaches the listeners
 * and clears the target, so a second call throws.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class MyPhone_ViewBinding<T extends MyPhone> implements Unbinder {
  protected T target;

  /**
   * The clickable views are kept here only so that unbind can remove their listeners.
   */
  private View viewSendMail;

  private View viewItemLayout1;

  private View viewCancel;

  @UiThread
  public MyPhone_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with an exception that names the field when the layout lacks the
    // id.
    target.view_contacts_toolbar = Utils.findRequiredViewAsType(source, R.id.view_contactbook_group_toolbar, "field 'view_contacts_toolbar'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.view_send_mail, "field 'mViewSendMail' and method 'onClick'");
    target.mViewSendMail = Utils.castView(view, R.id.view_send_mail, "field 'mViewSendMail'", RelativeLayout.class);
    viewSendMail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mItemViewTv1 = Utils.findRequiredViewAsType(source, R.id.item_view_tv1, "field 'mItemViewTv1'", TextView.class);
    view = Utils.findRequiredView(source, R.id.item_view_layout1, "field 'mItemViewLayout1' and method 'onClick'");
    target.mItemViewLayout1 = Utils.castView(view, R.id.item_view_layout1, "field 'mItemViewLayout1'", RelativeLayout.class);
    viewItemLayout1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // view_cancel has no field on MyPhone, so only its click listener is set and only its view is
    // remembered.
    view = Utils.findRequiredView(source, R.id.view_cancel, "method 'onClick'");
    viewCancel = view;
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
    // The target is set to null at the end of unbind, so this detects a repeated unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.view_contacts_toolbar = null;
    target.mViewSendMail = null;
    target.mItemViewTv1 = null;
    target.mItemViewLayout1 = null;

    viewSendMail.setOnClickListener(null);
    viewSendMail = null;
    viewItemLayout1.setOnClickListener(null);
    viewItemLayout1 = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;

    this.target = null;
  }
}
