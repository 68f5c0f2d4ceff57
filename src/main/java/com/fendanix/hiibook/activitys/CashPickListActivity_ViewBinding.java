/*
 * Connects a CashPickListActivity to the views of its inflated layout. The constructor finds each
 * required view by id, casts it to the field's type and stores it on target, and unbind() later
 * nulls those same fields and drops target. The lookup throws an exception naming the field when
 * an id is missing or the view has the wrong type, so every listed id must exist in the activity's
 * layout. A second unbind() call throws because target is already null.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fendanix.hiibook.widgets.loadmore.LoadMoreListViewContainer;

public class CashPickListActivity_ViewBinding<T extends CashPickListActivity> implements Unbinder {
    @UiThread
    public CashPickListActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
        target.loadMoreListViewContainer = Utils.findRequiredViewAsType(source, R.id.load_more_list_view_container, "field 'loadMoreListViewContainer'", LoadMoreListViewContainer.class);
        target.dateText = Utils.findRequiredViewAsType(source, R.id.date_text, "field 'dateText'", TextView.class);
        target.moneyText = Utils.findRequiredViewAsType(source, R.id.money_text, "field 'moneyText'", TextView.class);
        target.stateText = Utils.findRequiredViewAsType(source, R.id.state_text, "field 'stateText'", TextView.class);
        // rl_item and no_data_layout are kept as plain View because the activity only sets their
        // background or visibility.
        target.rl_item = Utils.findRequiredView(source, R.id.rl_item, "field 'rl_item'");
        target.viewNodata = Utils.findRequiredView(source, R.id.no_data_layout, "field 'viewNodata'");
        target.imgNodata = Utils.findRequiredViewAsType(source, R.id.imageView1, "field 'imgNodata'", ImageView.class);
        target.tvNodata = Utils.findRequiredViewAsType(source, R.id.text, "field 'tvNodata'", TextView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.headerBar = null;
        target.listView = null;
        target.loadMoreListViewContainer = null;
        target.dateText = null;
        target.moneyText = null;
        target.stateText = null;
        target.rl_item = null;
        target.viewNodata = null;
        target.imgNodata = null;
        target.tvNodata = null;

        // Clearing target last is what makes a repeated unbind() fail the check above.
        this.target = null;
    }

    protected T target;
}
