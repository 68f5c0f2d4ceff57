package com.fendanix.hiibook.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The pieces the views.MyDialog* dialogs are built from: a white rounded card, texts and a row of
 * buttons. The dialogs build their content in code rather than from a layout.
 */
final class DialogViews {

    static final int BUTTON_TEXT_COLOR = 0xFF0686D8;
    static final int TITLE_TEXT_COLOR = 0xFF333333;
    static final int MESSAGE_TEXT_COLOR = 0xFF666666;
    static final int DIVIDER_COLOR = 0xFFE0E0E0;

    private DialogViews() {
    }

    static int dp(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** A vertical card with a white rounded background. */
    static LinearLayout card(Context context) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(context, 8));
        card.setBackground(bg);
        card.setMinimumWidth(dp(context, 270));
        return card;
    }

    static TextView text(Context context, float sizeSp, int color) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        int pad = dp(context, 16);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    static TextView button(Context context, CharSequence label) {
        TextView tv = text(context, 16, BUTTON_TEXT_COLOR);
        tv.setText(label);
        tv.setClickable(true);
        return tv;
    }

    static View divider(Context context) {
        View line = new View(context);
        line.setBackgroundColor(DIVIDER_COLOR);
        return line;
    }

    /** A horizontal row with the buttons side by side, split by thin lines. */
    static LinearLayout buttonRow(Context context, TextView... buttons) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < buttons.length; i++) {
            if (i > 0) {
                row.addView(divider(context), new LinearLayout.LayoutParams(1,
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            row.addView(buttons[i], new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        return row;
    }

    static void addLine(LinearLayout card) {
        card.addView(divider(card.getContext()), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }

    /** A centred window without a title or background of its own, dimming what is behind it. */
    static void setUpCentered(Dialog dialog, View content) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.2f;
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
