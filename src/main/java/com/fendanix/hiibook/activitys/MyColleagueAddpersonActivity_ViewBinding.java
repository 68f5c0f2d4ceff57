/*
 * Wires MyColleagueAddpersonActivity's @BindView fields to the views under source and sends clicks
 * from four layouts to target.onClick. Each view is looked up by id through ButterKnife's Utils,
 * which throws if the view is missing or of the wrong type. The four clickable views are also kept
 * in private fields so unbind can detach their listeners. unbind nulls every field and listener. A
 * second call throws, because target is already null.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class MyColleagueAddpersonActivity_ViewBinding<T extends MyColleagueAddpersonActivity> implements Unbinder {
  protected T target;

  /**
   * These four fields exist only so unbind can remove the click listeners that refer back to
   * target.
   */
  private View cancelView;

  private View deleteGroupView;

  private View sendMailView;

  private View createMeetView;

  /**
   * Must run on the UI thread, after the layout holding all these ids has been set on source.
   */
  @UiThread
  public MyColleagueAddpersonActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.setReadIcon = Utils.findRequiredViewAsType(source, R.id.setReadIcon, "field 'setReadIcon'", ImageView.class);
    // This view serves both as a field and as a click source. It is found untyped first and then
    // cast, so the listener is attached to the same view that the field holds.
    view = Utils.findRequiredView(source, R.id.view_create_meet, "field 'viewCreateMeet' and method 'onClick'");
    target.viewCreateMeet = Utils.castView(view, R.id.view_create_meet, "field 'viewCreateMeet'", RelativeLayout.class);
    createMeetView = view;
    // ButterKnife's debouncing listener drops clicks that arrive in quick succession, so a fast
    // double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.topIcon = Utils.findRequiredViewAsType(source, R.id.topIcon, "field 'topIcon'", ImageView.class);
    target.topText = Utils.findRequiredViewAsType(source, R.id.topText, "field 'topText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_send_mail, "field 'viewSendMail' and method 'onClick'");
    target.viewSendMail = Utils.castView(view, R.id.view_send_mail, "field 'viewSendMail'", RelativeLayout.class);
    sendMailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.imvDelMenu = Utils.findRequiredViewAsType(source, R.id.imv_del_menu, "field 'imvDelMenu'", ImageView.class);
    target.tvDelTitle = Utils.findRequiredViewAsType(source, R.id.tv_del_title, "field 'tvDelTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_delete_group, "field 'viewDeleteGroup' and method 'onClick'");
    target.viewDeleteGroup = Utils.castView(view, R.id.view_delete_group, "field 'viewDeleteGroup'", RelativeLayout.class);
    deleteGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.cancleIcon = Utils.findRequiredViewAsType(source, R.id.cancleIcon, "field 'cancleIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.view_cancel, "field 'viewCancel' and method 'onClick'");
    target.viewCancel = Utils.castView(view, R.id.view_cancel, "field 'viewCancel'", RelativeLayout.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.viewContactsToolbar = Utils.findRequiredViewAsType(source, R.id.view_contacts_toolbar, "field 'viewContactsToolbar'", LinearLayout.class);
    // searchHideLine and nodataView are plain Views, so no cast or type check is needed.
    target.searchHideLine = Utils.findRequiredView(source, R.id.searchHideLine, "field 'searchHideLine'");
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_Text, "field 'editText'", TextView.class);
    target.searchIcon = Utils.findRequiredViewAsType(source, R.id.search_icon, "field 'searchIcon'", TextView.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'searchText'", TextView.class);
    target.editFrame = Utils.findRequiredViewAsType(source, R.id.edit_frame, "field 'editFrame'", RelativeLayout.class);
    target.listviewContacts = Utils.findRequiredViewAsType(source, R.id.listview_contacts, "field 'listviewContacts'", ListView.class);
    target.nodataView = Utils.findRequiredView(source, R.id.no_data_layout, "field 'nodataView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against clearing twice. The first unbind sets target to null at its end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.setReadIcon = null;
    target.viewCreateMeet = null;
    target.topIcon = null;
    target.topText = null;
    target.viewSendMail = null;
    target.imvDelMenu = null;
    target.tvDelTitle = null;
    target.viewDeleteGroup = null;
    target.cancleIcon = null;
    target.viewCancel = null;
    target.viewContactsToolbar = null;
    target.searchHideLine = null;
    target.editText = null;
    target.searchIcon = null;
    target.searchText = null;
    target.editFrame = null;
    target.listviewContacts = null;
    target.nodataView = null;

    // Detaches each listener before dropping the reference, so the views no longer call into the
    // unbound activity.
    createMeetView.setOnClickListener(null);
    createMeetView = null;
    sendMailView.setOnClickListener(null);
    sendMailView = null;
    deleteGroupView.setOnClickListener(null);
    deleteGroupView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;

    this.target = null;
  }
}
