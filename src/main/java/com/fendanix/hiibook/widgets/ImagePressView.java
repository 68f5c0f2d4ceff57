package com.fendanix.hiibook.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image button that shows it is pressed (or disabled) by going half transparent.
 */
public class ImagePressView extends ImageView {

    private static final float PRESSED_ALPHA = 0.5f;

    public ImagePressView(Context context) {
        this(context, null);
    }

    public ImagePressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        setAlpha(isPressed() || !isEnabled() ? PRESSED_ALPHA : 1f);
    }
}
