/*
 * Frame layout that attaches an AutofitHelper to each child as it is added, using the
 * AutofitTextView attributes read once at construction. initAttributes keeps sizeToFit,
 * minTextSize and precision, where -1 means the attribute was not set. addView sets up a helper
 * for each new child and stores it in a weak map keyed by that child, so getHelper and getHelperAt
 * can return it later.
 */
package com.fendanix.hiibook.widgets.autofittextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fendanix.hiibook.R;

import java.util.WeakHashMap;

public class AutofitLayout extends FrameLayout {

    private boolean autofitEnabled;
    private float minTextSize;
    private float precision;

    /**
     * Weak keys drop an entry once nothing else holds a reference to its child view.
     */
    private WeakHashMap<View, AutofitHelper> helperMap = new WeakHashMap<>();

    public AutofitLayout(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public AutofitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public AutofitLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

    /**
     * Without attrs the defaults stay: autofit on, and minimum size and precision both -1.
     */
    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        boolean autofitEnabled = true;
        int minTextSize = -1;
        float precision = -1f;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);
            autofitEnabled = typedArray.getBoolean(R.styleable.AutofitTextView_sizeToFit, true);
            // Read as a pixel size, which is why addView passes it with COMPLEX_UNIT_PX.
            minTextSize = typedArray.getDimensionPixelSize(R.styleable.AutofitTextView_minTextSize, -1);
            precision = typedArray.getFloat(R.styleable.AutofitTextView_precision, -1);
            typedArray.recycle();
        }

        this.autofitEnabled = autofitEnabled;
        this.minTextSize = minTextSize;
        this.precision = precision;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);

        // Children must be TextViews; any other view fails this cast with a ClassCastException
        // after it has already been added.
        TextView textView = (TextView) child;
        AutofitHelper helper = AutofitHelper.create(textView).setEnabled(autofitEnabled);

        // Only positive values override the helper's own defaults; the -1 from a missing attribute
        // leaves them unchanged.
        if (precision > 0) {
            helper.setPrecision(precision);
        }

        if (minTextSize > 0) {
            helper.setMinTextSize(TypedValue.COMPLEX_UNIT_PX, minTextSize);
        }

        helperMap.put(textView, helper);
    }

    /**
     * Returns null for a view never added to this layout.
     */
    public AutofitHelper getHelper(TextView v) {
        return helperMap.get(v);
    }

    /**
     * Also null for a position with no child, since getChildAt returns null there.
     */
    public AutofitHelper getHelperAt(int position) {
        return helperMap.get(getChildAt(position));
    }
}
