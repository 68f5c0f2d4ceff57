/*
 * Wires ContactsGroupAddpersonActivity's views: the constructor assigns nineteen fields from
 * required lookups under source and sends clicks on four of them to the activity's onClick(View).
 * Those four clicked views are also kept in this class so unbind can remove their listeners after
 * nulling all nineteen fields. A missing id or a view of the wrong class makes the constructor
 * throw, so the layout the activity binds must contain every id used here.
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

public class ContactsGroupAddpersonActivity_ViewBinding<T extends ContactsGroupAddpersonActivity> implements Unbinder {
  protected T target;

  /**
   * Clicked views are held separately, since unbind nulls the activity's fields before it clears
   * these listeners.
   */
  private View createMeetView;

  private View sendMailView;

  private View deleteGroupView;

  private View cancelView;

  /**
   * Must be called on the UI thread; target is final because the listeners below capture it to
   * reach the activity.
   */
  @UiThread
  public ContactsGroupAddpersonActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.setReadIcon = Utils.findRequiredViewAsType(source, R.id.setReadIcon, "field 'setReadIcon'", ImageView.class);
    // Views that are both a field and a click target are found untyped, cast into the field, saved
    // and given a listener; the error description names both uses.
    view = Utils.findRequiredView(source, R.id.view_create_meet, "field 'viewCreateMeet' and method 'onClick'");
    target.viewCreateMeet = Utils.castView(view, R.id.view_create_meet, "field 'viewCreateMeet'", RelativeLayout.class);
    createMeetView = view;
    // Each listener forwards to the activity's onClick, which switches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.topIcon = Utils.findRequiredViewAsType(source, R.id.topIcon, "field 'topIcon'", ImageView.class);
    target.topText = Utils.findRequiredViewAsType(source, R.id.topText, "field 'topText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_send_mail, "field 'viewSendMail' and method 'onClick'");
    target.viewSendMail = Utils.castView(view, R.id.view_send_mail, "field 'viewSendMail'", RelativeLayout.class);
    sendMailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.imvDelMenu = Utils.findRequiredViewAsType(source, R.id.imv_del_menu, "field 'imvDelMenu'", ImageView.class);
    target.tvDelTitle = Utils.findRequiredViewAsType(source, R.id.tv_del_title, "field 'tvDelTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_delete_group, "field 'viewDeleteGroup' and method 'onClick'");
    target.viewDeleteGroup = Utils.castView(view, R.id.view_delete_group, "field 'viewDeleteGroup'", RelativeLayout.class);
    deleteGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.cancleIcon = Utils.findRequiredViewAsType(source, R.id.cancleIcon, "field 'cancleIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.view_cancel, "field 'viewCancel' and method 'onClick'");
    target.viewCancel = Utils.castView(view, R.id.view_cancel, "field 'viewCancel'", RelativeLayout.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // viewContactsToolbar and headerBar are the pair the activity's cancel branch swaps visibility
    // on.
    target.viewContactsToolbar = Utils.findRequiredViewAsType(source, R.id.view_contacts_toolbar, "field 'viewContactsToolbar'", LinearLayout.class);
    // searchHideLine and nodataView are kept as plain View, so no type check is done for them.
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
    // A second unbind throws because target was nulled by the first.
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

    // Dropping the listeners releases their anonymous classes, which reference the activity
    // through target.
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
