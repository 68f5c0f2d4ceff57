package com.fendanix.hiibook.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendanix.hiibook.R;

/**
 * A message with one confirm button, for a notice the user can only acknowledge (e.g. a meeting
 * was dissolved). Confirm closes the dialog and tells the listener; the dialog cannot be cancelled
 * otherwise.
 */
public class MyDialogConfirmExit extends Dialog {

    private TextView messageView;
    private TextView confirmView;
    private OnDialogCickListener listener;

    public MyDialogConfirmExit(Context context, int theme) {
        super(context, theme);
        LinearLayout card = DialogViews.card(context);
        messageView = DialogViews.text(context, 16, DialogViews.TITLE_TEXT_COLOR);
        card.addView(messageView);
        DialogViews.addLine(card);
        confirmView = DialogViews.button(context, context.getString(R.string.confirm));
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm(view);
                }
            }
        });
        card.addView(confirmView);
        setCancelable(false);
        DialogViews.setUpCentered(this, card);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setListener(OnDialogCickListener listener) {
        this.listener = listener;
    }

    public interface OnDialogCickListener {

        public void onConfirm(View view);

    }
}
