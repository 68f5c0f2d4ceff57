/*
 * Drives the compose screen's photo paths under Robolectric. Before each test, ten picture files
 * are written and their paths are served from a media-store provider. The album picker is opened
 * from the compose screen's attachment menu, and its result is fed back to the compose screen so
 * the attachment strip can be counted. The camera tile is followed through the doodle screen and
 * the take-photo screen. A camera app is registered with the package manager so the capture intent
 * resolves, and each screen's result is handed back to the screen that started it. The fields
 * carry the last picture, the mail world, the compose screen and the picker request between the
 * helpers and the tests.
 */
package com.fendanix.hiibook.media;

import static org.junit.Assert.assertEquals;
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
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ListView;

import com.czt.mp3recorder.MP3Recorder;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.accounts.MailWorld;
import com.fendanix.hiibook.activitys.WriteEmailActivity;
import com.fendanix.hiibook.mail.Compose;
import com.fendanix.hiibook.activitys.TakePhotoActivity;
import com.fendanix.hiibook.activitys.TuyaActivity;
import com.fendanix.hiibook.views.photopicker.PhotoPickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The album picker and the camera from the compose screen (the device's camera and microphone are Robolectric's). */
@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    /**
     * Left at the last picture the setup loop writes (index 9, under Pictures/Shots), which the
     * voice test hands to the doodle screen.
     */
    private File picture;
    /**
     * Set only by pickerFromCompose, so it stays null in tests that build the doodle screen
     * directly; stop() checks for that.
     */
    private MailWorld world;
    private WriteEmailActivity write;
    /**
     * The compose screen's request to the picker; attached() replays its intent so the picker's
     * answer arrives as a reply to that same request.
     */
    private ShadowActivity.IntentForResult pick;

    @Before
    public void pictures() throws Exception {
        // The list is reached through the class, so it lives across tests; clearing it first keeps
        // every test at exactly ten paths.
        Media.MediaStoreProvider.PICTURES.clear();
        for (int i = 0; i < 10; i++) {
            // Indices 0 and 1 go under DCIM/Camera and 2 to 9 under Pictures/Shots, so the
            // pictures fall into two folders.
            picture = Media.picture((i < 2 ? "DCIM/Camera/" : "Pictures/Shots/") + i + ".png", null);
            Media.MediaStoreProvider.PICTURES.add(picture.getPath());
        }
        // Registering the provider under MediaStore's authority sends the picker's media-store
        // queries to the PICTURES list filled above.
        Robolectric.setupContentProvider(Media.MediaStoreProvider.class, MediaStore.AUTHORITY);
        // Camera, storage and microphone are granted up front so no screen stops at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void stop() {
        // Tests that never call pickerFromCompose leave world null and have nothing to stop.
        if (world != null) {
            world.stop();
        }
    }

    /** Logged in from the launcher, the compose screen's add-attachment menu opens the album. */
    private PhotoPickerActivity pickerFromCompose() throws Exception {
        Compose.freshControllers();
        world = new MailWorld().start();
        // The user ann logs in through the launcher, and the compose screen is opened from the
        // main screen that results.
        write = Compose.open(MailWorld.loginToMain(world.addUser("ann")));
        write.findViewById(R.id.imv_attachment).performClick();
        Compose.tapMenu(write.getString(R.string.mail_chat_pop_picSelPhoto));
        // The menu choice starts the picker for a result; the recorded request gives the intent
        // the picker is built with here and the request intent attached() answers later.
        pick = shadowOf(write).getNextStartedActivityForResult();
        return Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
    }

    /** The picker's answer reaches the compose screen; its attachments. */
    private int attached(PhotoPickerActivity picker) {
        // The picker's result code and intent are delivered as the compose screen's answer to the
        // original request; the count is then read from the attachment strip's adapter.
        shadowOf(write).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return ((RecyclerView) write.findViewById(R.id.selRecyleView)).getAdapter().getItemCount();
    }

    /**
     * Position 0 is the camera tile, so pictures start at position 1. The grid gets its adapter
     * only after loading, hence the wait. Each call builds a fresh row view with getView and
     * returns its wrap_layout child, the view that takes the click.
     */
    static View tile(PhotoPickerActivity activity, int position) throws Exception {
        final GridView grid = (GridView) activity.findViewById(R.id.photo_gridview);
        Media.waitFor(() -> grid.getAdapter() != null);
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.wrap_layout);
    }

    @Test
    public void pickerListsFoldersAndReturnsTheSelectionUpToTheLimit() throws Exception {
        PhotoPickerActivity activity = pickerFromCompose();
        // Positions 1 to 10 are the ten pictures; only nine are kept, so the tenth click produces
        // the toast checked next.
        for (int i = 1; i <= 10; i++) {
            tile(activity, i).performClick();
        }
        assertEquals("已经达到选择上线", ShadowToast.getTextOfLatestToast());

        // Tapping the folder name opens the folder list; the two picture folders plus one more
        // entry give three rows.
        activity.findViewById(R.id.floder_name).performClick();
        ListView folders = (ListView) activity.findViewById(R.id.listview_floder);
        assertEquals(3, folders.getAdapter().getCount());

        // Commit answers with result code 115 and the selected paths under EXTRA_PHOTOS, and
        // finishes the picker.
        activity.findViewById(R.id.commit).performClick();
        assertEquals(115, shadowOf(activity).getResultCode());
        ArrayList<String> paths = shadowOf(activity).getResultIntent()
                .getStringArrayListExtra(PhotoPickerActivity.EXTRA_PHOTOS);
        assertEquals(9, paths.size());
        assertTrue(activity.isFinishing());
        // The nine returned paths become nine items in the compose screen's attachment strip.
        assertEquals(9, attached(activity));
    }

    @Test
    public void cameraTileTakesAPhotoThroughTheDoodleScreen() throws Exception {
        PhotoPickerActivity activity = pickerFromCompose();
        // The camera tile starts the doodle screen, and building that screen at once starts the
        // take-photo screen with request code 116.
        tile(activity, 0).performClick();
        ShadowActivity.IntentForResult tuyaRequest = shadowOf(activity).getNextStartedActivityForResult();
        TuyaActivity tuya = Robolectric.buildActivity(TuyaActivity.class, tuyaRequest.intent).setup().get();
        ShadowActivity.IntentForResult takeRequest = shadowOf(tuya).getNextStartedActivityForResult();
        assertEquals(116, takeRequest.requestCode);

        // The device's camera app.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an activity for ACTION_IMAGE_CAPTURE the take-photo screen gives up, as the next
        // test shows; this entry makes the capture intent resolve.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(capture, camera);
        TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class, takeRequest.intent).setup().get();
        ShadowActivity.IntentForResult cameraRequest = shadowOf(take).getNextStartedActivityForResult();
        // The take-photo screen names its output file in EXTRA_OUTPUT; a picture is written at
        // that path, as a camera app would, before RESULT_OK is returned.
        Uri output = cameraRequest.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Media.picture(new File(output.getPath()), null);
        // The reply carries no data intent, so the screen must work from the output path it chose;
        // it then answers 116.
        shadowOf(take).receiveResult(cameraRequest.intent, Activity.RESULT_OK, null);
        assertEquals(116, shadowOf(take).getResultCode());

        // The doodle screen receives the photo; Send finishes it off the main path, hence the
        // wait, with code 102 and the photo's path under selCamera.
        shadowOf(tuya).receiveResult(takeRequest.intent, 116, shadowOf(take).getResultIntent());
        tuya.findViewById(R.id.tool_send).performClick();
        Media.waitFor(() -> tuya.isFinishing());
        assertEquals(102, shadowOf(tuya).getResultCode());
        assertEquals(output.getPath(), shadowOf(tuya).getResultIntent().getStringExtra("selCamera"));

        // The picker receives the doodle screen's answer and passes it on with the same code 102,
        // which the compose screen turns into one attachment.
        shadowOf(activity).receiveResult(tuyaRequest.intent, 102, shadowOf(tuya).getResultIntent());
        assertEquals(102, shadowOf(activity).getResultCode());
        assertEquals(1, attached(activity));
    }

    @Test
    public void withoutACameraAppNoPhotoIsTakenAndTheDoodleScreenCloses() {
        // Built straight from createIntent, so no world is started. No camera app is registered
        // here, so the take-photo screen finishes at once with RESULT_CANCELED, and the doodle
        // screen closes when it gets that answer.
        TuyaActivity tuya = Robolectric.buildActivity(TuyaActivity.class,
                TuyaActivity.createIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        ShadowActivity.IntentForResult takeRequest = shadowOf(tuya).getNextStartedActivityForResult();
        TakePhotoActivity take = Robolectric.buildActivity(TakePhotoActivity.class, takeRequest.intent).setup().get();
        assertTrue(take.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(take).getResultCode());
        shadowOf(tuya).receiveResult(takeRequest.intent, Activity.RESULT_CANCELED, null);
        assertTrue(tuya.isFinishing());
    }

    /**
     * Pressing the voice button starts the doodle screen's private mp3Recorder, which is read by
     * reflection. A few bytes are written to its file, and a 2000 ms length is registered so the
     * screen's player can measure the clip. After millis ms the press is released.
     */
    static MP3Recorder pressToRecord(TuyaActivity tuya, long millis) throws Exception {
        View press = tuya.findViewById(R.id.voic_press_icon);
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        MP3Recorder recorder = ReflectionHelpers.getField(tuya, "mp3Recorder");
        assertTrue(recorder.isRecording());
        // The microphone's bytes, and what the device's player reads from them.
        FileOutputStream out = new FileOutputStream(recorder.getFilePath());
        out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'M', '4', 'A', ' '});
        out.close();
        // ShadowMediaPlayer keys media info by data source, and a Uri source and a path source are
        // different keys, so the length is registered both ways.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(tuya, Uri.parse(recorder.getFilePath())),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorder.getFilePath()),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Both motion events carry time 0, so any hold length the screen sees has to come from the
        // clock between them.
        Thread.sleep(millis);
        press.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        return recorder;
    }

    @Test
    public void aVoicePressUnderHalfASecondKeepsNoClip() throws Exception {
        TuyaActivity tuya = Robolectric.buildActivity(TuyaActivity.class, TuyaActivity.createIntent(
                RuntimeEnvironment.getApplication(), 2, true, TuyaActivity.actionSend, picture.getPath())).setup().get();
        tuya.findViewById(R.id.tool_voice).performClick();
        // A hold of 0 ms is under half a second, so the screen shows the too-short toast and
        // leaves voicePath null.
        pressToRecord(tuya, 0);
        assertEquals(tuya.getString(R.string.tip_video_short_agin), ShadowToast.getTextOfLatestToast());
        assertNull(ReflectionHelpers.getField(tuya, "voicePath"));
    }
}
