/*
 * Runs the older new-message screen end to end against a local API server that the whole class
 * shares. The test stores an unread reply row for a meeting that exists only on the server, then
 * waits until the app has saved that meeting locally. Only then does it post a NewMeetMsgEvent and
 * expect one row. The row's click must start MeetChatActiviy with the fetched meeting, and the
 * title bar's menu button must leave the list empty.
 */
package com.fendanix.hiibook.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MeetChatActiviy;
import com.fendanix.hiibook.activitys.MeetNewmsgActivity;
import com.fendanix.hiibook.config.ServerAddress;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.events.NewMeetMsgEvent;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.Arrays;

import de.greenrobot.event.EventBus;
import standin.server.ApiServer;
import standin.server.meet.MeetState;

/**
 * The older line's new-message list: an unread reply of a meeting not stored yet fetches the
 * meeting; the list then shows it with its count, opens it, and "clear all" empties it.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetNewmsgTest {

    /**
     * The current user's email; it is set as the reply's host and passed in the list argument when
     * the server creates the meeting.
     */
    static final String ME = "host@hiibook.test";
    /**
     * Shared by the test in the class: started before it and stopped after it, on the port the
     * app's ServerAddress property names.
     */
    static ApiServer api;

    @BeforeClass
    public static void startServer() throws Exception {
        api = new ApiServer();
        api.start(URI.create(System.getProperty(ServerAddress.PROPERTY)).getPort());
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    /**
     * Polls until the adapter holds exactly rows items, failing after 30 s. Each pass sleeps 20 ms
     * and then drains the main looper, so list updates posted from background work take effect
     * before the next count.
     */
    static void await(String what, ListView list, int rows) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (list.getAdapter().getCount() != rows) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void fetchedMeetingIsListedOpenedAndCleared() throws Exception {
        // The meeting exists only on the server, so the app can learn its details only by fetching
        // them.
        MeetState.Meeting meeting = api.meets().create("bob@hiibook.test", "Plans", "", "", 0, Arrays.asList(ME));
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        UserLocal user = new UserLocal();
        user.setEmail(ME);
        app.setCurrentUser(user);
        // Creating the link table up front gives the findFirst poll below a table to read before
        // the fetch has stored anything.
        app.getCurrentDbUtils().createTableIfNotExist(MeetingLinkLocal.class);
        MeetingReplyLinkLocal reply = new MeetingReplyLinkLocal();
        reply.setMeetingId(meeting.meetingId);
        reply.setHostEmail(ME);
        // The reply carries only a meeting id and a host and no meeting details, so the screen has
        // to fetch the meeting itself.
        app.getCurrentDbUtils().save(reply);

        MeetNewmsgActivity screen = Robolectric.buildActivity(MeetNewmsgActivity.class,
                MeetNewmsgActivity.actionIntent(app, null)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.newMsgList);
        long end = System.currentTimeMillis() + 30000;
        // The event is posted only after the meeting is stored, so the refresh it triggers can
        // already find the meeting.
        while (app.getCurrentDbUtils().findFirst(Selector.from(MeetingLinkLocal.class)) == null) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the meeting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The 3 in the event is not what the row shows: the check below expects 1, matching the
        // single reply stored above.
        EventBus.getDefault().post(new NewMeetMsgEvent(null, 3));
        await("row", list, 1);
        assertEquals("1", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.num)).getText());

        // The click goes to a newly built row view, so the adapter must attach its click handling
        // when getView builds the row.
        list.getAdapter().getView(0, null, list).performClick();
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(MeetChatActiviy.class.getName(), started.getComponent().getClassName());
        // The started intent carries the whole MeetingLinkLocal as a Serializable under
        // meet_details, and its id must equal the server's meeting id.
        assertEquals(meeting.meetingId, ((MeetingLinkLocal) started.getSerializableExtra("meet_details")).getMeetingId());

        // The menu view is looked up inside main_title, so only the title bar's own menu button is
        // clicked.
        screen.findViewById(R.id.main_title).findViewById(R.id.menu).performClick();
        // Clearing may finish after the click returns, so the test waits for 0 rows rather than
        // checking at once.
        await("clear", list, 0);
    }
}
