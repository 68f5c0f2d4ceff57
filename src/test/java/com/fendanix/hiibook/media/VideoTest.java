package com.fendanix.hiibook.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.VideoView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.SeeOnViewPaperActivity;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.video.ui.RecorderActivity;
import com.fendanix.hiibook.views.photopicker.PhotoPickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.server.ApiServer;
import standin.server.files.FileArea;

/** Record a video from the picker's video tile, and play a meeting's video (downloaded first when not here). */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private static final byte[] CLIP = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};

    private final ApiServer server = new ApiServer();

    @Before
    public void start() throws Exception {
        server.start(0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void videoTileRecordsAVideoAndHandsItBack() throws Exception {
        // As MeetChatActiviy opens the picker for a video.
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), PhotoPickerActivity.class);
        pick.putExtra("is_show_video", true);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        PhotoTest.tile(picker, 0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(RecorderActivity.class.getName(), request.intent.getComponent().getClassName());

        // The device's back camera, shown once the preview surface is there.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        RecorderActivity recorder = Robolectric.buildActivity(RecorderActivity.class, request.intent).setup().get();
        SurfaceHolder holder = ((SurfaceView) recorder.findViewById(R.id.surfaceview)).getHolder();
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) recorder.findViewById(R.id.surfaceview))
                .getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 640, 480);
        }

        recorder.findViewById(R.id.tool_takeVideo).performClick();
        String video = ReflectionHelpers.getField(recorder, "videoPath");
        FileOutputStream out = new FileOutputStream(video);   // what the camera recorded
        out.write(CLIP);
        out.close();
        recorder.findViewById(R.id.tool_takeVideo).performClick();
        ShadowLooper.idleMainLooper();
        recorder.findViewById(R.id.tool_Send_takeVideo).performClick();
        assertEquals(106, shadowOf(recorder).getResultCode());
        Intent result = shadowOf(recorder).getResultIntent();
        assertEquals(video, result.getStringExtra("selCameraVideo"));

        shadowOf(picker).receiveResult(request.intent, 106, result);
        assertEquals(106, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
    }

    private static VideoView show(MeetingAnnexsLocal annex) throws Exception {
        annex.setFileType(9);
        List<MeetingAnnexsLocal> annexes = new ArrayList<MeetingAnnexsLocal>();
        annexes.add(annex);
        // As YunFileActivity opens it for the tapped video.
        SeeOnViewPaperActivity activity = Robolectric.buildActivity(SeeOnViewPaperActivity.class,
                SeeOnViewPaperActivity.buildIntent(RuntimeEnvironment.getApplication(), (Serializable) annexes,
                        2, false, 0, null, null, null)).setup().get();
        ShadowLooper.idleMainLooper();
        return (VideoView) activity.findViewById(R.id.videoView1);
    }

    @Test
    public void meetingVideoIsDownloadedThenPlayed() throws Exception {
        server.files().put("/files/v1/clip.mp4", CLIP);
        MeetingAnnexsLocal annex = new MeetingAnnexsLocal();
        annex.setAnnexName("clip.mp4");
        annex.setAnnexPath(server.baseUrl() + FileArea.DOWNLOAD_PATH + "?path=/files/v1/clip.mp4");
        final ShadowVideoView player = shadowOf(show(annex));
        Media.waitFor(() -> player.getVideoPath() != null);
        assertEquals(annex.getTargetPathHashCodePath(), player.getVideoPath());
        assertArrayEquals(CLIP, Files.readAllBytes(new File(player.getVideoPath()).toPath()));

        // The device's player reads the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player.getVideoPath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer media = new MediaPlayer();
        media.setDataSource(player.getVideoPath());
        media.prepare();
        player.getOnPreparedListener().onPrepared(media);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void aVideoThePlayerCannotReadIsDeleted() throws Exception {
        File damaged = new File(Environment.getExternalStorageDirectory(), "hiibook/video/damaged.mp4");
        damaged.getParentFile().mkdirs();
        Files.write(damaged.toPath(), new byte[]{1, 2, 3});
        MeetingAnnexsLocal annex = new MeetingAnnexsLocal();
        annex.setAnnexName(damaged.getName());
        annex.setLocalPath(damaged.getPath());
        ShadowVideoView player = shadowOf(show(annex));
        assertEquals(damaged.getPath(), player.getVideoPath());
        player.getOnErrorListener().onError(null, 1, 0);
        assertFalse(damaged.exists());
    }
}
