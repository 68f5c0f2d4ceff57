/*
 * Assigns the group header row's views to a PinnedHeaderExpandableAdapter.ViewGroupHolder and
 * clears them again on unbind. The constructor fills every field from the given view, and unbind
 * nulls them and the held target, so unbind works once per binding.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

public class PinnedHeaderExpandableAdapter$ViewGroupHolder_ViewBinding<T extends PinnedHeaderExpandableAdapter.ViewGroupHolder>
        implements Unbinder {
    protected T target;

    @UiThread
    public PinnedHeaderExpandableAdapter$ViewGroupHolder_ViewBinding(T target, View view) {
        this.target = target;
        target.tvGroupName = Utils.findRequiredViewAsType(view, R.id.tv_group_name, "field 'tvGroupName'", TextView.class);
        target.tvContactsCount = Utils.findRequiredViewAsType(view, R.id.tv_contacts_count,
                "field 'tvContactsCount'", TextView.class);
        target.checkboxEdit = Utils.findRequiredViewAsType(view, R.id.checkbox_edit, "field 'checkboxEdit'",
                CheckBox.class);
        target.arrowImg = Utils.findRequiredViewAsType(view, R.id.arrow_icon, "field 'arrowImg'", ImageView.class);
        // checkSelBg is bound as a plain View with no type check. The other lookups throw if the
        // id is missing or holds another widget type.
        target.checkSelBg = Utils.findRequiredView(view, R.id.checkSelBg, "field 'checkSelBg'");
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Guards against a second unbind after the target was cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.tvGroupName = null;
        target.tvContactsCount = null;
        target.checkboxEdit = null;
        target.arrowImg = null;
        target.checkSelBg = null;

        this.target = null;
    }
}
