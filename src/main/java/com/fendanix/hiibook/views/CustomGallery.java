/*
 * A Gallery that moves at most one picture per fling and shares every touch with an optional
 * gesture detector. onTouchEvent first passes the event to the detector given to setDetector, then
 * lets the Gallery handle it as usual. onFling does not use the Gallery's momentum scroll and
 * instead sends it a single arrow-key step.
 */
package com.fendanix.hiibook.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A picture Gallery that moves one picture per fling and also hands every touch to a gesture
 * detector (e.g. for double-tap zoom).
 */
@SuppressWarnings("deprecation")
public class CustomGallery extends Gallery {

    private GestureDetector detector;

    public CustomGallery(Context context) {
        super(context);
    }

    public CustomGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDetector(GestureDetector detector) {
        this.detector = detector;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's return value is ignored, so the detector only watches touches; the
        // Gallery's own result decides whether the event is consumed.
        if (detector != null) {
            detector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A finger moving right (e2 at x 300, e1 at x 100) pulls the previous picture in, so it
        // maps to DPAD_LEFT; velocity is not read, so a fast fling moves no further than a slow
        // one.
        boolean toLeft = e2.getX() > e1.getX();
        onKeyDown(toLeft ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
}
