/*
 * Builds a centred notice card in code: an optional head image, a title, a content text, a
 * divider, then either a cancel-and-confirm row or a single acknowledgement button, chosen with
 * setShowKnown. All three buttons share one click listener that dismisses the dialog, and only the
 * confirm button then reaches the OnDialogCickListener. The text setters return this so they
 * chain. The getters expose the image, the title and the two buttons so callers can load a picture
 * or restyle them directly.
 */
package com.fendanix.hiibook.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendanix.hiibook.R;

/**
 * A notice with an optional picture on top, a title, a content text, and either cancel and
 * confirm buttons or, with setShowKnown(true), one "got it" button that only closes the dialog.
 */
public class MyDialogConfirm extends Dialog {

    private ImageView headImage;
    private TextView titleView;
    private TextView contentView;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView knownButton;
    private LinearLayout twoButtonRow;
    private OnDialogCickListener listener;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The dialog is dismissed for every button, so cancel and the acknowledgement button
            // close it without any callback.
            dismiss();
            if (view == confirmButton && listener != null) {
                listener.onConfirm(view);
            }
        }
    };

    public MyDialogConfirm(Context context, int theme) {
        super(context, theme);
        LinearLayout card = DialogViews.card(context);
        headImage = new ImageView(context);
        headImage.setAdjustViewBounds(true);
        // With wrap-content size and adjustViewBounds, the picture keeps its aspect ratio; with no
        // drawable set, the image takes up almost no space apart from its 16dp top margin.
        LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headParams.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        headParams.topMargin = DialogViews.dp(context, 16);
        card.addView(headImage, headParams);
        titleView = DialogViews.text(context, 17, DialogViews.TITLE_TEXT_COLOR);
        card.addView(titleView);
        contentView = DialogViews.text(context, 14, DialogViews.MESSAGE_TEXT_COLOR);
        // The top padding is removed so the content sits directly under the title, whose bottom
        // padding already gives the gap.
        contentView.setPadding(contentView.getPaddingLeft(), 0, contentView.getPaddingRight(),
                contentView.getPaddingBottom());
        card.addView(contentView);
        DialogViews.addLine(card);
        cancelButton = DialogViews.button(context, context.getString(R.string.cancel));
        confirmButton = DialogViews.button(context, context.getString(R.string.confirm));
        knownButton = DialogViews.button(context, "知道了");
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        knownButton.setOnClickListener(clickListener);
        // Both button areas are added to the card; the single button starts hidden, so cancel plus
        // confirm is the default until setShowKnown(true) is called.
        twoButtonRow = DialogViews.buttonRow(context, cancelButton, confirmButton);
        card.addView(twoButtonRow);
        card.addView(knownButton);
        knownButton.setVisibility(View.GONE);
        DialogViews.setUpCentered(this, card);
    }

    public MyDialogConfirm setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public MyDialogConfirm setContent(String content) {
        contentView.setText(content);
        return this;
    }

    public MyDialogConfirm setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    /** true: one "got it" button instead of cancel and confirm. */
    public void setShowKnown(boolean showKnown) {
        // The two visibilities are always set as opposites, so exactly one button area is shown.
        knownButton.setVisibility(showKnown ? View.VISIBLE : View.GONE);
        twoButtonRow.setVisibility(showKnown ? View.GONE : View.VISIBLE);
    }

    /**
     * The dialog sets no picture itself; callers load one into this view.
     */
    public ImageView getHeadImage() {
        return headImage;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getCancelButton() {
        return cancelButton;
    }

    public TextView getConfirmButton() {
        return confirmButton;
    }

    public void setListener(OnDialogCickListener listener) {
        this.listener = listener;
    }

    public interface OnDialogCickListener {

        public void onConfirm(View view);

    }
}
