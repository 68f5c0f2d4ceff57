/*
 * Binds the views of the ContactBookGroupActivity2 layout into the target activity's fields and
 * sends clicks on seven of them to the activity's single onClick. The constructor looks up each id
 * under the source view, casts it and stores it on the target. For each clickable view it also
 * keeps the view in a private field and attaches a listener. unbind must come once after
 * construction: it nulls every target field, detaches the seven listeners through those private
 * fields and then drops the target, so a second call fails.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class ContactBookGroupActivity2_ViewBinding<T extends ContactBookGroupActivity2> implements Unbinder {
  /**
   * Set in the constructor and cleared at the end of unbind; a null here marks the binding as
   * already released.
   */
  protected T target;

  /**
   * Each private View field holds a view that got a click listener and is kept only so unbind can
   * detach that listener; these fields are not on the target.
   */
  private View headerBarView;

  private View sendMailView;

  private View itemViewLayout1View;

  private View cancelView;

  private View headContainerView;

  private View editFrameView;

  private View addGroupView;

  @UiThread
  public ContactBookGroupActivity2_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for every view that needs both a target field and a listener, so findRequiredView
    // runs only once per id.
    View view;
    // findRequiredView throws IllegalStateException, with this description string in the message,
    // if the layout lacks the id. A missing view therefore fails at bind time rather than as a
    // later NullPointerException.
    view = Utils.findRequiredView(source, R.id.header_bar, "field 'mHeaderBar' and method 'onClick'");
    // castView checks the found view against TitleHeaderBar and throws if the layout declares
    // another type under this id.
    target.mHeaderBar = Utils.castView(view, R.id.header_bar, "field 'mHeaderBar'", TitleHeaderBar.class);
    headerBarView = view;
    // Every listener forwards to the same target.onClick, so the activity has to tell the seven
    // sources apart by the passed view's id. The debouncing base class ignores extra clicks that
    // come in before the next pass of the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_send_mail, "field 'mViewSendMail' and method 'onClick'");
    target.mViewSendMail = Utils.castView(view, R.id.view_send_mail, "field 'mViewSendMail'", RelativeLayout.class);
    sendMailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views with no click handling are looked up and cast in one call and need no private field,
    // since unbind only has to null them on the target.
    target.mItemViewTv1 = Utils.findRequiredViewAsType(source, R.id.item_view_tv1, "field 'mItemViewTv1'", TextView.class);
    view = Utils.findRequiredView(source, R.id.item_view_layout1, "field 'mItemViewLayout1' and method 'onClick'");
    target.mItemViewLayout1 = Utils.castView(view, R.id.item_view_layout1, "field 'mItemViewLayout1'", RelativeLayout.class);
    itemViewLayout1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.view_cancel, "field 'mViewCancel' and method 'onClick'");
    target.mViewCancel = Utils.castView(view, R.id.view_cancel, "field 'mViewCancel'", RelativeLayout.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mViewContactbookGroupToolbar = Utils.findRequiredViewAsType(source, R.id.view_contactbook_group_toolbar, "field 'mViewContactbookGroupToolbar'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.head_container, "field 'mHeadContainer' and method 'onClick'");
    target.mHeadContainer = Utils.castView(view, R.id.head_container, "field 'mHeadContainer'", FrameLayout.class);
    headContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound as a plain View, so no type cast is checked.
    target.mSearchHideLine = Utils.findRequiredView(source, R.id.searchHideLine, "field 'mSearchHideLine'");
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.edit_Text, "field 'mEditText'", TextView.class);
    target.mSearchIcon = Utils.findRequiredViewAsType(source, R.id.search_icon, "field 'mSearchIcon'", TextView.class);
    target.mSearchText = Utils.findRequiredViewAsType(source, R.id.search_text, "field 'mSearchText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.edit_frame, "field 'mEditFrame' and method 'onClick'");
    target.mEditFrame = Utils.castView(view, R.id.edit_frame, "field 'mEditFrame'", RelativeLayout.class);
    editFrameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.mListview = Utils.findRequiredViewAsType(source, R.id.listview_contact_group, "field 'mListview'", FloatingGroupExpandableListView.class);
    target.mProgressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'mProgressLayout'", RelativeLayout.class);
    target.mReplacePage = Utils.findRequiredViewAsType(source, R.id.replace_page, "field 'mReplacePage'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.contact_group_addgroup, "field 'mAddGroup' and method 'onClick'");
    target.mAddGroup = Utils.castView(view, R.id.contact_group_addgroup, "field 'mAddGroup'", RelativeLayout.class);
    addGroupView = view;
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
    // Guards against a second unbind, because the first call ends by setting this.target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields drops the activity's references to the bound views.
    target.mHeaderBar = null;
    target.mViewSendMail = null;
    target.mItemViewTv1 = null;
    target.mItemViewLayout1 = null;
    target.mViewCancel = null;
    target.mViewContactbookGroupToolbar = null;
    target.mHeadContainer = null;
    target.mSearchHideLine = null;
    target.mEditText = null;
    target.mSearchIcon = null;
    target.mSearchText = null;
    target.mEditFrame = null;
    target.mListview = null;
    target.mProgressLayout = null;
    target.mReplacePage = null;
    target.mAddGroup = null;

    // Removing each listener drops its reference to the target, which every anonymous listener
    // holds through the captured constructor parameter.
    headerBarView.setOnClickListener(null);
    headerBarView = null;
    sendMailView.setOnClickListener(null);
    sendMailView = null;
    itemViewLayout1View.setOnClickListener(null);
    itemViewLayout1View = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    headContainerView.setOnClickListener(null);
    headContainerView = null;
    editFrameView.setOnClickListener(null);
    editFrameView = null;
    addGroupView.setOnClickListener(null);
    addGroupView = null;

    // Done last, so the guard above trips on any later call.
    this.target = null;
  }
}
