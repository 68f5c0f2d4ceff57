/*
 * Binds the header bar, list and empty-state views of a CashIncmListActivity from its inflated
 * layout, looking each one up by id and storing it in the target's fields. unbind() sets those
 * fields back to null and clears target, so calling it a second time throws IllegalStateException.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.custom.listviews.view.XListView;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

public class CashIncmListActivity_ViewBinding<T extends CashIncmListActivity> implements Unbinder {
    @UiThread
    public CashIncmListActivity_ViewBinding(T target, View source) {
        this.target = target;

        target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", XListView.class);
        // Only the no-data container is stored as a plain View, since the activity changes just
        // its visibility.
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
        target.viewNodata = null;
        target.imgNodata = null;
        target.tvNodata = null;

        this.target = null;
    }

    protected T target;
}
