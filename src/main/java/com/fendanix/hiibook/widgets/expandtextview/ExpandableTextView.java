/*
 * Wraps a text view and a toggle label in a vertical LinearLayout and decides in onMeasure whether
 * the toggle is needed. setText and onClick set relayout, and the next measure pass first measures
 * the full text. If the text is longer than MAX_COLLAPSED_LINES, that pass caps it when collapsed
 * and shows the toggle. collapsed holds the current state, and collapsedStatus stores it per list
 * position so a row keeps its state when it is bound again.
 */
package com.fendanix.hiibook.widgets.expandtextview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text that shows at most MAX_COLLAPSED_LINES lines, with a "全文"/"收起" toggle under it when
 * it is longer. In a list, setText(text, position) keeps each row's expanded state.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int MAX_COLLAPSED_LINES = 6;
    private static final int TOGGLE_COLOR = 0xFF2B8DE3;

    private final TextView textView;
    private final TextView toggleView;
    /**
     * Keys are the positions passed to setText(text, position), and a missing key reads as
     * collapsed.
     */
    private final SparseBooleanArray collapsedStatus = new SparseBooleanArray();
    private boolean collapsed = true;
    private boolean relayout;
    private int position;
    private OnExpandStateChangeListener listener;

    public interface OnExpandStateChangeListener {
        /** textView is the inner text; isExpanded is the new state. */
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setTextColor(0xFF333333);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggleView = new TextView(context);
        toggleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        toggleView.setTextColor(TOGGLE_COLOR);
        toggleView.setVisibility(GONE);
        toggleView.setOnClickListener(this);
        addView(toggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        this.listener = listener;
    }

    public void setText(CharSequence text) {
        relayout = true;
        textView.setText(text);
        // A null or empty text hides the whole view, and onMeasure then skips its line counting.
        setVisibility(text == null || text.length() == 0 ? GONE : VISIBLE);
    }

    /** Sets the text of the list row at position, restoring that row's expanded state. */
    public void setText(CharSequence text, int position) {
        this.position = position;
        // Read before setText so the measure pass that follows uses this row's saved state.
        collapsed = collapsedStatus.get(position, true);
        setText(text);
    }

    public CharSequence getText() {
        return textView.getText();
    }

    @Override
    public void onClick(View v) {
        collapsed = !collapsed;
        // Saved under the last position set, so without setText(text, position) every toggle is
        // stored under position 0.
        collapsedStatus.put(position, collapsed);
        relayout = true;
        requestLayout();
        if (listener != null) {
            // The listener receives the new state, which is true after expanding.
            listener.onExpandStateChanged(textView, !collapsed);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no text or toggle change pending, a plain measure keeps the line cap and toggle
        // visibility from the last pass.
        if (!relayout || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        relayout = false;
        // Measure the whole text to learn whether it needs the toggle at all.
        toggleView.setVisibility(GONE);
        // Lines are uncapped first so getLineCount reflects the whole text.
        textView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Text of 6 lines or fewer stops here, with the toggle hidden and no cap.
        if (textView.getLineCount() <= MAX_COLLAPSED_LINES) {
            return;
        }
        // With 10 lines, the collapsed state shows 6 lines and the first label, and the expanded
        // state shows all 10 and the second label. The second measure then includes the toggle's
        // height.
        if (collapsed) {
            textView.setMaxLines(MAX_COLLAPSED_LINES);
        }
        toggleView.setText(collapsed ? "全文" : "收起");
        toggleView.setVisibility(VISIBLE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
