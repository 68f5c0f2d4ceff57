/*
 * Stacks a menu frame and a content frame and slides them by view translation rather than by new
 * layout. One value, openPercent from 0 to 1, drives both offsets through setOpenPercent and
 * applyOffsets. showMenu, showContent, toggle and drag releases all end in slideTo, which records
 * menuShowing at once and then either jumps or animates; a drag changes openPercent directly.
 * onInterceptTouchEvent decides on the down whether a gesture may drag and takes over on the first
 * mostly horizontal move past the touch slop; onTouchEvent then follows the finger and settles
 * open or closed on release.
 */
package com.fendanix.hiibook.widgets.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu view (behind) under a content view (above). Opening slides the content to the side by
 * the width of the menu, which is the view's width minus the behind offset.
 */
public class SlidingMenu extends ViewGroup {

    /**
     * mode is only ever compared with RIGHT, so any value other than 1 behaves as LEFT.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    /** The content can be dragged from its left edge only. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** The content can be dragged from anywhere. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** The content cannot be dragged; an open menu still closes on a tap on the content. */
    public static final int TOUCHMODE_NONE = 2;

    /**
     * Milliseconds for a full slide from 0 to 1; a shorter slide gets a proportional share in
     * slideTo.
     */
    private static final int ANIM_DURATION = 250;
    /**
     * In dp; the constructor scales them by density, so at density 3 the margin is 144 px and the
     * fling threshold 1200 px per second.
     */
    private static final int MARGIN_DP = 48;
    private static final int MIN_FLING_DP = 400;

    /**
     * Added in this order, so the menu frame is drawn first and the content frame over it; setMenu
     * and setContent keep each at one child that fills it.
     */
    private final FrameLayout behindFrame;
    private final FrameLayout aboveFrame;

    private int mode = LEFT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int behindOffset;
    private float behindScrollScale = 0.33f;
    private boolean fadeEnabled = true;
    private float fadeDegree = 0.33f;
    private Drawable shadowDrawable;
    private int shadowWidth;

    /** 0 = content shown, 1 = menu fully open. */
    private float openPercent;
    /**
     * slideTo sets this when a slide starts, so during an animation it already holds the target
     * state, not what is on screen.
     */
    private boolean menuShowing;
    private ValueAnimator animator;
    private OnOpenedListener onOpenedListener;

    private final int touchSlop;
    private final int marginWidth;
    private final int minFlingVelocity;
    /**
     * downX and downY anchor the slop tests; lastX is the previous x, and its difference from the
     * next move becomes one drag step.
     */
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;
    private boolean touchCanDrag;
    private VelocityTracker velocityTracker;

    public interface OnOpenedListener {
        void onOpened();
    }

    public SlidingMenu(Context context) {
        this(context, null);
    }

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        behindFrame = new FrameLayout(context);
        aboveFrame = new FrameLayout(context);
        addView(behindFrame);
        addView(aboveFrame);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        marginWidth = (int) (MARGIN_DP * density);
        minFlingVelocity = (int) (MIN_FLING_DP * density);
        setWillNotDraw(false);
    }

    public void setContent(View view) {
        aboveFrame.removeAllViews();
        aboveFrame.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    public View getContent() {
        return aboveFrame.getChildCount() > 0 ? aboveFrame.getChildAt(0) : null;
    }

    public void setMenu(View view) {
        behindFrame.removeAllViews();
        behindFrame.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    public View getMenu() {
        return behindFrame.getChildCount() > 0 ? behindFrame.getChildAt(0) : null;
    }

    /** LEFT (0): the menu is at the left and the content slides right; RIGHT (1): mirrored. */
    public void setMode(int mode) {
        this.mode = mode;
        requestLayout();
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    /** The width of content that stays visible while the menu is open. */
    public void setBehindOffset(int offset) {
        // onMeasure sizes the menu from this, hence the new layout: width 1080 with offset 180
        // gives a 900 px menu.
        this.behindOffset = offset;
        requestLayout();
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset((int) getResources().getDimension(resId));
    }

    /** How far the menu moves per pixel the content moves (0: the menu stays still). */
    public void setBehindScrollScale(float scale) {
        this.behindScrollScale = scale;
        applyOffsets();
    }

    public void setFadeEnabled(boolean enabled) {
        this.fadeEnabled = enabled;
        invalidate();
    }

    /** The darkness laid over a closed menu, 0..1; it lifts as the menu opens. */
    public void setFadeDegree(float degree) {
        this.fadeDegree = degree;
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        this.shadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    public void setShadowWidth(int width) {
        this.shadowWidth = width;
        invalidate();
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        this.onOpenedListener = listener;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        slideTo(true, animate);
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        slideTo(false, animate);
    }

    /** The menu has one side only; the secondary menu is the same menu. */
    public void showSecondaryMenu() {
        showMenu(true);
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /**
     * Never negative even when the offset exceeds the width; before the first layout getWidth is
     * 0, so this is 0 as well.
     */
    private int menuWidth() {
        return Math.max(0, getWidth() - behindOffset);
    }

    /**
     * Any running slide is cancelled first. With no animation, or no width yet to animate over,
     * the state is set at once and an open is reported immediately.
     */
    private void slideTo(final boolean open, boolean animate) {
        menuShowing = open;
        if (animator != null) {
            animator.cancel();
        }
        float target = open ? 1f : 0f;
        if (!animate || getWidth() == 0) {
            setOpenPercent(target);
            if (open && onOpenedListener != null) {
                onOpenedListener.onOpened();
            }
            return;
        }
        animator = ValueAnimator.ofFloat(openPercent, target);
        // Scaled by the distance left: from 0.4 to 1 it is 250 * 0.6 + 1 = 151 ms; the +1 keeps it
        // above zero when already at the target.
        animator.setDuration((long) (ANIM_DURATION * Math.abs(target - openPercent)) + 1);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOpenPercent((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Animator calls onAnimationEnd after a cancel too, so this flag stops a slide cut
            // short by a new slide or a drag from reporting onOpened.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && open && onOpenedListener != null) {
                    onOpenedListener.onOpened();
                }
            }
        });
        animator.start();
    }

    private void setOpenPercent(float percent) {
        openPercent = Math.max(0f, Math.min(1f, percent));
        applyOffsets();
    }

    /**
     * With menuWidth 900 and openPercent 0.5 in LEFT mode the content moves 450 px right and the
     * menu sits at -(0.5 * 900 * 0.33), about -148 px, reaching 0 when fully open; RIGHT flips
     * both signs. The menu frame is hidden only at exactly 0.
     */
    private void applyOffsets() {
        int width = menuWidth();
        int sign = mode == RIGHT ? -1 : 1;
        aboveFrame.setTranslationX(sign * openPercent * width);
        behindFrame.setTranslationX(-sign * (1f - openPercent) * width * behindScrollScale);
        behindFrame.setVisibility(openPercent > 0f ? VISIBLE : INVISIBLE);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int menuWidth = Math.max(0, width - behindOffset);
        behindFrame.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        aboveFrame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        int menuWidth = behindFrame.getMeasuredWidth();
        // The menu is pinned to the side it opens from and both frames are laid out at rest;
        // applyOffsets runs again because a new width changes menuWidth.
        if (mode == RIGHT) {
            behindFrame.layout(width - menuWidth, 0, width, height);
        } else {
            behindFrame.layout(0, 0, menuWidth, height);
        }
        aboveFrame.layout(0, 0, width, height);
        applyOffsets();
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // The content frame is drawn after this fill, so the dark layer stays under it and shows
        // only over the exposed menu: fadeDegree 0.33 at openPercent 0.5 gives alpha (int)(255 *
        // 0.33 * 0.5) = 42, and 0 when fully open.
        if (child == behindFrame && fadeEnabled && openPercent > 0f) {
            int alpha = (int) (255 * fadeDegree * (1f - openPercent));
            canvas.drawColor(Color.argb(alpha, 0, 0, 0));
        }
        if (child == aboveFrame && shadowDrawable != null && shadowWidth > 0 && openPercent > 0f) {
            // getX includes the translation, so the shadow strip follows the sliding edge, just
            // left of the content in LEFT mode and just right of it in RIGHT mode.
            int edge = (int) aboveFrame.getX();
            if (mode == RIGHT) {
                edge += aboveFrame.getWidth();
                shadowDrawable.setBounds(edge, 0, edge + shadowWidth, getHeight());
            } else {
                shadowDrawable.setBounds(edge - shadowWidth, 0, edge, getHeight());
            }
            shadowDrawable.draw(canvas);
        }
        return result;
    }

    /** The x of the content's visible edge next to the menu. */
    private float contentEdge() {
        return mode == RIGHT ? aboveFrame.getX() + aboveFrame.getWidth() : aboveFrame.getX();
    }

    /**
     * True when x is over the content rather than the exposed menu; in LEFT mode that means right
     * of the content's left edge.
     */
    private boolean onContent(float x) {
        return mode == RIGHT ? x < contentEdge() : x > contentEdge();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // With the menu open the mode setting is not consulted, which is why
                // TOUCHMODE_NONE still lets a tap on the content close the menu; a down on the
                // menu itself is left to the menu's views.
                if (menuShowing) {
                    touchCanDrag = onContent(downX);
                    // A touch on the open menu's content side goes to the menu, not the content.
                    return touchCanDrag;
                }
                // A closed menu never takes the down, so the content's views still get their taps;
                // touchCanDrag only allows a later takeover. In margin mode the down must lie
                // within marginWidth of the menu's side, e.g. x < 144 at density 3 in LEFT mode.
                if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
                    touchCanDrag = true;
                } else if (touchModeAbove == TOUCHMODE_MARGIN) {
                    touchCanDrag = mode == RIGHT ? downX > getWidth() - marginWidth : downX < marginWidth;
                } else {
                    touchCanDrag = false;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!touchCanDrag) {
                    return false;
                }
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Vertical moves stay with the children. lastX is reset here so the first drag
                // step counts from this point and the content does not jump by the slop.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    dragging = true;
                    lastX = ev.getX();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchCanDrag) {
            return false;
        }
        // Created per gesture and recycled on up or cancel; when the takeover came on a move, the
        // down went to a child, so tracking starts from that move.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                // Covers gestures taken on the down with the menu open, which skipped the slop
                // test in onInterceptTouchEvent.
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                // A 90 px move right with a 900 px menu adds 0.1 in LEFT mode; RIGHT negates it. A
                // running slide is cancelled so it does not fight the finger, and the width test
                // avoids dividing by zero.
                if (dragging && menuWidth() > 0) {
                    if (animator != null) {
                        animator.cancel();
                    }
                    int sign = mode == RIGHT ? -1 : 1;
                    setOpenPercent(openPercent + sign * (ev.getX() - lastX) / menuWidth());
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Velocity is in pixels per second, signed so that positive means toward
                    // opening. A fling above minFlingVelocity decides by its direction; a slower
                    // release opens only past halfway, so 0.6 opens and 0.4 closes.
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = velocityTracker.getXVelocity() * (mode == RIGHT ? -1 : 1);
                    boolean open;
                    if (Math.abs(velocity) > minFlingVelocity) {
                        open = velocity > 0;
                    } else {
                        open = openPercent > 0.5f;
                    }
                    slideTo(open, true);
                } else if (menuShowing && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap on the content beside the open menu closes the menu.
                    showContent();
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }
}
