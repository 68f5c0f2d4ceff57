/*
 * Binds and clears the six view fields of CashEggListActivity. The constructor finds each id under
 * the source view, checks its type and assigns it to the target, and unbind sets them all back to
 * null. ButterKnife.bind creates this object. unbind clears its own target reference at the end,
 * so a second call throws IllegalStateException.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.loadmore.LoadMoreListViewContainer;

import de.halfbit.pinnedsection.PinnedSectionListView;

public class CashEggListActivity_ViewBinding<T extends CashEggListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public CashEggListActivity_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type; the
    // quoted field name appears in that error.
    target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
    target.pinnedSectionListView = Utils.findRequiredViewAsType(source, R.id.header_listview, "field 'pinnedSectionListView'", PinnedSectionListView.class);
    target.loadMoreListViewContainer = Utils.findRequiredViewAsType(source, R.id.load_more_list_view_container, "field 'loadMoreListViewContainer'", LoadMoreListViewContainer.class);
    // viewNodata is a plain View, so only its presence is checked.
    target.viewNodata = Utils.findRequiredView(source, R.id.no_data_layout, "field 'viewNodata'");
    target.imgNodata = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'imgNodata'", ImageView.class);
    target.tvNodata = Utils.findRequiredViewAsType(source, R.id.text, "field 'tvNodata'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.pinnedSectionListView = null;
    target.loadMoreListViewContainer = null;
    target.viewNodata = null;
    target.imgNodata = null;
    target.tvNodata = null;

    this.target = null;
  }
}
