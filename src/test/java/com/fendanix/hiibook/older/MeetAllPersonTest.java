/*
 * Runs a meeting's member-list screen against an ApiServer that is started once for the class on
 * the port named by the ServerAddress system property. The test creates the meeting on the server
 * and builds a matching MeetingLinkLocal by hand, with both members in its allUsers JSON. It then
 * polls the list until it shows the expected number of member rows. A long press opens a popup
 * whose delete item acts on that row: the host's own row only gives a toast, while Bob's row
 * removes him from both the list and the server meeting.
 */
package com.fendanix.hiibook.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MeetAllPersonActiviy;
import com.fendanix.hiibook.config.ServerAddress;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.Arrays;

import standin.server.ApiServer;
import standin.server.meet.MeetState;

/** The older line's member list of a meeting: the host removes a member on the server and the list. */
@RunWith(RobolectricTestRunner.class)
public class MeetAllPersonTest {

    static final String ME = "host@hiibook.test";
    static final String BOB = "bob@hiibook.test";
    /**
     * Shared by every test in the class; started in startServer and stopped in stopServer.
     */
    static ApiServer api;

    @BeforeClass
    public static void startServer() throws Exception {
        api = new ApiServer();
        // The port is taken from the URI in the ServerAddress.PROPERTY system property, so the
        // server listens where that property points.
        api.start(URI.create(System.getProperty(ServerAddress.PROPERTY)).getPort());
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    /**
     * Polls for up to 30 seconds, sleeping 20 ms and draining the main looper on each pass, until
     * the adapter count minus header and footer rows equals rows (an adapter count of 3 with one
     * header gives 2); fails the test on timeout.
     */
    static void await(String what, ListView list, int rows) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() != rows) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void hostRemovesMember() throws Exception {
        // Created on the server with ME as creator and Bob as the only other member.
        MeetState.Meeting meeting = api.meets().create(ME, "Plans", "", "", 0, Arrays.asList(BOB));
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        UserLocal user = new UserLocal();
        user.setEmail(ME);
        app.getDbUtilsByUser(user).createTableIfNotExist(LinkUser.class);
        app.setCurrentUser(user);
        MeetingLinkLocal link = new MeetingLinkLocal();
        link.setMeetingId(meeting.meetingId);
        link.setEmail(ME);
        link.setStatus(2);
        // allUsers is a JSON array of objects with an email each; these two addresses are the
        // members the screen lists.
        link.setAllUsers("[{\"email\":\"" + ME + "\"},{\"email\":\"" + BOB + "\"}]");
        MeetAllPersonActiviy screen = Robolectric.buildActivity(MeetAllPersonActiviy.class,
                MeetAllPersonActiviy.actionMeetAllPersonActiviyIntent(app, null, link)).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.listView1);
        // Behind the list's header row, rows 1 and 2 are bob and the host (by email).
        await("members", list, 2);

        // Position 2, behind the header, is the host's own row; the view passed is just the first
        // child.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 2, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
        // Removing oneself is refused: this toast is shown and the list keeps both rows.
        assertEquals("不能删除自己", ShadowToast.getTextOfLatestToast());
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 1, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
        // Removing Bob brings the list down to one member row, and the server meeting then lacks
        // him too.
        await("removal", list, 1);
        assertFalse(meeting.members().contains(BOB));
    }
}
