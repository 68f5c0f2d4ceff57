/*
 * Binds the four @BindView fields of MeetAddPersonActivity to views found by id in a source view,
 * and sets them back to null in unbind.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class MeetAddPersonActivity_ViewBinding<T extends MeetAddPersonActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MeetAddPersonActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the view is absent or of another type,
    // so the layout must contain all four ids.
    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.searchEdit = Utils.findRequiredViewAsType(source, R.id.searchEdit, "field 'searchEdit'", AutoCompleteTextView.class);
    target.selPersonsRecycleView = Utils.findRequiredViewAsType(source, R.id.selPersonsRecycleView, "field 'selPersonsRecycleView'", RecyclerView.class);
    target.listviewContactGroup = Utils.findRequiredViewAsType(source, R.id.listview_contact_group, "field 'listviewContactGroup'", FloatingGroupExpandableListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because target is nulled after the first; nulling the fields drops
    // the activity's references to the views.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.searchEdit = null;
    target.selPersonsRecycleView = null;
    target.listviewContactGroup = null;

    this.target = null;
  }
}
