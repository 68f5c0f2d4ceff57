/*
 * Wires a contact row's child views into the fields of a PhoneLinkUserAdapter.ViewHolder and
 * detaches them again. The constructor looks up each view by id and assigns it to the holder, and
 * unbind nulls those fields and the stored holder, so unbind can succeed only once per binding.
 */
package com.fendanix.hiibook.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PhoneLinkUserAdapter$ViewHolder_ViewBinding<T extends PhoneLinkUserAdapter.ViewHolder>
        implements Unbinder {
    protected T target;

    @UiThread
    public PhoneLinkUserAdapter$ViewHolder_ViewBinding(T target, View view) {
        this.target = target;
        // Each lookup throws if the id is absent or the view has another type, and the quoted
        // field name goes into that error message.
        target.headicon = Utils.findRequiredViewAsType(view, R.id.headicon, "field 'headicon'", CircleImageView.class);
        target.tvName = Utils.findRequiredViewAsType(view, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvEmail = Utils.findRequiredViewAsType(view, R.id.tv_email, "field 'tvEmail'", TextView.class);
        target.clickSelView = Utils.findRequiredViewAsType(view, R.id.clickSelView, "field 'clickSelView'", TextView.class);
        target.imvSelectContact = Utils.findRequiredViewAsType(view, R.id.imv_select_contact, "field 'imvSelectContact'", ImageView.class);
        target.item = Utils.findRequiredViewAsType(view, R.id.item, "field 'item'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so a second call throws instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.headicon = null;
        target.tvName = null;
        target.tvEmail = null;
        target.clickSelView = null;
        target.imvSelectContact = null;
        target.item = null;

        this.target = null;
    }
}
