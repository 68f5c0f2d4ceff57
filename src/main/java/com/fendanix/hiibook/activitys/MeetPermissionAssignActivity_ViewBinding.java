/*
 * Connects MeetPermissionAssignActivity's view fields to views found inside a source view and
 * sends clicks on five rows to its onClick. The constructor looks up each view by id and fails at
 * once if a required view is missing or has the wrong type. It then attaches a debouncing listener
 * that forwards to target.onClick. unbind reverses this: it nulls the activity's fields, detaches
 * every listener and drops the target, so a second call throws.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

/**
 * Holds the target and each clicked view so that unbind can still reach them after construction.
 */
public class MeetPermissionAssignActivity_ViewBinding<T extends MeetPermissionAssignActivity> implements Unbinder {
  protected T target;

  /**
   * Kept apart from the activity's field because unbind nulls that field before it removes this
   * listener.
   */
  private View viewMgrPermission;

  /**
   * The other four clickable rows have no field in the activity, so this binding holds the only
   * reference used to detach their listeners.
   */
  private View viewSuperAdminPermission;

  private View viewContentShare;

  private View viewHistory;

  private View viewAddDelUser;

  @UiThread
  public MeetPermissionAssignActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string goes into the exception message when the id is missing or the view
    // has the wrong type.
    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    view = Utils.findRequiredView(source, R.id.view_mgr_permission, "field 'view_mgr_permission' and method 'onClick'");
    target.view_mgr_permission = Utils.castView(view, R.id.view_mgr_permission, "field 'view_mgr_permission'", RelativeLayout.class);
    viewMgrPermission = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has re-enabled
    // clicking after the first one, so a quick double tap opens one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.view_no_data_tip = Utils.findRequiredView(source, R.id.view_no_data_tip, "field 'view_no_data_tip'");
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.view_top = Utils.findRequiredView(source, R.id.view_top, "field 'view_top'");
    target.tv_admin_desc = Utils.findRequiredViewAsType(source, R.id.tv_admin_desc, "field 'tv_admin_desc'", TextView.class);
    target.tv_content_share = Utils.findRequiredViewAsType(source, R.id.tv_content_share, "field 'tv_content_share'", TextView.class);
    target.tv_history = Utils.findRequiredViewAsType(source, R.id.tv_history, "field 'tv_history'", TextView.class);
    target.tv_add_del_user = Utils.findRequiredViewAsType(source, R.id.tv_add_del_user, "field 'tv_add_del_user'", TextView.class);
    target.tv_role_transfer = Utils.findRequiredViewAsType(source, R.id.tv_role_transfer, "field 'tv_role_transfer'", TextView.class);
    // This row only needs a listener, so its description names the method alone and no cast is
    // made.
    view = Utils.findRequiredView(source, R.id.view_super_admin_permission, "method 'onClick'");
    viewSuperAdminPermission = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_content_share, "method 'onClick'");
    viewContentShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_history, "method 'onClick'");
    viewHistory = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_add_del_user, "method 'onClick'");
    viewAddDelUser = view;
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
    // A null target means unbind has already run; throwing stops a second call from touching views
    // that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.headerBar = null;
    target.view_mgr_permission = null;
    target.view_no_data_tip = null;
    target.text = null;
    target.view_top = null;
    target.tv_admin_desc = null;
    target.tv_content_share = null;
    target.tv_history = null;
    target.tv_add_del_user = null;
    target.tv_role_transfer = null;

    viewMgrPermission.setOnClickListener(null);
    viewMgrPermission = null;
    viewSuperAdminPermission.setOnClickListener(null);
    viewSuperAdminPermission = null;
    viewContentShare.setOnClickListener(null);
    viewContentShare = null;
    viewHistory.setOnClickListener(null);
    viewHistory = null;
    viewAddDelUser.setOnClickListener(null);
    viewAddDelUser = null;

    // Cleared last so that the guard above catches any later call.
    this.target = null;
  }
}
