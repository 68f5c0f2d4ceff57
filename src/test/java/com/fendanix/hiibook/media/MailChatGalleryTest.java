/*
 * Runs the mail conversation screens end to end through a MailTab. Before each test a user logs
 * in, a message is delivered and pulled into the list, and the conversation is opened from the
 * chats list; after each test the tab is closed. Pictures reach the conversation either through
 * the result of the doodle screen or through the photo picker and doodle screen, and a video
 * arrives as a pushed message. Tapping a row opens the matching gallery, whose title-bar menu
 * starts the save screen and carries the shown attachment as its tag. Two tests build the pager
 * for a single message directly from a message that holds two pictures.
 */
package com.fendanix.hiibook.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.custom.listviews.view.XListView;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AllPicCheckActivity;
import com.fendanix.hiibook.activitys.AllPicSingleCheckActivity;
import com.fendanix.hiibook.activitys.AttachPicGalleryActivity;
import com.fendanix.hiibook.activitys.FileSavePathActivity;
import com.fendanix.hiibook.activitys.MailChattingActivity;
import com.fendanix.hiibook.activitys.TuyaActivity;
import com.fendanix.hiibook.activitys.VideoPlayActivity;
import com.fendanix.hiibook.config.ServerAddress;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MeetingAnnexsLocal;
import com.fendanix.hiibook.fragments.MainMailChildAllFragment;
import com.fendanix.hiibook.fragments.MainMailChildChatFragment;
import com.fendanix.hiibook.mail.Compose;
import com.fendanix.hiibook.mail.MailTab;
import com.fendanix.hiibook.model.MailUserMessage;
import com.fendanix.hiibook.services.HiibookPushService;
import com.fendanix.hiibook.utils.FileMergeUtils;
import com.fendanix.hiibook.utils.RecordUtil;
import com.fendanix.hiibook.views.photopicker.PhotoPickerActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.push.PushServer;
import standin.server.files.FileArea;

/** Pictures and doodles sent in a mail conversation open in the galleries: browse, listen, save. */
@RunWith(RobolectricTestRunner.class)
public class MailChatGalleryTest {

    /**
     * JUnit makes a new test instance for every test method, so each test gets its own tab, and
     * nothing held here carries over to the next test.
     */
    private final MailTab tab = new MailTab();
    private MailChattingActivity chat;

    /** Ann logs in from the launcher and opens her conversation with Carl from the chats list. */
    @Before
    public void openConversation() throws Exception {
        tab.open("ann");
        shadowOf(tab.main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tab.deliver("carl@hiibook.test", "Trip", "Pictures follow.");
        XListView all = (XListView) tab.child(MainMailChildAllFragment.class).getView().findViewById(R.id.mail);
        MailTab.pull(all);
        ListView chats = (ListView) tab.child(MainMailChildChatFragment.class).getView().findViewById(R.id.mail);
        MailTab.waitFor("the conversation", () -> MailTab.rows(chats).getCount() == 3);
        chats.performItemClick(null, 3, 0);
        chat = MailTab.next(tab.main, MailChattingActivity.class);
    }

    @After
    public void close() {
        tab.close();
    }

    /** The doodle screen (started by the chat's doodle button) hands back the file; it is sent as a message. */
    private void sendDoodle(File file) throws Exception {
        final ListView list = (ListView) chat.findViewById(R.id.listView1);
        // The row count is taken before the send, so the wait below ends on exactly one new row,
        // however many rows were already there.
        final int rows = MailTab.rows(list).getCount();
        chat.findViewById(R.id.tuya).performClick();
        ShadowActivity.IntentForResult doodle = shadowOf(chat).getNextStartedActivityForResult();
        // Same result as the doodle screen would return: code 102 with the file path in the
        // selCamera extra.
        shadowOf(chat).receiveResult(doodle.intent, 102, new Intent().putExtra("selCamera", file.getPath()));
        MailTab.waitFor("the message", () -> MailTab.rows(list).getCount() == rows + 1);
    }

    /** Taps the picture of the conversation's row. */
    private Activity open(int row, Class<? extends Activity> gallery) {
        ListView list = (ListView) chat.findViewById(R.id.listView1);
        // A fresh view of the given row is built, and clicking its content view starts the gallery
        // of the expected class.
        MailTab.rows(list).getView(row, null, list).findViewById(R.id.content).performClick();
        return MailTab.next(chat, gallery);
    }

    private static String saved(Activity gallery) {
        // The title-bar menu starts the save screen. The attachment shown is read back from the
        // menu view's tag, so the returned name tells which picture is currently on screen.
        gallery.findViewById(R.id.main_title).findViewById(R.id.menu).performClick();
        Intent save = shadowOf(gallery).getNextStartedActivity();
        assertEquals(FileSavePathActivity.class.getName(), save.getComponent().getClassName());
        return ((MailAttachment) gallery.findViewById(R.id.menu).getTag()).getName();
    }

    @Test
    public void pictureOpensWithTheConversationsOtherPicturesAndIsSaved() throws Exception {
        File dir = chat.getCacheDir();
        sendDoodle(Media.picture(new File(dir, "first.png"), null));
        // The short pause keeps the two sends apart in time before the second picture goes out.
        Thread.sleep(5);
        sendDoodle(Media.picture(new File(dir, "second.png"), null));
        final AllPicCheckActivity gallery = (AllPicCheckActivity) open(
                MailTab.rows((ListView) chat.findViewById(R.id.listView1)).getCount() - 2, AllPicCheckActivity.class);
        assertEquals("first.png", saved(gallery));

        // Moving the pager loads the conversation's newer picture in front and keeps the opened one shown.
        final ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        // A fake drag that begins and ends without moving sets off the pager's scroll handling
        // without changing the page.
        pager.beginFakeDrag();
        pager.endFakeDrag();
        MailTab.waitFor("the newer picture", () -> pager.getAdapter().getCount() == 2);
        // The newer picture is put in front at index 0, which pushes the opened picture to index 1
        // where it stays current.
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // The title is the page position plus one over the count: page 0 of 2 reads 1/2.
        assertEquals("1/2", ((TextView) gallery.findViewById(R.id.title)).getText().toString());
        assertEquals("second.png", saved(gallery));
    }

    /** A mail message holding two pictures, first.png and second.png. */
    private MailUserMessage twoPictures() throws Exception {
        MailUserMessage message = new MailUserMessage();
        // The message starts with an empty attachment list, so the loop can add to it.
        message.setAttachs(new ArrayList<MailAttachment>());
        for (String name : new String[] {"first.png", "second.png"}) {
            MailAttachment picture = new MailAttachment();
            picture.setName(name);
            // Each attachment points at a real PNG in the cache folder, so the pager has a file to
            // load.
            picture.setPath(Media.picture(new File(chat.getCacheDir(), name), null).getPath());
            message.getAttachs().add(picture);
        }
        return message;
    }

    /** The mail pictures' pager with delete: of two pictures, one is deleted and only one page stays. */
    @Test
    public void pictureDeletedDownToOneLeavesOnePage() throws Exception {
        MailUserMessage message = twoPictures();
        Activity gallery = Robolectric.buildActivity(AllPicSingleCheckActivity.class,
                AllPicSingleCheckActivity.actionActivityIntent(chat, message, false, 0)).setup().get();
        // One title-bar menu tap on the pager of two pictures removes a page, leaving one child.
        gallery.findViewById(R.id.main_title).findViewById(R.id.menu).performClick();
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.pager)).getChildCount());
    }

    /** Of two pictures the second has a recording: it waits while the first is shown, and plays once its page is. */
    @Test
    public void pictureRecordingPlaysOnlyWhenItsPageIsShown() throws Exception {
        final List<DataSource> played = Collections.synchronizedList(new ArrayList<DataSource>());
        // Every data source the media player shadow prepares is recorded and given a 2000 ms
        // duration, so the test can see which recordings were asked to play. The synchronized list
        // is needed because the wait reads it while player threads add to it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
        MailUserMessage message = twoPictures();
        File voice = new File(chat.getCacheDir(), "second.mp3");
        // A few bytes are written so the recording file exists and is not empty.
        Files.write(voice.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The mark of the second attachment holds the recording path. Its data source is built
        // from the same path, so contains() matches what the player is given.
        message.getAttachs().get(1).setMark(voice.getPath());
        final DataSource second = DataSource.toDataSource(voice.getPath());
        Activity gallery = Robolectric.buildActivity(AllPicSingleCheckActivity.class,
                AllPicSingleCheckActivity.actionActivityIntent(chat, message, false, 0)).setup().get();
        final ViewPager pager = (ViewPager) gallery.findViewById(R.id.pager);
        // The adapter's private recordUtil field is read so that its playing flag can end the
        // wait.
        final RecordUtil player = ReflectionHelpers.getField(pager.getAdapter(), "recordUtil");
        // Both pages are built, the second off screen, and their pictures shown; a play asked for has reached the player.
        Media.waitFor(() -> pager.getChildCount() == 2
                && ImageLoader.getInstance().getLoadingUriForView((ImageView) pager.getChildAt(0).findViewById(R.id.imageView1)) == null
                && ImageLoader.getInstance().getLoadingUriForView((ImageView) pager.getChildAt(1).findViewById(R.id.imageView1)) == null
                && (played.contains(second) || !ReflectionHelpers.<Boolean>getField(player, "playing")));
        // Because the wait also let any pending play settle, a missing entry here means the first
        // page did not start the second recording.
        assertFalse(played.contains(second));
        // Showing page 1 has to start that recording.
        pager.setCurrentItem(1);
        Media.waitFor(() -> played.contains(second));
    }

    /** The chat's photo button, the album picked from: one photo goes to the doodle screen, text and voice added. */
    @Test
    public void photoDoodledWithTextAndVoiceIsSentAndOpensInTheDoodleGallery() throws Exception {
        // The picture list is static and lasts across tests, so it is cleared before the one photo
        // is added.
        Media.MediaStoreProvider.PICTURES.clear();
        Media.MediaStoreProvider.PICTURES.add(Media.picture("DCIM/Camera/beach.png", null).getPath());
        // Registered under the media store authority, so the picker's image query gets this cursor
        // listing beach.png.
        Robolectric.setupContentProvider(Media.MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.photo).performClick();
        // The album entry of the photo button's menu is chosen by its label string.
        Compose.tapMenu(chat.getString(R.string.headerbg_eggfind_dialog_tag_txt));
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick.intent).setup().get();
        PhotoTest.tile(picker, 1).performClick();
        picker.findViewById(R.id.commit).performClick();
        // After the commit, the picker starts the doodle screen for a result instead of returning
        // at once.
        ShadowActivity.IntentForResult doodle = shadowOf(picker).getNextStartedActivityForResult();
        final TuyaActivity tuya = Robolectric.buildActivity(TuyaActivity.class, doodle.intent).setup().get();
        tuya.findViewById(R.id.tool_write).performClick();
        ((EditText) tuya.findViewById(R.id.editText1)).setText("hello");
        tuya.findViewById(R.id.tool_voice).performClick();
        // Recording is held for 600 ms; the recorded path is kept to check later that the file was
        // removed.
        String voice = PhotoTest.pressToRecord(tuya, 600).getFilePath();
        tuya.findViewById(R.id.voic_play_icon).performClick();
        // Playback of the recording is awaited through the play icon's tag reaching 2 before
        // sending.
        Media.waitFor(() -> Integer.valueOf(2).equals(tuya.findViewById(R.id.voic_play_icon).getTag()));
        tuya.findViewById(R.id.tool_send).performClick();
        Media.waitFor(() -> tuya.isFinishing());
        // Results are passed on by hand, innermost first: the doodle screen's result goes to the
        // picker, then the picker's code and intent go to the chat.
        shadowOf(picker).receiveResult(doodle.intent, 102, shadowOf(tuya).getResultIntent());
        final ListView list = (ListView) chat.findViewById(R.id.listView1);
        final int rows = MailTab.rows(list).getCount();
        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        MailTab.waitFor("the message", () -> MailTab.rows(list).getCount() == rows + 1);

        File sent = new File(shadowOf(tuya).getResultIntent().getStringExtra("selCamera"));
        Activity gallery = open(rows, AttachPicGalleryActivity.class);
        // The sent file is split into an .mp3 and a .jpg beside it, named by swapping the
        // extension, and both must end up non-empty.
        final File said = new File(FileMergeUtils.replaceExtension(sent.getPath(), ".mp3"));
        MailTab.waitFor("the voice split out", () -> said.length() > 0
                && new File(FileMergeUtils.replaceExtension(sent.getPath(), ".jpg")).length() > 0);
        // The recording made on the doodle screen is gone once it has been merged into the sent
        // file.
        assertFalse(new File(voice).exists());
        gallery.findViewById(R.id.main_title).findViewById(R.id.menu).performClick();
        assertEquals(FileSavePathActivity.class.getName(),
                shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        // The gallery's menu tag names the file that the doodle screen returned.
        assertEquals(sent.getName(), ((MeetingAnnexsLocal) gallery.findViewById(R.id.menu).getTag()).getAnnexName());
    }

    /** Carl's video reply, pushed as the server does, tapped in the conversation: downloaded, then played. */
    @Test
    public void videoFromCarlIsDownloadedAndPlayed() throws Exception {
        PushServer push = new PushServer();
        push.start(0);
        // The property points the push address at this server before the push service is created.
        System.setProperty(ServerAddress.PUSH_PROPERTY, push.baseUrl());
        // The service is created and given one start command, with flags 0 and start id 1.
        Robolectric.buildService(HiibookPushService.class).create().startCommand(0, 1);
        // Waiting until the server sees the user online keeps the push below from being sent
        // before the service is listening.
        Media.waitFor(() -> push.isOnline(tab.me));
        byte[] clip = {0, 0, 0, 24, 'f', 't', 'y', 'p'};
        // The clip is stored at the path that the pushed message's download link names.
        tab.world.api.files().put("/files/cd34/trip.mp4", clip);
        final ListView list = (ListView) chat.findViewById(R.id.listView1);
        final int rows = MailTab.rows(list).getCount();
        // The payload carries code 200, a message from the other party stamped with the current
        // time, and a file list whose path is the API's download URL for the stored clip, 8 bytes
        // long to match the clip.
        push.send(tab.me, 200, "{emailmsg:{msgid:7,email:'carl@hiibook.test',datetime:" + System.currentTimeMillis()
                + "},filelist:{fileName:'trip.mp4',length:8,filePath:'" + tab.world.api.baseUrl()
                + FileArea.DOWNLOAD_PATH + "?path=/files/cd34/trip.mp4'}}");
        MailTab.waitFor("the video", () -> MailTab.rows(list).getCount() == rows + 1);
        VideoPlayActivity player = (VideoPlayActivity) open(rows, VideoPlayActivity.class);
        final ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView1));
        // The video path is only set once the download has finished.
        Media.waitFor(() -> video.getVideoPath() != null);
        // The downloaded file holds exactly the stored clip bytes.
        assertArrayEquals(clip, Files.readAllBytes(new File(video.getVideoPath()).toPath()));
        // The media player shadow needs media info for a data source before prepare, so a 3000 ms
        // entry is added under the video's path. The view's prepared listener is then fired by
        // hand with this player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getVideoPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer media = new MediaPlayer();
        media.setDataSource(video.getVideoPath());
        media.prepare();
        video.getOnPreparedListener().onPrepared(media);
        // The prepared listener starts playback.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        push.stop();
    }
}
