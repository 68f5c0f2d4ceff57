/*
 * Wires ContactNewBookActivity's views: the constructor finds each required view under source,
 * stores five of them in the activity's fields and routes clicks on seven views to the activity's
 * single onClick(View), which tells them apart by id. The seven clicked views are also kept here
 * so unbind can detach their listeners after nulling the activity's fields. The constructor must
 * run on the UI thread, and unbind may be called only once.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class ContactNewBookActivity_ViewBinding<T extends ContactNewBookActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can reach every clicked view; six of them have no field on the activity, and
   * editFrame's field is nulled before its listener is cleared.
   */
  private View editFrameView;

  private View createMeetView;

  private View sendMailView;

  private View deleteGroupView;

  private View cancelView;

  private View deletePersonView;

  private View addPersonView;

  @UiThread
  public ContactNewBookActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // view is reused for each click target: it is looked up once, optionally cast into a field,
    // saved and given its listener.
    View view;
    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview_contact_group, "field 'mListView'", FloatingGroupExpandableListView.class);
    target.view_contacts_toolbar = Utils.findRequiredViewAsType(source, R.id.view_contacts_toolbar, "field 'view_contacts_toolbar'", LinearLayout.class);
    target.headContainer = Utils.findRequiredView(source, R.id.head_container, "field 'headContainer'");
    // edit_frame is both a field and a click target, so it is fetched untyped first and then cast;
    // the cast throws if it is not a RelativeLayout.
    view = Utils.findRequiredView(source, R.id.edit_frame, "field 'editFrame' and method 'onClick'");
    target.editFrame = Utils.castView(view, R.id.edit_frame, "field 'editFrame'", RelativeLayout.class);
    editFrameView = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous debounced click
    // has been released, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The remaining six views only forward clicks; the activity keeps no field for them.
    view = Utils.findRequiredView(source, R.id.view_create_meet, "method 'onClick'");
    createMeetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_send_mail, "method 'onClick'");
    sendMailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_delete_group, "method 'onClick'");
    deleteGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_cancel, "method 'onClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_delete_person, "method 'onClick'");
    deletePersonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_add_person, "method 'onClick'");
    addPersonView = view;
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

    target.headerBar = null;
    target.mListView = null;
    target.view_contacts_toolbar = null;
    target.headContainer = null;
    target.editFrame = null;

    // Clearing each listener drops the anonymous class, which holds the activity through target.
    editFrameView.setOnClickListener(null);
    editFrameView = null;
    createMeetView.setOnClickListener(null);
    createMeetView = null;
    sendMailView.setOnClickListener(null);
    sendMailView = null;
    deleteGroupView.setOnClickListener(null);
    deleteGroupView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    deletePersonView.setOnClickListener(null);
    deletePersonView = null;
    addPersonView.setOnClickListener(null);
    addPersonView = null;

    this.target = null;
  }
}
