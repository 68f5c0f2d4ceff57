/*
 * An ImageView that takes the width offered by its parent and sets its height so the drawable
 * keeps its aspect ratio.
 */
package com.fendanix.hiibook.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class MatchWidthImageView  extends ImageView {
    public MatchWidthImageView(Context context) {
        super(context);
    }

    public MatchWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MatchWidthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d != null) {
            // return size of drawable fits actually bounds of image view including measured parameters
            int widthFeet = View.MeasureSpec.getSize(widthMeasureSpec);

            // The drawable is scaled to the full width and the height is rounded up; e.g. width
            // 1080 with a 400×300 drawable gives ceil(1080 × 300 / 400) = 810.
            int heightFeet = (int) Math.ceil((float) widthFeet * d.getIntrinsicHeight() / d.getIntrinsicWidth());

            setMeasuredDimension(widthFeet, heightFeet);
        } else {
            // With no drawable, the ImageView's own measuring is used.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
