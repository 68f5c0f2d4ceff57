package com.fendanix.hiibook.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of a chat message: it takes the picture's proportions within its bounds (and is
 * drawn in software, so converted vector pictures show too).
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        this(context, null);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setAdjustViewBounds(true);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }
}
