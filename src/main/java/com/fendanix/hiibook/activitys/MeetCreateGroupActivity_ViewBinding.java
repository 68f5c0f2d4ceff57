/*
 * Binds MeetCreateGroupActivity's views from a source view and throws if any required view is
 * missing. It routes headIcon clicks through a debouncing listener to target.onClick. unbind nulls
 * every bound field and removes that listener.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.widgets.TitleHeaderBar;

import de.hdodenhof.circleimageview.CircleImageView;

public class MeetCreateGroupActivity_ViewBinding<T extends MeetCreateGroupActivity>
        implements Unbinder {
    protected T target;

    private View headIconView;

    @UiThread
    public MeetCreateGroupActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.headerBar = Utils.findRequiredViewAsType(source, R.id.header_bar, "field 'headerBar'", TitleHeaderBar.class);
        view = Utils.findRequiredView(source, R.id.headIcon, "field 'headIcon' and method 'onClick'");
        target.headIcon = Utils.castView(view, R.id.headIcon, "field 'headIcon'", CircleImageView.class);
        headIconView = view;
        // The debouncing listener drops rapid repeat clicks before calling onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onClick(clicked);
            }
        });
        target.editName = Utils.findRequiredViewAsType(source, R.id.edit_name, "field 'editName'", EditText.class);
        target.personsTile = Utils.findRequiredViewAsType(source, R.id.personsTile, "field 'personsTile'", TextView.class);
        target.personsGridView = Utils.findRequiredViewAsType(source, R.id.personsGridView, "field 'personsGridView'", GridView.class);
        target.line1 = Utils.findRequiredView(source, R.id.line1, "field 'line1'");
        target.line2 = Utils.findRequiredView(source, R.id.line2, "field 'line2'");
        target.nameContaner = Utils.findRequiredViewAsType(source, R.id.name_contaner, "field 'nameContaner'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A null target means unbind already ran, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.headerBar = null;
        target.headIcon = null;
        target.editName = null;
        target.personsTile = null;
        target.personsGridView = null;
        target.line1 = null;
        target.line2 = null;
        target.nameContaner = null;

        headIconView.setOnClickListener(null);
        headIconView = null;

        this.target = null;
    }
}
