/*
 * Fits a TextView's text size to its width by binary search. create wires a text watcher and a
 * layout listener that both call autofit. autofit searches sizes between minTextSize and the size
 * the view had when the helper was made, and fits tests each candidate by measuring with a copy of
 * the view's paint. All sizes are kept in pixels, and the setters store their value and refit at
 * once. No fitting happens while the helper is disabled or while the view has no width yet.
 */
package com.fendanix.hiibook.widgets.autofittextview;

import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Shrinks a TextView's text size so its text fits its width (within its max lines), never below
 * the min text size nor above the size the view had when the helper was made. Refits whenever the
 * text or the view's size changes.
 */
public class AutofitHelper {

    private static final int DEFAULT_MIN_TEXT_SIZE_SP = 8;
    private static final float DEFAULT_PRECISION = 0.5f;

    private final TextView textView;
    private final TextPaint paint = new TextPaint();
    private final float maxTextSize;
    private float minTextSize;
    private float precision = DEFAULT_PRECISION;
    private boolean enabled;

    private AutofitHelper(TextView view) {
        textView = view;
        // Captured once, in px. It is the upper bound for every fit and the size restored when
        // fitting is disabled.
        maxTextSize = view.getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, DEFAULT_MIN_TEXT_SIZE_SP,
                view.getResources().getDisplayMetrics());
    }

    /** Makes a helper for the view and starts fitting it. */
    public static AutofitHelper create(TextView view) {
        final AutofitHelper helper = new AutofitHelper(view);
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                helper.autofit();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only width changes trigger a refit; a change in height alone leaves the size as
                // it is.
                if (right - left != oldRight - oldLeft) {
                    helper.autofit();
                }
            }
        });
        // enabled starts false, so this call flips it and runs the first fit.
        helper.setEnabled(true);
        return helper;
    }

    /** Turning fitting off gives the view back its original size. */
    public AutofitHelper setEnabled(boolean enabled) {
        // An unchanged state returns at once, so enabling twice does not refit.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled) {
                autofit();
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
            }
        }
        return this;
    }

    public AutofitHelper setMinTextSize(int unit, float size) {
        minTextSize = TypedValue.applyDimension(unit, size, textView.getResources().getDisplayMetrics());
        autofit();
        return this;
    }

    /** How close (in px) the found size must be to the largest size that fits. */
    public AutofitHelper setPrecision(float precision) {
        this.precision = precision;
        autofit();
        return this;
    }

    private void autofit() {
        if (!enabled) {
            return;
        }
        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        // Before the first layout the width is 0, so fitting waits. The layout listener retries
        // when the width changes from 0.
        if (width <= 0) {
            return;
        }
        CharSequence text = textView.getText();
        // TextView reports -1 when no line limit is set, and Math.max treats that, and 0, as one
        // line.
        int maxLines = Math.max(1, textView.getMaxLines());
        float size = maxTextSize;
        // Text that fits at full size keeps it; the search runs only when shrinking is needed.
        if (!fits(text, size, width, maxLines)) {
            float low = minTextSize;
            float high = maxTextSize;
            // low is a size that fits, or the minimum, and high is one that does not. With max 40
            // px, min 16 px and precision 0.5, the gap halves 24, 12, 6, 3, 1.5, 0.75, 0.375,
            // which is six steps, and low is used. If even the minimum does not fit, low stays at
            // the minimum.
            while (high - low > precision) {
                float mid = (low + high) / 2f;
                if (fits(text, mid, width, maxLines)) {
                    low = mid;
                } else {
                    high = mid;
                }
            }
            size = low;
        }
        // Skips setting an equal size, so no needless relayout is requested.
        if (Math.abs(textView.getTextSize() - size) > 0.01f) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    private boolean fits(CharSequence text, float size, int width, int maxLines) {
        // Copies typeface, style and the other paint settings from the view so measurements match
        // its rendering, then applies the candidate size.
        paint.set(textView.getPaint());
        paint.setTextSize(size);
        if (maxLines == 1) {
            return paint.measureText(text, 0, text.length()) <= width;
        }
        // Wraps at the given width with normal line spacing. Only the line count is compared, not
        // the height.
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                1f, 0f, true);
        return layout.getLineCount() <= maxLines;
    }
}
