/*
 * Connects each @BindView field of AddressNewBook to its view: the constructor looks up every id
 * in the source view and stores the typed view in the target's field, and unbind sets all of those
 * fields to null again so the activity stops holding the views.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AddressNewBook_ViewBinding<T extends AddressNewBook> implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses null to detect a second call.
   */
  protected T target;

  @UiThread
  public AddressNewBook_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws an exception quoting the field description when the id is missing or the
    // view has another type, so a layout mismatch fails at bind time instead of later on a null
    // field.
    target.addListview = Utils.findRequiredViewAsType(source, R.id.add_listview, "field 'addListview'", StickyListHeadersListView.class);
    target.mHeaderBar = Utils.findRequiredViewAsType(source, R.id.header_add, "field 'mHeaderBar'", TitleHeaderBar.class);
    target.mViewSendMail = Utils.findRequiredViewAsType(source, R.id.view_send_mail, "field 'mViewSendMail'", RelativeLayout.class);
    target.mItemViewLayout1 = Utils.findRequiredViewAsType(source, R.id.item_view_layout1, "field 'mItemViewLayout1'", RelativeLayout.class);
    target.mViewCancel = Utils.findRequiredViewAsType(source, R.id.view_cancel, "field 'mViewCancel'", RelativeLayout.class);
    target.mViewContactbookGroupToolbar = Utils.findRequiredViewAsType(source, R.id.view_contactbook_group_toolbar, "field 'mViewContactbookGroupToolbar'", LinearLayout.class);
    target.mHeadContainer = Utils.findRequiredViewAsType(source, R.id.head_container, "field 'mHeadContainer'", FrameLayout.class);
    target.mProgressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'mProgressLayout'", RelativeLayout.class);
    target.mReplacePage = Utils.findRequiredViewAsType(source, R.id.replace_page, "field 'mReplacePage'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.addListview = null;
    target.mHeaderBar = null;
    target.mViewSendMail = null;
    target.mItemViewLayout1 = null;
    target.mViewCancel = null;
    target.mViewContactbookGroupToolbar = null;
    target.mHeadContainer = null;
    target.mProgressLayout = null;
    target.mReplacePage = null;

    this.target = null;
  }
}
