package com.fendanix.hiibook.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendanix.hiibook.R;

/**
 * A question with a cancel and an OK button. Cancel only closes the dialog; OK closes it and then
 * tells the listener. The dialog is reused: each caller sets its listener and texts again.
 */
public class MyDialog extends Dialog {

    private TextView titleView;
    private TextView okView;
    private TextView cancelView;
    private OnDialogCickListener listener;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            dismiss();
            if (view == okView && listener != null) {
                listener.onConfirm(view);
            }
        }
    };

    public MyDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout card = DialogViews.card(context);
        titleView = DialogViews.text(context, 17, DialogViews.TITLE_TEXT_COLOR);
        card.addView(titleView);
        DialogViews.addLine(card);
        cancelView = DialogViews.button(context, context.getString(R.string.cancel));
        okView = DialogViews.button(context, context.getString(R.string.confirm));
        cancelView.setOnClickListener(clickListener);
        okView.setOnClickListener(clickListener);
        card.addView(DialogViews.buttonRow(context, cancelView, okView));
        DialogViews.setUpCentered(this, card);
    }

    public MyDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public MyDialog setOkText(String text) {
        okView.setText(text);
        return this;
    }

    public MyDialog setCancelText(String text) {
        cancelView.setText(text);
        return this;
    }

    public void setListener(OnDialogCickListener listener) {
        this.listener = listener;
    }

    /**
     * Called when OK is tapped.
     */
    public interface OnDialogCickListener {

        void onConfirm(View view);
    }
}
