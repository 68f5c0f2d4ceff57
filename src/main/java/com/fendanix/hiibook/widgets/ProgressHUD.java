/*
 * Builds a progress dialog entirely in code. The constructor lays out a rounded translucent box
 * holding a spinner above a message line and strips the window frame. setMessage fills or hides
 * the message. The static create sets cancel behaviour and returns the dialog unshown, and show is
 * create followed by Dialog.show, so a caller that must adjust the dialog before it appears uses
 * create.
 */
package com.fendanix.hiibook.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dark rounded box in the middle of the screen with a spinner and an optional message, shown
 * while work runs.
 */
public class ProgressHUD extends Dialog {

    private TextView messageView;

    public ProgressHUD(Context context) {
        super(context);
        // Sizes are given in dp and multiplied by the screen density, so at density 3 the padding
        // is 60 px and the box is at least 300 px wide.
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth((int) (100 * density));
        GradientDrawable bg = new GradientDrawable();
        // ARGB with alpha 0xCC, about 80 percent opaque black, so the screen shows faintly through
        // the box.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(10 * density);
        box.setBackground(bg);
        ProgressBar spinner = new ProgressBar(context);
        box.addView(spinner);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(0, (int) (10 * density), 0, 0);
        box.addView(messageView);

        // Must come before setContentView. The window then gets a transparent background so only
        // the rounded box shows, without the default dialog frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(box);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.2f;
        window.setAttributes(lp);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        // A null or empty message collapses the text line so the spinner sits alone in the box.
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /** Builds the HUD without showing it. */
    public static ProgressHUD create(Context context, CharSequence message, boolean indeterminate,
                                     boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = new ProgressHUD(context);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        // Touches outside never cancel. When cancelable is true only the back key cancels, and
        // that is when cancelListener runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }

    /** Builds the HUD and shows it. */
    public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
                                   boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        ProgressHUD dialog = create(context, message, indeterminate, cancelable, cancelListener);
        dialog.show();
        return dialog;
    }
}
