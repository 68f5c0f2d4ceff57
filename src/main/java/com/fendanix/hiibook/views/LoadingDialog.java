package com.fendanix.hiibook.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a "logging in" text, shown while an account is being checked. Back cancels it
 * and the cancel listener given to a() is told.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout card = DialogViews.card(context);
        card.setGravity(Gravity.CENTER);
        card.setMinimumWidth(DialogViews.dp(context, 160));
        int pad = DialogViews.dp(context, 20);
        card.setPadding(pad, pad, pad, pad);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        card.addView(progressBar);
        TextView textView = DialogViews.text(context, 15, DialogViews.TITLE_TEXT_COLOR);
        textView.setText("正在登录...");
        card.addView(textView);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        DialogViews.setUpCentered(this, card);
    }

    /** Sets the listener told when the user cancels the dialog. */
    public void a(DialogInterface.OnCancelListener cancelListener) {
        setOnCancelListener(cancelListener);
    }
}
