/*
 * Shows a picture through a hand-built image matrix: the drawable is fitted whole inside the view,
 * multiplied by a zoom factor kept between 1 and 3, and centred. The factor is held in scale. Any
 * change to it, to the drawable or to the view size recomputes the matrix in applyMatrix, and
 * setting a new picture resets the zoom to 1.
 */
package com.fendanix.hiibook.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is fitted into the view (scale 1) and can be zoomed about the
 * centre, from getMiniZoom() up to getMaxZoom().
 */
public class MyImageView extends ImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 3f;

    private float scale = MIN_ZOOM;

    public MyImageView(Context context) {
        this(context, null);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type makes the view draw with setImageMatrix, which applyMatrix
        // supplies.
        setScaleType(ScaleType.MATRIX);
    }

    public float getScale() {
        return scale;
    }

    public float getMiniZoom() {
        return MIN_ZOOM;
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    /** Zooms to scale times the fitted size, kept within the min and max zoom. */
    public void zoomTo(float scale) {
        // zoomTo(5) stores 3 and zoomTo(0.5) stores 1.
        this.scale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        scale = MIN_ZOOM;
        applyMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        scale = MIN_ZOOM;
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    private void applyMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth();
        int vh = getHeight();
        // Before layout the size is 0, and drawables without an intrinsic size report -1; in those
        // cases the matrix is left alone, and onSizeChanged applies it later.
        if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // A 1000x500 picture in a 400x400 view gives fit = min(0.4, 0.8) = 0.4. At scale 2, s =
        // 0.8, so the picture becomes 800x400 and is shifted by -200 and 0 to stay centred.
        float fit = Math.min((float) vw / dw, (float) vh / dh);
        float s = fit * scale;
        Matrix matrix = new Matrix();
        matrix.postScale(s, s);
        matrix.postTranslate((vw - dw * s) / 2f, (vh - dh * s) / 2f);
        setImageMatrix(matrix);
    }
}
