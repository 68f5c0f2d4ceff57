/*
 * Builds a fixed-height title bar in code. The constructor adds three children to this
 * RelativeLayout: a left container wrapping a back image, a centred single-line title, and a right
 * container holding an image and a text that both start hidden. The setters below fill or rewire
 * these children. Heights come from BAR_HEIGHT_DP through dp, and onMeasure forces that height
 * unless the parent fixes one. A right item appears as soon as its image or text is set, and no
 * setter here hides it again.
 */
package com.fendanix.hiibook.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.controller.listener.NodoubleClickListener;

/**
 * The title bar at the top of a screen: a back arrow at the left (by default it leaves the
 * activity), the title in the middle, and an image and/or text action at the right (hidden until
 * set).
 */
public class TitleHeaderBar extends RelativeLayout {

    private static final int DEFAULT_BG_COLOR = 0xFF2B8DE3;
    private static final int BAR_HEIGHT_DP = 48;

    private FrameLayout leftViewContainer;
    private ImageView leftImageView;
    private TextView titleTextView;
    private LinearLayout rightViewContainer;
    private ImageView rightImageView;
    private TextView rightTextView;

    public TitleHeaderBar(Context context) {
        this(context, null);
    }

    public TitleHeaderBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleHeaderBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A background given through attrs is kept, and only a bar without one gets the default
        // colour.
        if (getBackground() == null) {
            setBackgroundColor(DEFAULT_BG_COLOR);
        }
        int barHeight = dp(BAR_HEIGHT_DP);
        setMinimumHeight(barHeight);

        leftViewContainer = new FrameLayout(context);
        // Padding of 12 dp on each side widens the tap target beyond the arrow image.
        leftViewContainer.setPadding(dp(12), 0, dp(12), 0);
        leftImageView = new ImageView(context);
        leftImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        leftImageView.setImageResource(R.drawable.title_back_btn_selector);
        leftViewContainer.addView(leftImageView, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, barHeight);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftViewContainer, leftParams);
        leftViewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar goes back only when its context is itself an Activity. With any other
                // context the default tap does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });

        titleTextView = new TextView(context);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleTextView.setSingleLine(true);
        titleTextView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(CENTER_IN_PARENT);
        // Caps the title at screen width minus 140 dp, leaving 70 dp per side for the left and
        // right parts. At 360 dp wide and density 3 that is 1080 − 420 = 660 px. The screen width
        // is read only here, so the cap stays fixed afterwards.
        titleTextView.setMaxWidth(getResources().getDisplayMetrics().widthPixels - dp(140));
        addView(titleTextView, titleParams);

        rightViewContainer = new LinearLayout(context);
        rightViewContainer.setOrientation(LinearLayout.HORIZONTAL);
        rightViewContainer.setGravity(Gravity.CENTER_VERTICAL);
        rightViewContainer.setPadding(dp(12), 0, dp(12), 0);
        rightImageView = new ImageView(context);
        rightImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Both right children start GONE so an unused right part takes no space.
        rightImageView.setVisibility(GONE);
        rightViewContainer.addView(rightImageView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        rightTextView = new TextView(context);
        rightTextView.setTextColor(Color.WHITE);
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rightTextView.setSingleLine(true);
        rightTextView.setVisibility(GONE);
        rightViewContainer.addView(rightTextView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, barHeight);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(CENTER_VERTICAL);
        addView(rightViewContainer, rightParams);
    }

    private int dp(int dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 12 dp
        // at density 2.625 is 31.5 and becomes 32 px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST and UNSPECIFIED heights, as wrap_content gives, are replaced by exactly 48 dp.
        // An exact height from the parent is kept as is.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(dp(BAR_HEIGHT_DP), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public FrameLayout getLeftViewContainer() {
        return leftViewContainer;
    }

    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public void setLeftImageResource(int resId) {
        // Changes only the image. The tap still goes back unless setLeftOnClickListener replaced
        // the listener.
        leftImageView.setImageResource(resId);
    }

    /** Replaces the default action of the left container (leaving the activity). */
    public void setLeftOnClickListener(OnClickListener listener) {
        leftViewContainer.setOnClickListener(listener);
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public void setRightImageResource(int resId) {
        rightImageView.setImageResource(resId);
        // Setting an image also makes it visible.
        rightImageView.setVisibility(VISIBLE);
    }

    /** Listens to taps on the right image and on whatever else the right part shows (its text). */
    public void setRightImageClickListener(OnClickListener listener) {
        // The image takes taps on itself. The container gets taps on the text and padding, unless
        // the text has its own listener from setRightTextClickListener.
        rightImageView.setOnClickListener(listener);
        rightViewContainer.setOnClickListener(listener);
    }

    public void setRightText(String text) {
        rightTextView.setText(text);
        // Setting text also makes it visible.
        rightTextView.setVisibility(VISIBLE);
    }

    /** The right text's size in sp. */
    public void setRightTextSize(int size) {
        rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setRightTextClickListener(NodoubleClickListener listener) {
        rightTextView.setOnClickListener(listener);
    }

    /** Listens to taps anywhere on the right part (image and text). */
    public void setRightOnClickListener(OnClickListener listener) {
        // Only the container gets this listener. A listener set earlier through
        // setRightImageClickListener stays on the image and still takes the image's taps.
        rightViewContainer.setOnClickListener(listener);
    }
}
