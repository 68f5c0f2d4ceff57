/*
 * Builds a menu anchored to the bottom of the screen, entirely in code: a hidden note, three fixed
 * item slots each preceded by a divider, a thick gap and a cancel entry. Callers fill the slots
 * with setMenuTexts, reveal the first N with setSelectedMenu and attach a
 * BottomStandDilogListener, and the setters return this so the calls chain. One shared click
 * listener dismisses the dialog on every tap, then sends an item tap to the matching callback by
 * comparing the tapped view with the stored slots.
 */
package com.fendanix.hiibook.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendanix.hiibook.R;

/**
 * A menu at the bottom of the screen: an optional note, up to three items (each a text over a
 * smaller hint) and a cancel entry. A tap on an item closes the menu and then calls the listener's
 * onItem1Click, onItem2Click or onItem3Click.
 */
public class MyBottomMenuDialog extends Dialog {

    /**
     * Sizes every array below and every loop in the setters; the click listener only checks
     * indices 0 to 2, so more slots would also need more branches and callbacks.
     */
    private static final int MAX_ITEMS = 3;

    private TextView extraView;
    /**
     * Index i of these four arrays describes one slot; the click listener finds the slot by
     * reference equality against itemViews.
     */
    private final LinearLayout[] itemViews = new LinearLayout[MAX_ITEMS];
    private final TextView[] itemTexts = new TextView[MAX_ITEMS];
    private final TextView[] itemHints = new TextView[MAX_ITEMS];
    private final View[] itemLines = new View[MAX_ITEMS];
    private BottomStandDilogListener listener;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Dismissing first closes the menu even when no listener is set, and any dialog a
            // callback opens appears after this one is gone.
            dismiss();
            if (listener == null) {
                return;
            }
            if (view == itemViews[0]) {
                listener.onItem1Click(view);
            } else if (view == itemViews[1]) {
                listener.onItem2Click(view);
            } else if (view == itemViews[2]) {
                listener.onItem3Click(view);
            }
        }
    };

    public MyBottomMenuDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        extraView = DialogViews.text(context, 13, DialogViews.MESSAGE_TEXT_COLOR);
        extraView.setVisibility(View.GONE);
        root.addView(extraView);

        int pad = DialogViews.dp(context, 12);
        for (int i = 0; i < MAX_ITEMS; i++) {
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            item.setClickable(true);
            item.setOnClickListener(clickListener);
            TextView text = DialogViews.text(context, 17, DialogViews.TITLE_TEXT_COLOR);
            // The 16dp padding from DialogViews.text is cleared so the text and hint sit close
            // together inside the item's own 12dp padding.
            text.setPadding(0, 0, 0, 0);
            TextView hint = DialogViews.text(context, 12, DialogViews.MESSAGE_TEXT_COLOR);
            hint.setPadding(0, 0, 0, 0);
            item.addView(text);
            item.addView(hint);
            itemLines[i] = DialogViews.divider(context);
            // The first slot's divider is 0 pixels high, so lines appear only between items;
            // setSelectedMenu hides each divider together with its item.
            root.addView(itemLines[i], new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, i > 0 ? 1 : 0));
            root.addView(item, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            itemViews[i] = item;
            itemTexts[i] = text;
            itemHints[i] = hint;
        }

        View gap = new View(context);
        gap.setBackgroundColor(DialogViews.DIVIDER_COLOR);
        root.addView(gap, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DialogViews.dp(context, 6)));
        TextView cancelView = DialogViews.text(context, 17, DialogViews.TITLE_TEXT_COLOR);
        cancelView.setText(context.getString(R.string.cancel));
        // Cancel shares clickListener but matches no slot, so a tap on it only dismisses the menu.
        cancelView.setOnClickListener(clickListener);
        root.addView(cancelView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The window feature has to be requested before setContentView, which is why the whole
        // tree is built first and installed here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        Window window = getWindow();
        // The transparent window background, BOTTOM gravity and MATCH_PARENT width let the white
        // root span the screen from edge to edge at the bottom; dimAmount 0.2 lightly darkens what
        // lies behind it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.BOTTOM;
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.dimAmount = 0.2f;
        window.setAttributes(wl);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /** texts[i] and hints[i] go to item i+1; a hint may be missing. */
    public MyBottomMenuDialog setMenuTexts(String[] texts, String[] hints) {
        for (int i = 0; i < MAX_ITEMS; i++) {
            // Missing texts become empty strings but the slot stays visible, since only
            // setSelectedMenu hides slots; texts of length 2 leave the third slot blank.
            itemTexts[i].setText(texts != null && i < texts.length ? texts[i] : "");
            String hint = hints != null && i < hints.length ? hints[i] : null;
            itemHints[i].setText(hint);
            // A null or empty hint is hidden, so the item shrinks to its main text.
            itemHints[i].setVisibility(TextUtils.isEmpty(hint) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    /** Shows the first count items and hides the others. */
    public MyBottomMenuDialog setSelectedMenu(int count) {
        for (int i = 0; i < MAX_ITEMS; i++) {
            // A count of 2 shows slots 0 and 1, a count of 0 or less hides all three, and any
            // count above 3 shows all three.
            itemViews[i].setVisibility(i < count ? View.VISIBLE : View.GONE);
            itemLines[i].setVisibility(i < count ? View.VISIBLE : View.GONE);
        }
        return this;
    }

    /** A note above the items; empty hides it. */
    public MyBottomMenuDialog setExtraText(String text) {
        extraView.setText(text);
        extraView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public MyBottomMenuDialog setListener(BottomStandDilogListener listener) {
        this.listener = listener;
        return this;
    }

    /** Callers override the items they show; the menu is already closed when one is called. */
    public static class BottomStandDilogListener {

        public void onItem1Click(View view) {
        }

        public void onItem2Click(View view) {
        }

        public void onItem3Click(View view) {
        }
    }
}
