/*
 * Checks the meeting chat's video button against Robolectric's camera, video view and media
 * player. Each test opens a meeting chat from Bob, with external storage mounted and the
 * permissions granted, and taps the video button, which starts a screen for a result. One test
 * records through RecorderActivity and hands its 106 answer back to the chat, then opens the sent
 * clip and plays it. The other hands the chat a damaged file directly and expects a player error
 * to delete it. Both open the clip from the chat through GalleryTest.open by file name.
 */
package com.fendanix.hiibook.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MeetChatActiviy;
import com.fendanix.hiibook.meet.MeetScreens;
import com.fendanix.hiibook.video.ui.RecorderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** The meeting chat's video button records a video, which is sent and then played from the chat. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest extends MeetScreens {

    /**
     * Written into the file the recorder names, so the clip that is sent is not empty.
     */
    private static final byte[] CLIP = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};

    private MeetChatActiviy chat;

    @Before
    public void openTheChat() throws Exception {
        // The damaged clip is written under the external storage directory, so storage is reported
        // mounted before the chat opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        chat = openChat(meetingFromBob("Video"));
        // Tapping the video button here leaves the chat's started-for-result request pending for
        // each test to pick up.
        chat.findViewById(R.id.bottome_edit_group).findViewById(R.id.video).performClick();
    }

    @Test
    public void recordedVideoIsSentAndPlayed() throws Exception {
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        // The device's back camera, shown once the preview surface is there.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The camera info is registered at index 0 before the recorder is built, so opening camera
        // 0 finds a back-facing camera.
        ShadowCamera.addCameraInfo(0, back);
        RecorderActivity recorder = next(chat, RecorderActivity.class);
        SurfaceView surface = (SurfaceView) recorder.findViewById(R.id.surfaceview);
        // The fake surface holder does not create a surface itself; calling each registered
        // callback with created and a 640 by 480 change gives the recorder its preview.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), 0, 640, 480);
        }
        // The first tap starts recording and sets videoPath; the second tap stops it, and idling
        // the main looper runs the work it posts before Send.
        recorder.findViewById(R.id.tool_takeVideo).performClick();
        String video = ReflectionHelpers.getField(recorder, "videoPath");
        FileOutputStream out = new FileOutputStream(video);   // what the camera recorded
        out.write(CLIP);
        out.close();
        recorder.findViewById(R.id.tool_takeVideo).performClick();
        ShadowLooper.idleMainLooper();
        recorder.findViewById(R.id.tool_Send_takeVideo).performClick();
        // Send answers 106, which is handed to the chat as the reply to the request taken at the
        // start.
        assertEquals(106, shadowOf(recorder).getResultCode());
        shadowOf(chat).receiveResult(request.intent, 106, shadowOf(recorder).getResultIntent());

        // The clip is found in the chat by file name; its video view must point at the exact path
        // the recorder wrote.
        ShadowVideoView player = shadowOf((VideoView) GalleryTest.open(chat, new File(video).getName())
                .findViewById(R.id.videoView1));
        assertEquals(video, player.getVideoPath());
        // The device's player reads the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(3000, 0));
        // A real MediaPlayer prepared on the 3000 ms info is handed to the view's prepared
        // listener, which must move the view to START.
        MediaPlayer media = new MediaPlayer();
        media.setDataSource(video);
        media.prepare();
        player.getOnPreparedListener().onPrepared(media);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void aVideoThePlayerCannotReadIsDeleted() throws Exception {
        File damaged = new File(Environment.getExternalStorageDirectory(), "hiibook/video/damaged.mp4");
        damaged.getParentFile().mkdirs();
        Files.write(damaged.toPath(), new byte[]{1, 2, 3});
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        // Recording is skipped: the chat gets 106 with the damaged path under selCameraVideo, the
        // same key a recorder answer would use.
        shadowOf(chat).receiveResult(request.intent, 106, new Intent().putExtra("selCameraVideo", damaged.getPath()));
        ShadowVideoView player = shadowOf((VideoView) GalleryTest.open(chat, damaged.getName())
                .findViewById(R.id.videoView1));
        assertEquals(damaged.getPath(), player.getVideoPath());
        // An error with what 1 and extra 0 reaches the chat's listener, which must delete the
        // unreadable file.
        player.getOnErrorListener().onError(null, 1, 0);
        assertFalse(damaged.exists());
    }
}
