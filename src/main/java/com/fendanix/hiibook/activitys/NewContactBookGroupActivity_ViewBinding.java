/*
 * Connects the activity's annotated fields and click handler to the views of a given source view.
 * The constructor looks up five required views by id into the target's fields. It also gives the
 * send-mail, cancel and quick-meeting views debounced listeners that forward to target.onClick.
 * unbind clears those fields and listeners, and a second call throws.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.custom.swipemenulistview.SwipeMenuListView;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class NewContactBookGroupActivity_ViewBinding<T extends NewContactBookGroupActivity> implements Unbinder {
  protected T target;

  private View viewSendMail;

  private View viewCancel;

  private View itemViewLayout1;

  @UiThread
  public NewContactBookGroupActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception that names the field if the view is absent or of the
    // wrong type.
    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.headContainer = Utils.findRequiredViewAsType(source, R.id.head_container, "field 'headContainer'", FrameLayout.class);
    target.mListview = Utils.findRequiredViewAsType(source, R.id.listview_contact_group, "field 'mListview'", SwipeMenuListView.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", RelativeLayout.class);
    target.replacePage = Utils.findRequiredViewAsType(source, R.id.replace_page, "field 'replacePage'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.view_send_mail, "method 'onClick'");
    viewSendMail = view;
    // The debouncing listener filters rapid repeated taps before forwarding them to the activity's
    // single onClick switch.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_cancel, "method 'onClick'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_view_layout1, "method 'onClick'");
    itemViewLayout1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so the second call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerBar = null;
    target.headContainer = null;
    target.mListview = null;
    target.progressLayout = null;
    target.replacePage = null;

    // Listeners are detached so the views no longer refer back to the activity.
    viewSendMail.setOnClickListener(null);
    viewSendMail = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    itemViewLayout1.setOnClickListener(null);
    itemViewLayout1 = null;
  }
}
