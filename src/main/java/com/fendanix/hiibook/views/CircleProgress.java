package com.fendanix.hiibook.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A ring that fills clockwise with the progress (0..100). startProgress moves it on by itself,
 * from one value to another over a given time, until stop() or the real progress overtakes it.
 */
public class CircleProgress extends ProgressBar {

    private static final int TRACK_COLOR = 0x33FFFFFF;
    private static final int PROGRESS_COLOR = 0xFF2B8DE3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean running = false;
    private int target;
    private long stepMillis;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (getProgress() < target) {
                CircleProgress.super.setProgress(getProgress() + 1);
                invalidate();
                postDelayed(this, stepMillis);
            } else {
                running = false;
            }
        }
    };

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(false);
        setMax(100);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Moves the ring from `from` to `to` over totalTimeSeconds. false when it is already moving.
     */
    public boolean startProgress(int totalTimeSeconds, int from, int to) {
        if (running) {
            return false;
        }
        running = true;
        target = to;
        stepMillis = Math.max(1, totalTimeSeconds * 1000L / Math.max(1, to - from));
        super.setProgress(from);
        invalidate();
        removeCallbacks(step);
        postDelayed(step, stepMillis);
        return true;
    }

    public void stop() {
        running = false;
        removeCallbacks(step);
    }

    /** The real progress; the ring never goes back while it is moving by itself. */
    @Override
    public synchronized void setProgress(int progress) {
        if (!running || progress > getProgress()) {
            super.setProgress(progress);
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
        paint.setStrokeWidth(stroke);
        oval.set(getPaddingLeft() + stroke / 2, getPaddingTop() + stroke / 2,
                getWidth() - getPaddingRight() - stroke / 2, getHeight() - getPaddingBottom() - stroke / 2);
        paint.setColor(TRACK_COLOR);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(PROGRESS_COLOR);
        canvas.drawArc(oval, -90, 360f * getProgress() / Math.max(1, getMax()), false, paint);
    }
}
