package com.fendanix.hiibook.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.czt.mp3recorder.MP3Recorder;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.TakePhotoActivity;
import com.fendanix.hiibook.activitys.TuyaActivity;
import com.fendanix.hiibook.utils.FileMergeUtils;
import com.fendanix.hiibook.views.photopicker.PhotoPickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Photo picker, camera, doodle with text and voice (the device's camera and microphone are Robolectric's). */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    private File a;
    private File b;
    private File c;

    @Before
    public void pictures() throws Exception {
        a = Media.picture("DCIM/Camera/a.png", null);
        b = Media.picture("DCIM/Camera/b.png", null);
        c = Media.picture("Pictures/Shots/c.png", null);
        Media.MediaStoreProvider.PICTURES.clear();
        Media.MediaStoreProvider.PICTURES.addAll(Arrays.asList(a.getPath(), b.getPath(), c.getPath()));
        Robolectric.setupContentProvider(Media.MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    private static Intent picker(int mode, int max) {
        // As DiscoverReleaseActivity (multi) and MeetChatActiviy (single) build it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPickerActivity.class);
        intent.putExtra("select_mode", mode);
        intent.putExtra("max_num", max);
        intent.putExtra("extra_need_tuya", mode == 0);
        intent.putExtra("is_show_camera", true);
        intent.putExtra("is_show_video", false);
        return intent;
    }

    static View tile(PhotoPickerActivity activity, int position) throws Exception {
        final GridView grid = (GridView) activity.findViewById(R.id.photo_gridview);
        Media.waitFor(() -> grid.getAdapter() != null);
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.wrap_layout);
    }

    @Test
    public void pickerListsFoldersAndReturnsTheSelectionUpToTheLimit() throws Exception {
        PhotoPickerActivity activity = Robolectric.buildActivity(PhotoPickerActivity.class, picker(1, 2))
                .setup().get();
        tile(activity, 1).performClick();
        tile(activity, 2).performClick();
        tile(activity, 3).performClick();
        assertEquals("已经达到选择上线", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.floder_name).performClick();
        ListView folders = (ListView) activity.findViewById(R.id.listview_floder);
        assertEquals(3, folders.getAdapter().getCount());

        activity.findViewById(R.id.commit).performClick();
        assertEquals(115, shadowOf(activity).getResultCode());
        ArrayList<String> paths = shadowOf(activity).getResultIntent()
                .getStringArrayListExtra(PhotoPickerActivity.EXTRA_PHOTOS);
        assertEquals(2, paths.size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraTileTakesAPhotoThroughTheDoodleScreen() throws Exception {
        PhotoPickerActivity activity = Robolectric.buildActivity(PhotoPickerActivity.class, picker(0, 9))
                .setup().get();
        tile(activity, 0).performClick();
        ShadowActivity.IntentForResult tuyaRequest = shadowOf(activity).getNextStartedActivityForResult();
        TuyaActivity tuya = Robolectric.buildActivity(TuyaActivity.class, tuyaRequest.intent).setup().get();
        ShadowActivity.IntentForResult takeRequest = shadowOf(tuya).getNextStartedActivityForResult();
        assertEquals(116, takeRequest.requestCode);

        // The device's camera app.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, camera);
        TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class, takeRequest.intent).setup().get();
        ShadowActivity.IntentForResult cameraRequest = shadowOf(take).getNextStartedActivityForResult();
        Uri output = cameraRequest.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Media.picture(new File(output.getPath()), null);
        shadowOf(take).receiveResult(cameraRequest.intent, Activity.RESULT_OK, null);
        assertEquals(116, shadowOf(take).getResultCode());

        shadowOf(tuya).receiveResult(takeRequest.intent, 116, shadowOf(take).getResultIntent());
        tuya.findViewById(R.id.tool_send).performClick();
        Media.waitFor(() -> tuya.isFinishing());
        assertEquals(102, shadowOf(tuya).getResultCode());
        assertEquals(output.getPath(), shadowOf(tuya).getResultIntent().getStringExtra("selCamera"));

        shadowOf(activity).receiveResult(tuyaRequest.intent, 102, shadowOf(tuya).getResultIntent());
        assertEquals(102, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutACameraAppNoPhotoIsTakenAndTheDoodleScreenCloses() {
        TuyaActivity tuya = Robolectric.buildActivity(TuyaActivity.class,
                TuyaActivity.createIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        ShadowActivity.IntentForResult takeRequest = shadowOf(tuya).getNextStartedActivityForResult();
        TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class, takeRequest.intent).setup().get();
        assertTrue(take.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(take).getResultCode());
        shadowOf(tuya).receiveResult(takeRequest.intent, Activity.RESULT_CANCELED, null);
        assertTrue(tuya.isFinishing());
    }

    static MP3Recorder pressToRecord(TuyaActivity tuya, long millis) throws Exception {
        View press = tuya.findViewById(R.id.voic_press_icon);
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        MP3Recorder recorder = ReflectionHelpers.getField(tuya, "mp3Recorder");
        assertTrue(recorder.isRecording());
        // The microphone's bytes, and what the device's player reads from them.
        FileOutputStream out = new FileOutputStream(recorder.getFilePath());
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
        out.close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tuya, Uri.parse(recorder.getFilePath())),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorder.getFilePath()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        Thread.sleep(millis);
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        return recorder;
    }

    @Test
    public void doodleWithTextAndVoiceIsSentAsOneMergedFile() throws Exception {
        // As the picker opens it for one picked photo.
        TuyaActivity tuya = Robolectric.buildActivity(TuyaActivity.class, TuyaActivity.createIntent(
                RuntimeEnvironment.getApplication(), 2, true, TuyaActivity.actionSend, a.getPath())).setup().get();
        tuya.findViewById(R.id.tool_write).performClick();
        ((EditText) tuya.findViewById(R.id.editText1)).setText("hello");
        tuya.findViewById(R.id.tool_voice).performClick();
        String voice = pressToRecord(tuya, 600).getFilePath();
        assertNull(ShadowToast.getTextOfLatestToast(), ShadowToast.getLatestToast());

        tuya.findViewById(R.id.voic_play_icon).performClick();
        Media.waitFor(() -> Integer.valueOf(2).equals(tuya.findViewById(R.id.voic_play_icon).getTag()));

        ShadowLooper.idleMainLooper();
        tuya.findViewById(R.id.tool_send).performClick();
        Media.waitFor(() -> tuya.isFinishing());
        assertEquals(102, shadowOf(tuya).getResultCode());
        String sent = shadowOf(tuya).getResultIntent().getStringExtra("selCamera");
        assertTrue(sent, sent.endsWith(".pvg") && new File(sent).exists());
        assertFalse(new File(voice).exists());
    }

    @Test
    public void aVoicePressUnderHalfASecondKeepsNoClip() throws Exception {
        TuyaActivity tuya = Robolectric.buildActivity(TuyaActivity.class, TuyaActivity.createIntent(
                RuntimeEnvironment.getApplication(), 2, true, TuyaActivity.actionSend, a.getPath())).setup().get();
        tuya.findViewById(R.id.tool_voice).performClick();
        pressToRecord(tuya, 0);
        assertEquals(tuya.getString(R.string.tip_video_short_agin), ShadowToast.getTextOfLatestToast());
        assertNull(ReflectionHelpers.getField(tuya, "voicePath"));
    }
}
