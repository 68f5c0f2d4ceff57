/*
 * Connects the activity's fields to views in the inflated layout and sends clicks on the add-count
 * text to the activity's onClick. The constructor does every lookup at once, and a missing view or
 * a wrong type makes ButterKnife throw there. unbind undoes all of it, and a second call throws
 * because target is already null.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class ContactsGroupCreateActivity_ViewBinding<T extends ContactsGroupCreateActivity> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can remove the click listener from this view.
   */
  private View tvAddCountView;

  @UiThread
  public ContactsGroupCreateActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.etGroupName = Utils.findRequiredViewAsType(source, R.id.et_group_name, "field 'etGroupName'", EditText.class);
    // A single lookup serves both the tvAddCount field and the click binding, which is why the
    // error description names both.
    view = Utils.findRequiredView(source, R.id.tv_add_count, "field 'tvAddCount' and method 'onClick'");
    target.tvAddCount = Utils.castView(view, R.id.tv_add_count, "field 'tvAddCount'", TextView.class);
    tvAddCountView = view;
    // The debouncing listener drops clicks that arrive in rapid succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.listviewContact = Utils.findRequiredViewAsType(source, R.id.listview_contact, "field 'listviewContact'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.etGroupName = null;
    target.tvAddCount = null;
    target.listviewContact = null;

    tvAddCountView.setOnClickListener(null);
    tvAddCountView = null;

    this.target = null;
  }
}
