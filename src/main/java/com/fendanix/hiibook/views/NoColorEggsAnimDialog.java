/*
 * Shows a full-screen, dimmed dialog in which a frame animation of eight egg drawables plays once,
 * after which the given message appears beneath the egg. The message starts INVISIBLE rather than
 * GONE, so its space is reserved and the egg does not move when the text appears. Each show hides
 * the message and restarts the animation, the finish listener reveals the message, and dismiss
 * stops the animation. A tap anywhere on the root cancels the dialog.
 */
package com.fendanix.hiibook.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.starter.kit.widget.animations.FAImageView;

/**
 * The egg animation for a draw that won nothing: the egg frames play once (as in
 * ColorEggsAnimDialog), then the message shows under the egg. A tap closes the dialog.
 */
public class NoColorEggsAnimDialog extends Dialog {

    /**
     * The delay between frames handed to FAImageView.setInterval; one run takes eight such
     * intervals.
     */
    private static final int FRAME_INTERVAL = 120;

    private final FAImageView imageView;
    private final TextView messageView;

    public NoColorEggsAnimDialog(Context context, String message) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel is used rather than dismiss so that any cancel listener fires too;
                // Dialog.cancel ends in dismiss, which stops the animation.
                cancel();
            }
        });

        imageView = new FAImageView(context);
        imageView.setInterval(FRAME_INTERVAL);
        imageView.setLoop(false);
        imageView.addFrame(R.drawable.find_egg00);
        imageView.addFrame(R.drawable.find_egg01);
        imageView.addFrame(R.drawable.find_egg02);
        imageView.addFrame(R.drawable.find_egg03);
        imageView.addFrame(R.drawable.find_egg04);
        imageView.addFrame(R.drawable.find_egg05);
        imageView.addFrame(R.drawable.find_egg06);
        imageView.addFrame(R.drawable.find_egg07);
        imageView.setOnFinishAnimationListener(new FAImageView.OnFinishAnimationListener() {
            @Override
            public void onFinishAnimation(boolean playedToEnd) {
                messageView.setVisibility(View.VISIBLE);
            }
        });
        root.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        messageView.setGravity(Gravity.CENTER);
        messageView.setVisibility(View.INVISIBLE);
        root.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        Window win = getWindow();
        // The window is stretched to MATCH_PARENT in both directions so the clickable root covers
        // the whole screen, and a tap beside the egg still closes the dialog.
        win.setBackgroundDrawableResource(R.drawable.transparent);
        win.setWindowAnimations(R.style.PopupAnimation);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0.2f;
        win.setAttributes(lp);
        win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /** Plays the egg from its first frame, with the message hidden until the end. */
    @Override
    public void show() {
        super.show();
        // The message is hidden again on every show, since a dialog shown a second time would
        // still display it from the previous run.
        messageView.setVisibility(View.INVISIBLE);
        imageView.startFrameAnimation();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Stopping the frames here keeps a dismissed dialog from animating on.
        imageView.stopAnimation();
    }
}
