/*
 * Binds the ContactBookGroupActivity layout into the activity's fields and forwards clicks on four
 * views to its onClick, in the same Butter Knife binding form. Only the edit frame is both a
 * target field and a click source. The send-mail, cancel and first-item views are looked up solely
 * to attach a listener and are never stored on the target. unbind nulls the ten target fields,
 * removes the four listeners held in the private View fields and clears target, after which a
 * second call throws.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class ContactBookGroupActivity_ViewBinding<T extends ContactBookGroupActivity> implements Unbinder {
  protected T target;

  /**
   * The private fields keep only the clickable views, because unbind needs them to detach
   * listeners and three of them have no matching target field.
   */
  private View editFrameView;

  private View sendMailView;

  private View cancelView;

  private View itemViewLayout1View;

  @UiThread
  public ContactBookGroupActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.headContainer = Utils.findRequiredViewAsType(source, R.id.head_container, "field 'headContainer'", FrameLayout.class);
    target.searchHideLine = Utils.findRequiredView(source, R.id.searchHideLine, "field 'searchHideLine'");
    // The field mEditFrame is filled from the edit_Text id as a TextView, while editFrame below
    // comes from the edit_frame id; they are two different views.
    target.mEditFrame = Utils.findRequiredViewAsType(source, R.id.edit_Text, "field 'mEditFrame'", TextView.class);
    target.searchIcon = Utils.findRequiredViewAsType(source, R.id.search_icon, "field 'searchIcon'", TextView.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'searchText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.edit_frame, "field 'editFrame' and method 'onClick'");
    target.editFrame = Utils.castView(view, R.id.edit_frame, "field 'editFrame'", RelativeLayout.class);
    editFrameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mListview = Utils.findRequiredViewAsType(source, R.id.listview_contact_group, "field 'mListview'", FloatingGroupExpandableListView.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", RelativeLayout.class);
    target.replacePage = Utils.findRequiredViewAsType(source, R.id.replace_page, "field 'replacePage'", FrameLayout.class);
    // The description names only the method, since this view is not stored on the target; the id
    // is still required, and a missing one throws.
    view = Utils.findRequiredView(source, R.id.view_send_mail, "method 'onClick'");
    sendMailView = view;
    // Like every listener here, it calls the shared target.onClick, so the activity tells the
    // sources apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_cancel, "method 'onClick'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.item_view_layout1, "method 'onClick'");
    itemViewLayout1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is null only after an earlier unbind, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.headContainer = null;
    target.searchHideLine = null;
    target.mEditFrame = null;
    target.searchIcon = null;
    target.searchText = null;
    target.editFrame = null;
    target.mListview = null;
    target.progressLayout = null;
    target.replacePage = null;

    // Listeners are removed through the private fields because the send-mail, cancel and item
    // views have no target field to reach them by.
    editFrameView.setOnClickListener(null);
    editFrameView = null;
    sendMailView.setOnClickListener(null);
    sendMailView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    itemViewLayout1View.setOnClickListener(null);
    itemViewLayout1View = null;

    this.target = null;
  }
}
