/*
 * Builds a black frame with a centred VideoView and a send label at the bottom right, then plays
 * the given path and loops it once the player is prepared. The listener is a static field: a
 * caller sets it before starting this screen, and it stays set after the screen closes. Tapping
 * send reports the path to the listener and closes the screen. Playback pauses in onPause and
 * starts again in onResume.
 */
package com.fendanix.hiibook.video.ui;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.fendanix.hiibook.R;

/**
 * Plays a recorded video (path in EXTRA_VIDEO_PATH) in a loop and lets the user pick it: the send
 * button hands the path to the listener set by the screen that asked for a video, then closes.
 * The views are built in code (no layout names them).
 */
public class PlayVideoActiviy extends Activity {

    public static final String EXTRA_VIDEO_PATH = "extra_video_path";

    /**
     * Told the picked video's path.
     */
    public interface PickFinishListener {
        void onPickFinish(String path);
    }

    /**
     * Static, so it does not depend on any one instance of this screen; it keeps whatever the
     * caller's listener refers to until setPickFinishListener is called again.
     */
    private static PickFinishListener pickFinishListener;

    private VideoView videoView;
    private String videoPath;

    public static void setPickFinishListener(PickFinishListener listener) {
        pickFinishListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra is not checked for: the path is passed as it is to the player and to the
        // listener.
        videoPath = getIntent().getStringExtra(EXTRA_VIDEO_PATH);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        TextView sendView = new TextView(this);
        sendView.setText(R.string.mail_takeVideo_send);
        sendView.setTextColor(Color.WHITE);
        sendView.setTextSize(18);
        // 16 dp converted to pixels by the screen density; for example, 48 px at density 3.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        sendView.setPadding(padding, padding, padding, padding);
        root.addView(sendView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        setContentView(root);

        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickVideo();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set inside onPrepared because the MediaPlayer is only handed out once
                // VideoView has prepared it.
                mp.setLooping(true);
            }
        });
        videoView.setVideoPath(videoPath);
        // A start requested before preparation has finished is held by VideoView, and playback
        // begins once the video is ready.
        videoView.start();
    }

    private void pickVideo() {
        if (pickFinishListener != null) {
            // Called before finish, so the receiving screen gets the path while this one is still
            // alive; with no listener set, the screen just closes.
            pickFinishListener.onPickFinish(videoPath);
        }
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause: playback starts again whenever the screen comes back to the front,
        // and this also runs right after onCreate.
        videoView.start();
    }
}
