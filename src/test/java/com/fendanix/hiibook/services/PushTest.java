/*
 * Drives the app's push service against a push server that runs in this JVM, started once for the
 * class on a free port. Before each test the app is pointed at that server through a system
 * property and its controllers are reset. Each test logs users in, starts the service as the app
 * would and polls until the expected effect appears. The effects checked are messages and meeting
 * info reaching the local database and being acknowledged, code 300 logging accounts out, a
 * refused connection being retried on the main looper, and a connectivity broadcast dropping and
 * restoring the connection.
 */
package com.fendanix.hiibook.services;

import static com.fendanix.hiibook.services.Background.await;
import static com.fendanix.hiibook.services.Background.loggedIn;
import static com.fendanix.hiibook.services.Background.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.config.ServerAddress;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.utils.network.NetStateReceiver;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;
import java.time.Duration;

import standin.push.PushServer;

/** Meeting and mail-reply push (HiibookPushService) against the push stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Each test logs in its own user: a destroyed service's connection stays open. */
    private static final String EMAIL = "member@hiibook.test";
    /**
     * Shared by every test in the class: created in startPush and stopped in stopPush, so queued
     * messages and online state carry over between tests.
     */
    private static PushServer push;

    @BeforeClass
    public static void startPush() throws Exception {
        push = new PushServer();
        // Port 0 lets the OS choose a free port; baseUrl then hands that port to the app.
        push.start(0);
    }

    @AfterClass
    public static void stopPush() throws Exception {
        push.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Reset before each test because unreachableServerIsTriedAgainAfterTenSeconds points the
        // same property at a closed port, which later tests would otherwise inherit.
        System.setProperty(ServerAddress.PUSH_PROPERTY, push.baseUrl());
        Background.freshControllers();
    }

    /** The push service the app started at its start, now with a logged-in user. */
    private static ServiceController<HiibookPushService> startPushService() {
        // Builds the service from the intent that started(...) yields, then runs onCreate and one
        // onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(HiibookPushService.class, started(HiibookPushService.class))
                .create().startCommand(0, 1);
    }

    /**
     * Reads from the database that belongs to EMAIL's account and returns null when no row has
     * that column value; the await conditions rely on that null.
     */
    private static Object find(Class<?> table, String column, int value) throws Exception {
        return MyApplication.getInstance().getDbUtilsByEmail(EMAIL)
                .findFirst(Selector.from(table).where(column, "=", value));
    }

    @Test
    public void meetingsAndRepliesArriveAndAreAcknowledged() throws Exception {
        loggedIn(EMAIL);
        // Meeting 7 comes only from this meeting info, while meeting 8 and reply 30 come from the
        // two pushed messages, so each path is checked separately.
        push.setMeetInfo(EMAIL, "{\"meetingList\":[{\"meetingId\":7,\"theme\":\"Weekly\"}],\"meetingUserList\":[]}");
        push.send(EMAIL, 1, "{\"meetingId\":8,\"theme\":\"Budget\",\"email\":\"host@hiibook.test\",\"sendTime\":5}");
        push.send(EMAIL, 3, "{\"user\":{\"email\":\"host@hiibook.test\"},\"meetingReply\":{\"replyId\":30,"
                + "\"meetingId\":8,\"type\":1,\"email\":\"host@hiibook.test\",\"replyContent\":\"hello\"}}");

        ServiceController<HiibookPushService> service = startPushService();
        // All three must hold together: nothing left unacknowledged on the server, meeting 7
        // stored from the info, and reply 30 stored from the push. Only then are field values
        // read.
        await(() -> push.unacknowledged(EMAIL).isEmpty() && find(MeetingLinkLocal.class, "meetingId", 7) != null
                && find(MeetingReplyLinkLocal.class, "replyId", 30) != null);
        assertEquals("Budget", ((MeetingLinkLocal) find(MeetingLinkLocal.class, "meetingId", 8)).getTheme());
        assertEquals("hello", ((MeetingReplyLinkLocal) find(MeetingReplyLinkLocal.class, "replyId", 30))
                .getReplyContent());
        service.destroy();
    }

    @Test
    public void code300LogsEveryAccountOut() throws Exception {
        loggedIn("first@hiibook.test");
        loggedIn("second@hiibook.test");
        ServiceController<HiibookPushService> service = startPushService();
        // Waits for the live connection so that the code 300 message is pushed to the running
        // service.
        await(() -> push.isOnline("first@hiibook.test"));

        push.send("first@hiibook.test", 300, "0");
        PersonController users = PersonController.getInstance(MyApplication.getInstance());
        // Done once no local user has status 1; the second account, which was never sent anything,
        // must still end up with status 0.
        await(() -> users.getLocalUserByStatus(1) == null);
        assertEquals(0, users.getLocalUserByEmail("second@hiibook.test").getStatus());
        service.destroy();
    }

    @Test
    public void unreachableServerIsTriedAgainAfterTenSeconds() throws Exception {
        // Binding port 0 and then closing the socket leaves a local port with nothing listening,
        // so the service's connection attempt is refused.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty(ServerAddress.PUSH_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        closed.close();
        loggedIn("retry@hiibook.test");
        ServiceController<HiibookPushService> service = startPushService();

        // A real sleep lets the failed attempt finish on the service's own thread and schedule its
        // retry on the main looper before looper time is advanced.
        Thread.sleep(500);
        // 9 seconds of looper time are not enough for a restart, and 2 more (11 in total) pass the
        // 10 second delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(started(HiibookPushService.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(started(HiibookPushService.class));
        service.destroy();
    }

    @Test
    public void networkLossDropsTheConnectionAndItsReturnReconnects() throws Exception {
        String email = "roaming@hiibook.test";
        loggedIn(email);
        ServiceController<HiibookPushService> service = startPushService();
        await(() -> push.isOnline(email));
        MyApplication app = MyApplication.getInstance();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // The saved NetworkInfo is put back later; clearing it and broadcasting
        // CONNECTIVITY_ACTION is how the app hears of the loss.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> !push.isOnline(email));
        // The pairs of assertions tie network state 1 to NetStateReceiver reporting no connection,
        // and state 0 to connected.
        assertEquals(1, app.getNetworkState());
        assertTrue(!NetStateReceiver.isConnected());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the broadcast's handling on the main looper so that the state and the restart
        // intent are in place before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, app.getNetworkState());
        assertTrue(NetStateReceiver.isConnected());
        assertNotNull(started(HiibookPushService.class));
        // The restart is only recorded as an intent, so the test hands the live service a second
        // start command (start id 2) itself.
        service.startCommand(0, 2);
        await(() -> push.isOnline(email));
        service.destroy();
    }
}
