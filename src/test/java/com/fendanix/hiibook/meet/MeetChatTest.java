/*
 * Exercises the meeting chat's message kinds and its selection menu against the test server
 * reached through api. Photo, doodle, video and file buttons are answered by feeding the chat a
 * result intent, as the started screen would, and a press and hold records a voice clip. The tests
 * then check the server's replies, the stored files and the pushes to Bob. Static helpers, also
 * used by other tests, find a line's row, select it by long press and checkbox, read the
 * role-dependent colour of the forward button, and fetch a stored file or a local reply row.
 * Server work is asynchronous, so each test waits with await for the expected reply count before
 * asserting.
 */
package com.fendanix.hiibook.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.czt.mp3recorder.MP3Recorder;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MeetChatActiviy;
import com.fendanix.hiibook.activitys.MeetTransmitToActivity;
import com.fendanix.hiibook.adapters.MeetChatAdapter;
import com.fendanix.hiibook.entitys.MailAttachment;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.server.meet.MeetState;

/** The meeting chat: photo, doodle, video, file and voice messages through the storage; copy and local delete. */
@RunWith(RobolectricTestRunner.class)
public class MeetChatTest extends MeetScreens {

    @Before
    public void grantCameraAndFiles() {
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    /**
     * The content is "bytes of " plus the name, so a stored file can be checked against its name:
     * notes.txt must come back as "bytes of notes.txt".
     */
    static File file(String name) throws Exception {
        File file = new File(MyApplication.getInstance().getCacheDir(), name);
        Files.write(file.toPath(), ("bytes of " + name).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The screen the chat started for a result answers with the file under the key. */
    static void answer(MeetChatActiviy chat, int resultCode, String key, String value) {
        // Takes the next pending started-for-result request, so each answer must follow the button
        // that started a screen, in the same order.
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(request.intent, resultCode, new Intent().putExtra(key, value));
    }

    static View button(MeetChatActiviy chat, int id) {
        // The message buttons are looked up inside the bottom edit group rather than across the
        // whole screen.
        return chat.findViewById(R.id.bottome_edit_group).findViewById(id);
    }

    static byte[] stored(String key) throws Exception {
        Response response = new OkHttpClient().newCall(new Request.Builder()
                .url(api.baseUrl() + "/file/download?path=" + key).build()).execute();
        // The key is the assertion message, so a failed download names the file it was fetching.
        assertEquals(key, 200, response.code());
        return response.body().bytes();
    }

    static MeetChatAdapter chatAdapter(MeetChatActiviy chat) {
        ListAdapter adapter = ((ListView) chat.findViewById(R.id.listView1)).getAdapter();
        // The list view can wrap its adapter; unwrapping goes on until a non-wrapper is reached,
        // which must be the chat adapter or the cast fails.
        while (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return (MeetChatAdapter) adapter;
    }

    /** The line's row in the chat list, -1 if not shown. */
    static int rowOf(MeetChatActiviy chat, String line) {
        MeetChatAdapter adapter = chatAdapter(chat);
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are compared in order by reply content with equals, so the first matching row
            // wins.
            if (line.equals(((MeetingReplyLinkLocal) adapter.getItem(i)).getReplyContent())) {
                return i;
            }
        }
        return -1;
    }

    /** Long-presses the line and ticks it, as a user selects a message. */
    static void select(MeetChatActiviy chat, String line) {
        MeetChatAdapter adapter = chatAdapter(chat);
        ListView list = (ListView) chat.findViewById(R.id.listView1);
        // The long press must bring up the bottom menu; the checkbox is then ticked on a freshly
        // built view of the same row.
        adapter.getView(rowOf(chat, line), null, list).performLongClick();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.bottome_menu).getVisibility());
        ((CheckBox) adapter.getView(rowOf(chat, line), null, list).findViewById(R.id.select)).setChecked(true);
    }

    /** The role reply is in: it colours the forward-to-meeting button, which is enabled from the start. */
    static boolean roleShown(MeetChatActiviy chat) {
        // The forward button shows this colour only once the role reply is in, so comparing
        // colours tells whether the role has arrived.
        return ((TextView) chat.findViewById(R.id.transmitToMeet)).getCurrentTextColor()
                == chat.getResources().getColor(R.color.main_bottom_titleSize_H);
    }

    /**
     * The first local reply row whose column equals the value, or null; the parameter count tells
     * it apart from the download overload.
     */
    static MeetingReplyLinkLocal stored(String column, String value) throws Exception {
        return MyApplication.getInstance().getCurrentDbUtils().findFirst(
                Selector.from(MeetingReplyLinkLocal.class).where(column, "=", value));
    }

    @Test
    public void photoDoodleVideoAndFileAreStoredAndSentToTheOtherMembers() throws Exception {
        // The meeting starts with two replies on the server, so the four file messages become
        // replies 2 to 5 and the total waited for is 6.
        final int id = meetingFromBob("Files");
        MeetChatActiviy chat = openChat(id);
        // Bob's earlier pushes are drained so the count of four below covers only these messages.
        api.meets().takePushes(BOB);
        File photo = file("photo.jpg");
        File doodle = file("doodle.jpg");
        File video = file("clip.mp4");
        File notes = file("notes.txt");

        // The photo path goes through a dialog and answers 102 under selCamera; the doodle button
        // answers the same way without a dialog; video answers 106 under selCameraVideo; file goes
        // through a dialog and answers 104 with a JSON list of one attachment.
        button(chat, R.id.pic).performClick();
        clickInDialog(chat.getString(R.string.headerbg_eggfind_dialog_tag_txt));
        answer(chat, 102, "selCamera", photo.getPath());
        button(chat, R.id.take_pic).performClick();
        answer(chat, 102, "selCamera", doodle.getPath());
        button(chat, R.id.video).performClick();
        answer(chat, 106, "selCameraVideo", video.getPath());
        button(chat, R.id.file).performClick();
        clickInDialog(chat.getString(R.string.mail_chat_pop_attachEmail));
        MailAttachment attachment = new MailAttachment();
        attachment.setPath(notes.getPath());
        answer(chat, 104, "selAttach", new Gson().toJson(Collections.singletonList(attachment)));

        await("four messages with files on the server", new Callable<Boolean>() {
            public Boolean call() {
                return api.meets().replies(api.meets().find(id)).size() == 6;
            }
        });
        List<String> names = new ArrayList<String>();
        for (MeetState.Reply reply : api.meets().replies(api.meets().find(id)).subList(2, 6)) {
            // Each file reply has type 2 and a non-empty stored file; only the text file is
            // compared byte for byte, since its content is known.
            assertEquals(2, reply.type);
            assertTrue(stored(reply.annexFile).length > 0);
            names.add(reply.fileName);
            if ("notes.txt".equals(reply.fileName)) {
                assertEquals("bytes of notes.txt", new String(stored(reply.annexFile), StandardCharsets.UTF_8));
            }
        }
        // Sorting makes the check independent of the order in which the uploads finish.
        Collections.sort(names);
        assertEquals("[clip.mp4, doodle.jpg, notes.txt, photo.jpg]", names.toString());
        // Bob is told of each with its file.
        List<Map<String, Object>> pushes = api.meets().takePushes(BOB);
        assertEquals(4, pushes.size());
        assertTrue(new Gson().toJsonTree(pushes.get(0).get("body")).getAsJsonObject().has("meetingannexs"));
    }

    @Test
    public void pressAndHoldRecordsAVoiceMessageStoredAndSentWithItsLength() throws Exception {
        final int id = meetingFromBob("Voice");
        MeetChatActiviy chat = openChat(id);
        api.meets().takePushes(BOB);
        // The voice button switches the bar to voice input, and pressing down on the hold area
        // starts the chat's recorder.
        button(chat, R.id.vocie).performClick();
        View hold = chat.findViewById(R.id.voice_recoid_group);
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The microphone's recording (the device's recorder writes nothing here) and its length.
        Field recorder = MeetChatActiviy.class.getDeclaredField("recorder");
        // The recorder field is private, so it is opened by reflection to learn the file path.
        recorder.setAccessible(true);
        String path = ((MP3Recorder) recorder.get(chat)).getFilePath();
        Files.write(new File(path).toPath(), "recorded voice".getBytes(StandardCharsets.UTF_8));
        // The player reports 2500 ms for the clip, and the 600 ms real wait keeps the hold long
        // enough to be kept; the reply stores this length as 3.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2500, 0));
        Thread.sleep(600);
        // The release carries event time 600, matching the real wait before it.
        hold.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 10, 10, 0));

        await("the voice message on the server", new Callable<Boolean>() {
            public Boolean call() {
                return api.meets().replies(api.meets().find(id)).size() == 3;
            }
        });
        // Index 2 is the first reply after the meeting's two starting replies.
        MeetState.Reply voice = api.meets().replies(api.meets().find(id)).get(2);
        assertEquals(3, voice.type);
        assertEquals(3, voice.recordTimes);
        assertEquals("recorded voice", new String(stored(voice.annexFile), StandardCharsets.UTF_8));
        Map<String, Object> push = api.meets().takePushes(BOB).get(0);
        // Bob's push must name, under mediaemail.filePath, the same stored file as the reply.
        assertEquals(voice.annexFile, new Gson().toJsonTree(push.get("body")).getAsJsonObject()
                .getAsJsonObject("mediaemail").get("filePath").getAsString());
    }

    @Test
    public void creatorCopiesALineAndDeletesItOnThePhoneOnly() throws Exception {
        // The quick meeting makes ME its creator; Bob's line is posted straight to the server with
        // a local id, and deliverPushes brings it to the phone.
        final MeetChatActiviy chat = quickMeetingWith(BOB);
        final int id = newest(BOB).meetingId;
        post(login(BOB), "/secret/sendMeetReply", "types", "1", "meetingId", "" + id, "email", BOB,
                "replyContent", "see the plan", "toEmail", "", "localId", "1");
        deliverPushes();
        // Selection needs both the line's row and the role, since the menu buttons depend on the
        // role.
        await("Bob's line in the chat and the role", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return rowOf(chat, "see the plan") >= 0 && roleShown(chat);
            }
        });
        select(chat, "see the plan");
        // The copy button puts the line's text on the clipboard as the first item of the primary
        // clip.
        chat.findViewById(R.id.zhuanfa).performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("see the plan", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        select(chat, "see the plan");
        chat.findViewById(R.id.delete).performClick();
        await("deleted on the phone", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return stored("replyContent", "see the plan") == null;
            }
        });
        assertEquals(-1, rowOf(chat, "see the plan"));
        // The server still has one reply, so the delete removed the line from the phone's store
        // and list only.
        assertEquals(1, api.meets().replies(api.meets().find(id)).size());
    }

    @Test
    public void creatorForwardsALineToAnotherMeeting() throws Exception {
        // The target meeting starts with two replies, so a forward makes three.
        final int other = meetingFromBob("Other");
        final MeetChatActiviy chat = quickMeetingWith(BOB);
        post(login(BOB), "/secret/sendMeetReply", "types", "1", "meetingId", "" + newest(BOB).meetingId,
                "email", BOB, "replyContent", "pass it on", "toEmail", "", "localId", "1");
        deliverPushes();
        await("the line and the role", new Callable<Boolean>() {
            public Boolean call() {
                return rowOf(chat, "pass it on") >= 0 && roleShown(chat);
            }
        });
        select(chat, "pass it on");
        chat.findViewById(R.id.transmitToMeet).performClick();
        // The forward screen is started after work the chat does in the background, so the test
        // waits for it before taking it with next.
        await("the forward screen", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(chat).peekNextStartedActivity() != null;
            }
        });
        final MeetTransmitToActivity to = next(chat, MeetTransmitToActivity.class);
        final ListView list = (ListView) to.findViewById(R.id.listView1);
        // Two meetings are listed, the quick meeting and Other; the test waits until both rows are
        // there.
        await("the meetings listed", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        // Only the row titled Other is clicked; the title bar's menu then confirms the forward.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("Other".equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                row.performClick();
            }
        }
        to.findViewById(R.id.main_title).findViewById(R.id.menu).performClick();
        await("forwarded", new Callable<Boolean>() {
            public Boolean call() {
                // Finishing alone is not enough, since the forward lands on the server in the
                // background; the third reply in Other is waited for as well.
                return to.isFinishing() && api.meets().replies(api.meets().find(other)).size() == 3;
            }
        });
        MeetState.Reply forwarded = api.meets().replies(api.meets().find(other)).get(2);
        assertEquals("pass it on", forwarded.replyContent);
        // The forwarded reply is sent under ME's address, not Bob's, even though Bob wrote the
        // line.
        assertEquals(ME, forwarded.email);
    }

    @Test
    public void plainMemberMayNotCopyAndARefusedUploadMarksTheMessageFailed() throws Exception {
        final int id = meetingFromBob("Rules");
        MeetChatActiviy chat = openChat(id);
        // Bob created this meeting, so ME is a plain member; copy and forward must be disabled for
        // the line "hello" that came with the meeting.
        select(chat, "hello");
        assertFalse(chat.findViewById(R.id.zhuanfa).isEnabled());
        assertFalse(chat.findViewById(R.id.transmitToMeet).isEnabled());
        chat.findViewById(R.id.delete).performClick();

        // A storage token the storage never gave: the upload is refused and nothing is sent.
        MyApplication.getInstance().setQiniuToken("forged:sign:" + Base64.getUrlEncoder().encodeToString(
                "{\"scope\":\"hiibook\",\"deadline\":4102444800}".getBytes(StandardCharsets.UTF_8))
                + "," + System.currentTimeMillis());
        // Requests the test server handled at the root path are counted before and after, so
        // exactly one more means the video upload was tried once.
        int uploads = Collections.frequency(api.handledPaths(), "/");
        button(chat, R.id.video).performClick();
        answer(chat, 106, "selCameraVideo", file("refused.mp4").getPath());
        await("the message marked failed", new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The video message is found by meeting and type 2, and it must reach status 3,
                // which is how the chat marks it failed.
                MeetingReplyLinkLocal reply = MyApplication.getInstance().getCurrentDbUtils().findFirst(Selector
                        .from(MeetingReplyLinkLocal.class).where("meetingId", "=", id).and("type", "=", 2));
                return reply != null && reply.getStatus() == 3;
            }
        });
        assertEquals(uploads + 1, Collections.frequency(api.handledPaths(), "/"));
        // The meeting keeps its two starting replies on the server, so the refused upload sent
        // nothing.
        assertEquals(2, api.meets().replies(api.meets().find(id)).size());
    }
}
