package com.fendanix.hiibook.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that reports the soft keyboard: when its height shrinks (the window was
 * resized for the keyboard) the listener hears (true, heightLost); when it grows back, (false,
 * heightGained).
 */
public class CustomRelativeLayout extends RelativeLayout {

    private onSizeChangedListener sizeChangedListener;

    public CustomRelativeLayout(Context context) {
        super(context);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnSizeChangedListener(onSizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (old height 0) and a width change (rotation) are not keyboard changes.
        if (sizeChangedListener != null && oldh != 0 && w == oldw && h != oldh) {
            sizeChangedListener.onSizeChanged(h < oldh, Math.abs(oldh - h));
        }
    }

    /**
     * Told when the keyboard shows or hides.
     */
    public interface onSizeChangedListener {

        void onSizeChanged(boolean keyboardShown, int heightDifference);
    }
}
