/*
 * Connects a ContactsListActivity to the views of its inflated layout, and later disconnects it.
 * The constructor looks up every required view by id and stores it in the activity's fields. Six
 * clickable containers are also given a listener that forwards clicks to the activity's single
 * onClick. The binding keeps its own references to those six views so that unbind can detach their
 * listeners after the activity's fields have been cleared. unbind may run only once per binding,
 * and a second call throws.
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

public class ContactsListActivity_ViewBinding<T extends ContactsListActivity> implements Unbinder {
  protected T target;

  /**
   * The private View fields hold the clickable containers only so that unbind can remove their
   * listeners; the activity's own fields are set to null before that step.
   */
  private View viewCreateMeetView;

  private View viewDeleteContactView;

  private View viewSendMailView;

  private View viewDeleteGroupView;

  private View viewCancelView;

  private View editFrameView;

  @UiThread
  public ContactsListActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // One local is reused for each clickable view: it is fetched untyped, cast into the typed
    // target field, and its raw form is kept for the listener.
    View view;
    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.setReadIcon = Utils.findRequiredViewAsType(source, R.id.setReadIcon, "field 'setReadIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.view_create_meet, "field 'viewCreateMeet' and method 'onClick'");
    target.viewCreateMeet = Utils.castView(view, R.id.view_create_meet, "field 'viewCreateMeet'", RelativeLayout.class);
    viewCreateMeetView = view;
    // All six listeners call the same target.onClick, which must tell the views apart by the
    // clicked view, for example by its id; the debouncing base class drops a second click that
    // arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.topIcon = Utils.findRequiredViewAsType(source, R.id.topIcon, "field 'topIcon'", ImageView.class);
    target.topText = Utils.findRequiredViewAsType(source, R.id.topText, "field 'topText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_delete_contact, "field 'viewDeleteContact' and method 'onClick'");
    target.viewDeleteContact = Utils.castView(view, R.id.view_delete_contact, "field 'viewDeleteContact'", RelativeLayout.class);
    viewDeleteContactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.imvDelMenu = Utils.findRequiredViewAsType(source, R.id.imv_del_menu, "field 'imvDelMenu'", ImageView.class);
    target.tvDelTitle = Utils.findRequiredViewAsType(source, R.id.tv_del_title, "field 'tvDelTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.view_send_mail, "field 'viewSendMail' and method 'onClick'");
    target.viewSendMail = Utils.castView(view, R.id.view_send_mail, "field 'viewSendMail'", RelativeLayout.class);
    viewSendMailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_delete_group, "field 'viewDeleteGroup' and method 'onClick'");
    target.viewDeleteGroup = Utils.castView(view, R.id.view_delete_group, "field 'viewDeleteGroup'", RelativeLayout.class);
    viewDeleteGroupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.cancleIcon = Utils.findRequiredViewAsType(source, R.id.cancleIcon, "field 'cancleIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.view_cancel, "field 'viewCancel' and method 'onClick'");
    target.viewCancel = Utils.castView(view, R.id.view_cancel, "field 'viewCancel'", RelativeLayout.class);
    viewCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.viewContactsToolbar = Utils.findRequiredViewAsType(source, R.id.view_contacts_toolbar, "field 'viewContactsToolbar'", LinearLayout.class);
    // searchHideLine is kept as a plain View, with no cast, so any view type under that id is
    // accepted.
    target.searchHideLine = Utils.findRequiredView(source, R.id.searchHideLine, "field 'searchHideLine'");
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_Text, "field 'editText'", TextView.class);
    target.searchIcon = Utils.findRequiredViewAsType(source, R.id.search_icon, "field 'searchIcon'", TextView.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'searchText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.edit_frame, "field 'editFrame' and method 'onClick'");
    target.editFrame = Utils.castView(view, R.id.edit_frame, "field 'editFrame'", RelativeLayout.class);
    editFrameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
    target.listviewContacts = Utils.findRequiredViewAsType(source, R.id.listview_contacts, "field 'listviewContacts'", ListView.class);
    // headContainer is bound from R.id.title, so renaming either the id or the field does not
    // change the other.
    target.headContainer = Utils.findRequiredView(source, R.id.title, "field 'headContainer'");
    target.nodataView = Utils.findRequiredView(source, R.id.no_data_layout, "field 'nodataView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields stops the activity from holding views of a layout that is being torn
    // down.
    target.headerBar = null;
    target.setReadIcon = null;
    target.viewCreateMeet = null;
    target.topIcon = null;
    target.topText = null;
    target.viewDeleteContact = null;
    target.imvDelMenu = null;
    target.tvDelTitle = null;
    target.viewSendMail = null;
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
    target.headContainer = null;
    target.nodataView = null;

    // The anonymous listeners capture the final target, so removing them breaks the path from
    // these views back to the activity.
    viewCreateMeetView.setOnClickListener(null);
    viewCreateMeetView = null;
    viewDeleteContactView.setOnClickListener(null);
    viewDeleteContactView = null;
    viewSendMailView.setOnClickListener(null);
    viewSendMailView = null;
    viewDeleteGroupView.setOnClickListener(null);
    viewDeleteGroupView = null;
    viewCancelView.setOnClickListener(null);
    viewCancelView = null;
    editFrameView.setOnClickListener(null);
    editFrameView = null;

    // Setting the target to null last is what makes the guard above reject a repeat call.
    this.target = null;
  }
}
