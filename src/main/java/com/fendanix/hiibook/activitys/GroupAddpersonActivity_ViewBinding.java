/*
 * Binds GroupAddpersonActivity's ButterKnife fields to views found under a source view and wires
 * its onClick method. The constructor looks up each id, checks the view's type and assigns the
 * matching field on the target. For the four clickable layouts it also installs a debouncing
 * listener that forwards taps to target.onClick. Those four views are kept here as well, so unbind
 * can detach their listeners after it has cleared every field on the target; a second unbind
 * throws.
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

public class GroupAddpersonActivity_ViewBinding<T extends GroupAddpersonActivity> implements Unbinder {
    /**
     * Non-null from construction until unbind; null afterwards marks the bindings as cleared.
     */
    protected T target;

    /**
     * Own references to the clickable views, needed because unbind nulls the target's fields
     * before it removes the listeners.
     */
    private View viewCreateMeet;
    private View viewSendMail;
    private View viewDeleteGroup;
    private View viewCancel;

    @UiThread
    public GroupAddpersonActivity_ViewBinding(final T target, View source) {
        this.target = target;

        // Throws if the id is missing or the view is not of the given type; the quoted description
        // names the field in that error.
        target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
        View view;
        // Found first as a plain View so the same object can be cast for the field and kept for
        // unbind. The description mentions both the field and the onClick method.
        view = Utils.findRequiredView(source, R.id.view_create_meet, "field 'viewCreateMeet' and method 'onClick'");
        target.viewCreateMeet = Utils.castView(view, R.id.view_create_meet, "field 'viewCreateMeet'", RelativeLayout.class);
        this.viewCreateMeet = view;
        // Debouncing collapses rapid repeat taps into one call. The clicked view is passed on, so
        // target.onClick can tell the four layouts apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });

        target.topIcon = Utils.findRequiredViewAsType(source, R.id.topIcon, "field 'topIcon'", ImageView.class);
        target.topText = Utils.findRequiredViewAsType(source, R.id.topText, "field 'topText'", TextView.class);

        view = Utils.findRequiredView(source, R.id.view_send_mail, "field 'viewSendMail' and method 'onClick'");
        target.viewSendMail = Utils.castView(view, R.id.view_send_mail, "field 'viewSendMail'", RelativeLayout.class);
        this.viewSendMail = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });

        target.imvDelMenu = Utils.findRequiredViewAsType(source, R.id.imv_del_menu, "field 'imvDelMenu'", ImageView.class);
        target.tvDelTitle = Utils.findRequiredViewAsType(source, R.id.tv_del_title, "field 'tvDelTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.view_delete_group, "field 'viewDeleteGroup' and method 'onClick'");
        target.viewDeleteGroup = Utils.castView(view, R.id.view_delete_group, "field 'viewDeleteGroup'", RelativeLayout.class);
        this.viewDeleteGroup = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });

        target.cancleIcon = Utils.findRequiredViewAsType(source, R.id.cancleIcon, "field 'cancleIcon'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.view_cancel, "field 'viewCancel' and method 'onClick'");
        target.viewCancel = Utils.castView(view, R.id.view_cancel, "field 'viewCancel'", RelativeLayout.class);
        this.viewCancel = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });

        target.viewContactsToolbar = Utils.findRequiredViewAsType(source, R.id.view_contacts_toolbar, "field 'viewContactsToolbar'", LinearLayout.class);
        target.listviewContacts = Utils.findRequiredViewAsType(source, R.id.listview_contacts, "field 'listviewContacts'", ListView.class);
        // Bound as a plain View, so no type check is made.
        target.nodataView = Utils.findRequiredView(source, R.id.no_data_layout, "field 'nodataView'");
    }

    @CallSuper
    @Override
    public void unbind() {
        // A second call finds target already null and throws.
        T target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target.headerBar = null;
        target.viewCreateMeet = null;
        target.topIcon = null;
        target.topText = null;
        target.viewSendMail = null;
        target.imvDelMenu = null;
        target.tvDelTitle = null;
        target.viewDeleteGroup = null;
        target.cancleIcon = null;
        target.viewCancel = null;
        target.viewContactsToolbar = null;
        target.listviewContacts = null;
        target.nodataView = null;

        // Listeners are removed through the kept references, because the target's fields are
        // already null at this point.
        viewCreateMeet.setOnClickListener(null);
        viewCreateMeet = null;

        viewSendMail.setOnClickListener(null);
        viewSendMail = null;

        viewDeleteGroup.setOnClickListener(null);
        viewDeleteGroup = null;

        viewCancel.setOnClickListener(null);
        viewCancel = null;

        this.target = null;
    }
}
