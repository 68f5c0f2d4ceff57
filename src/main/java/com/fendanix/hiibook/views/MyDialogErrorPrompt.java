/*
 * Builds a centred card in code holding a message, a divider and a single confirm button whose
 * only action is to dismiss the dialog. setMessage fills in the text. There is no listener of its
 * own, so a caller learns that the dialog closed only through Dialog's own dismiss callbacks.
 */
package com.fendanix.hiibook.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendanix.hiibook.R;

/**
 * Shows an error message with one button that closes the dialog.
 */
public class MyDialogErrorPrompt extends Dialog {

    private TextView messageView;

    public MyDialogErrorPrompt(Context context, int theme) {
        super(context, theme);
        LinearLayout card = DialogViews.card(context);
        messageView = DialogViews.text(context, 16, DialogViews.TITLE_TEXT_COLOR);
        card.addView(messageView);
        DialogViews.addLine(card);
        // The button is kept only as a local variable, because nothing changes it after
        // construction.
        TextView okView = DialogViews.button(context, context.getString(R.string.confirm));
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        card.addView(okView);
        DialogViews.setUpCentered(this, card);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
