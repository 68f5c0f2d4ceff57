/*
 * Binds BarcodeInfoDialogActivity's annotated fields to views under a given root and wires the
 * close and share buttons to its onClick, in ButterKnife's Unbinder form. The constructor resolves
 * each id with findRequiredView or findRequiredViewAsType, which throw when a view is missing or
 * has the wrong type. unbind nulls every field and detaches both listeners, so it may run only
 * once.
 */
package com.fendanix.hiibook.activitys;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fendanix.hiibook.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class BarcodeInfoDialogActivity_ViewBinding<T extends BarcodeInfoDialogActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind can remove the share button's click listener.
     */
    private View viewShare;

    private View viewClose;

    @UiThread
    public BarcodeInfoDialogActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", CircleImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvAddress = Utils.findRequiredViewAsType(source, R.id.tv_address, "field 'tvAddress'", TextView.class);
        target.tvSignInfo = Utils.findRequiredViewAsType(source, R.id.tv_sign_info, "field 'tvSignInfo'", TextView.class);
        // One lookup serves both the field and the click wiring; the description string names both
        // in the error raised if the id is absent.
        view = Utils.findRequiredView(source, R.id.imv_close, "field 'imvClose' and method 'onClick'");
        target.imvClose = Utils.castView(view, R.id.imv_close, "field 'imvClose'", ImageView.class);
        viewClose = view;
        // DebouncingOnClickListener drops further clicks until a re-enable posted to the main
        // thread runs, then forwards to onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.imageView = Utils.findRequiredViewAsType(source, R.id.imv_qrcode, "field 'imageView'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.imv_share, "field 'imvShare' and method 'onClick'");
        target.imvShare = Utils.castView(view, R.id.imv_share, "field 'imvShare'", ImageView.class);
        viewShare = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.view_share_content = Utils.findRequiredViewAsType(source, R.id.view_share_content, "field 'view_share_content'", LinearLayout.class);
        target.view_share_full = Utils.findRequiredViewAsType(source, R.id.view_share_full, "field 'view_share_full'", LinearLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.profileImage = null;
        target.tvName = null;
        target.tvAddress = null;
        target.tvSignInfo = null;
        target.imvClose = null;
        target.imageView = null;
        target.imvShare = null;
        target.view_share_content = null;
        target.view_share_full = null;


        // Clearing the listeners stops the views from holding references to the activity.
        viewClose.setOnClickListener(null);
        viewClose = null;
        viewShare.setOnClickListener(null);
        viewShare = null;

        this.target = null;
    }
}
