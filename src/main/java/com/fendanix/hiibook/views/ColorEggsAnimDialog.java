/*
 * Shows a full-window dialog over a dimmed backdrop that plays a fixed sequence of drawable frames
 * once. onCreate builds the frame list and window settings and binds a finish listener that calls
 * the caller's listener and then cancels the dialog. show starts playback each time and first
 * stops any run still going. cancel, dismiss and onStop each stop playback if it is still running.
 */
package com.fendanix.hiibook.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.starter.kit.widget.animations.FAImageView;

/**
 * @attention 彩蛋动态效果框
 */
public class ColorEggsAnimDialog extends Dialog {
    /**
     * Passed to setInterval as the spacing between frames.
     */
    private static final int FRAME_INTERVAL = 120;
    private FAImageView imageView;
    /**
     * Caller's listener, called from bindFinishListener before the dialog cancels itself.
     */
    private FAImageView.OnFinishAnimationListener finishListener;
    /**
     * 动图类
     * <p/>
     * 1> 开始播放事件
     * 2> 正在播放事件
     * 3> 播放结束事件
     */
    private FAImageView.OnStartAnimationListener startListener;
    private FAImageView.OnFrameChangedListener frameListener;

    public void setOnFinishAnimationListener(FAImageView.OnFinishAnimationListener finishListener) {
        this.finishListener = finishListener;
    }

    public void setOnStartAnimationListener(FAImageView.OnStartAnimationListener startListener) {
        this.startListener = startListener;
    }

    public void setOnFrameChangedListener(FAImageView.OnFrameChangedListener frameListener) {
        this.frameListener = frameListener;
    }

    public ColorEggsAnimDialog(Context context) {
        super(context);
    }

    public ColorEggsAnimDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ColorEggsAnimDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // imageView exists only after this runs; Dialog calls onCreate during the first show,
        // before the rest of the show override runs.
        setContentView(R.layout.ui_dialog_color_eggs);

        imageView = (FAImageView) findViewById(R.id.image_anim_color_eggs);
        imageView.setInterval(FRAME_INTERVAL);
        // Played once; the finish callback then closes the dialog.
        imageView.setLoop(false);

        // Frames play in the order they are added.
        imageView.addFrame(R.drawable.find_egg00);
        imageView.addFrame(R.drawable.find_egg01);
        imageView.addFrame(R.drawable.find_egg02);
        imageView.addFrame(R.drawable.find_egg03);
        imageView.addFrame(R.drawable.find_egg04);
        imageView.addFrame(R.drawable.find_egg05);
        imageView.addFrame(R.drawable.find_egg06);
        imageView.addFrame(R.drawable.find_egg07);

        imageView.addFrame(R.drawable.find_egg10);
        imageView.addFrame(R.drawable.find_egg11);
        imageView.addFrame(R.drawable.find_egg12);
        imageView.addFrame(R.drawable.find_egg13);
        imageView.addFrame(R.drawable.find_egg14);
        imageView.addFrame(R.drawable.find_egg15);
        imageView.addFrame(R.drawable.find_egg16);
        imageView.addFrame(R.drawable.find_egg17);
        imageView.addFrame(R.drawable.find_egg18);

        imageView.addFrame(R.drawable.find_egg21);
        imageView.addFrame(R.drawable.find_egg22);

        Window win = this.getWindow();
        // A transparent window background with MATCH_PARENT size lets the layout cover the whole
        // window while the area behind is dimmed by 0.2.
        win.setBackgroundDrawableResource(R.drawable.transparent);
        win.setWindowAnimations(R.style.PopupAnimation);

        WindowManager.LayoutParams lp = win.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.dimAmount = 0.2f;// 设置背景区域变暗的程度，值为0.0f时候没有变暗效果，值为1.0f时背景区域全暗
        win.setAttributes(lp);
        win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);// 设置Dialog外其他区域是否变暗

        // Bound at the end of onCreate, so the listener is in place before show starts any
        // playback.
        bindFinishListener();
    }

    @Override
    public void show() {
        // After super.show, onCreate has run, so imageView is set; a playback still running is
        // stopped before it starts again.
        super.show();
        if (imageView != null && imageView.isAnimating()) {
            imageView.stopAnimation();
        }
        imageView.startFrameAnimation();
    }

    @Override
    public void cancel() {
        // Dialog.cancel also ends in dismiss, so the stop check here and the one in dismiss may
        // both run; the isAnimating test skips the stop once playback has already stopped.
        super.cancel();
        if (imageView != null && imageView.isAnimating()) {
            imageView.stopAnimation();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (imageView != null && imageView.isAnimating()) {
            imageView.stopAnimation();
        }
    }

    private void bindFinishListener() {
        imageView.setOnFinishAnimationListener(new FAImageView.OnFinishAnimationListener() {
            @Override
            public void onFinishAnimation(boolean playerOver) {
                // playerOver is passed on unchanged, and the dialog cancels itself whether or not
                // a listener is set.
                if (finishListener != null) {
                    finishListener.onFinishAnimation(playerOver);
                }

                ColorEggsAnimDialog.this.cancel();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (imageView != null && imageView.isAnimating()) {
            imageView.stopAnimation();
        }
    }
}
