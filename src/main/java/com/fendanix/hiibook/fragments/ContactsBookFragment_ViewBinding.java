/*
 * Connects ContactsBookFragment's annotated fields and click handler to the views of an inflated
 * layout. The constructor looks up each required view by id, stores it in the fragment's fields,
 * and gives five clickable views debouncing listeners that all call target.onClick. unbind
 * reverses this by nulling the fields and removing the listeners, and a second call throws.
 */
package com.fendanix.hiibook.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class ContactsBookFragment_ViewBinding<T extends ContactsBookFragment> implements Unbinder {
  /**
   * Set until unbind; null marks the bindings as cleared.
   */
  protected T target;

  /**
   * Kept only so unbind can remove their click listeners.
   */
  private View viewEditFrame;

  private View viewCreateMeet;

  private View viewSendMail;

  private View viewDeleteGroup;

  private View viewCancel;

  @UiThread
  public ContactsBookFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails at once when the id is missing from the layout or has the wrong
    // view type.
    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.listviewContactGroup = Utils.findRequiredViewAsType(source, R.id.listview_contact_group, "field 'listviewContactGroup'", ListView.class);
    target.view_contacts_toolbar = Utils.findRequiredViewAsType(source, R.id.view_contacts_toolbar, "field 'view_contacts_toolbar'", LinearLayout.class);
    target.headContainer = Utils.findRequiredView(source, R.id.head_container, "field 'headContainer'");
    // The edit frame is both a bound field and a click source.
    view = Utils.findRequiredView(source, R.id.edit_frame, "field 'editFrame' and method 'onClick'");
    target.editFrame = Utils.castView(view, R.id.edit_frame, "field 'editFrame'", RelativeLayout.class);
    viewEditFrame = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These four views get only a click listener and no field in the fragment.
    view = Utils.findRequiredView(source, R.id.view_create_meet, "method 'onClick'");
    viewCreateMeet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_send_mail, "method 'onClick'");
    viewSendMail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_delete_group, "method 'onClick'");
    viewDeleteGroup = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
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
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.listviewContactGroup = null;
    target.view_contacts_toolbar = null;
    target.headContainer = null;
    target.editFrame = null;

    viewEditFrame.setOnClickListener(null);
    viewEditFrame = null;
    viewCreateMeet.setOnClickListener(null);
    viewCreateMeet = null;
    viewSendMail.setOnClickListener(null);
    viewSendMail = null;
    viewDeleteGroup.setOnClickListener(null);
    viewDeleteGroup = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;

    this.target = null;
  }
}
