package com.fendanix.hiibook.starter.kit.widget.animations;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * An ImageView that plays a frame animation: the drawable frames are shown one after the other,
 * interval ms apart, once or in a loop. The start listener hears when the first frame shows, the
 * finish listener when the last frame of a non-looping run has shown.
 */
public class FAImageView extends ImageView {

    private static final int DEFAULT_INTERVAL = 100;

    private final List<Integer> frames = new ArrayList<Integer>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int interval = DEFAULT_INTERVAL;
    private boolean loop = false;
    private boolean animating = false;
    private int frameIndex;
    private OnStartAnimationListener startListener;
    private OnFinishAnimationListener finishListener;

    public interface OnStartAnimationListener {
        void onStartAnimation();
    }

    public interface OnFinishAnimationListener {
        /** playedToEnd: the last frame was reached (a stopped run does not report). */
        void onFinishAnimation(boolean playedToEnd);
    }

    public interface OnFrameChangedListener {
        void onFrameChanged(int index);
    }

    private final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            if (!animating) {
                return;
            }
            if (frameIndex >= frames.size()) {
                if (loop && !frames.isEmpty()) {
                    frameIndex = 0;
                } else {
                    animating = false;
                    if (finishListener != null) {
                        finishListener.onFinishAnimation(true);
                    }
                    return;
                }
            }
            if (frameIndex == 0 && startListener != null) {
                startListener.onStartAnimation();
            }
            setImageResource(frames.get(frameIndex));
            frameIndex++;
            handler.postDelayed(this, interval);
        }
    };

    public FAImageView(Context context) {
        super(context);
    }

    public FAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FAImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addFrame(int resId) {
        frames.add(resId);
    }

    /** Replaces the frames. */
    public void setImageFrames(int[] resIds) {
        frames.clear();
        for (int resId : resIds) {
            frames.add(resId);
        }
    }

    /** Time between two frames, in ms. */
    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setOnStartAnimationListener(OnStartAnimationListener listener) {
        this.startListener = listener;
    }

    public void setOnFinishAnimationListener(OnFinishAnimationListener listener) {
        this.finishListener = listener;
    }

    public boolean isAnimating() {
        return animating;
    }

    /** Plays from the first frame; the first frame shows on the next turn of the main loop. */
    public void startFrameAnimation() {
        handler.removeCallbacks(frameRunnable);
        frameIndex = 0;
        animating = true;
        handler.post(frameRunnable);
    }

    public void stopAnimation() {
        animating = false;
        handler.removeCallbacks(frameRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }
}
