/*
 * Draws a filled, anti-aliased circle behind the TextView's normal content, centred in the view
 * with a radius of half the larger side. setBackgroundColor is redirected to recolour that circle,
 * so it does not change the view background.
 */
package com.fendanix.hiibook.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * @attention 圆形文字
 */
public class CircleTextView extends TextView {
    /**
     * 抗锯齿绘制
     */
    PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Circle colour: the two shorter constructors set it to white with anti-aliasing, and the
     * three-argument one keeps the Paint defaults.
     */
    private Paint fillPaint = new Paint();

    public CircleTextView(Context context) {
        super(context);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setBackgroundColor(int color) {
        fillPaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        // The circle is drawn before super.draw so the text lies on top; for a 40 by 30 view the
        // radius is 20 around (20, 15).
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, Math.max(getWidth(), getHeight()) / 2, fillPaint);
        super.draw(canvas);
    }
}
