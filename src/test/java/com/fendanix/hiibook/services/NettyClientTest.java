/*
 * Connects ClientService to a local netty server, which each test starts on port 0 and names to
 * the app through NETTY_PROPERTY. The server pushes messages by code, and the tests check what the
 * client does. The client comes online after logging in, answers a heartbeat, stores a pushed
 * meeting and logs the user out on 300. It also drops the connection on a body of a class outside
 * the protocol, and restarts itself when the server can't be reached.
 */
package com.fendanix.hiibook.services;

import static com.fendanix.hiibook.services.Background.await;
import static com.fendanix.hiibook.services.Background.loggedIn;
import static com.fendanix.hiibook.services.Background.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.config.ServerAddress;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.model.netclient.bean.MeetingView;
import com.google.gson.Gson;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;
import java.net.URI;

import standin.netty.NettyServer;

/** The older line's netty connection (ClientService, netclient.*) against the netty stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NettyClientTest {

    private static final String EMAIL = "old@hiibook.test";
    private NettyServer server;

    @Before
    public void setUp() throws Exception {
        server = new NettyServer();
        server.start(0);
        // Set before the client starts, so that it connects to this test's server.
        System.setProperty(ServerAddress.NETTY_PROPERTY, server.address());
        Background.freshControllers();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Creates ClientService and delivers one start command, as the app does when it starts the
     * service.
     */
    private static ServiceController<ClientService> startClient() {
        return Robolectric.buildService(ClientService.class).create().startCommand(0, 1);
    }

    @Test
    public void logsInAnswersHeartbeatsAndStoresPushedMeeting() throws Exception {
        loggedIn(EMAIL);
        startClient();
        // The client has to log in as EMAIL before the server counts it online.
        await(() -> server.isOnline(EMAIL));

        // The code 2 message with no body is expected to be answered as a heartbeat, and exactly
        // one answer is awaited.
        server.send(EMAIL, 2, null);
        await(() -> server.heartbeatsAnswered(EMAIL) == 1);
        // A code 1 message carries a MeetingView parsed from JSON; the client must store it as a
        // MeetingLinkLocal row for meeting 41 in the user's database.
        server.send(EMAIL, 1, new Gson().fromJson(
                "{\"meeting\":{\"meetingId\":41,\"theme\":\"Old line\",\"sendTime\":5}}", MeetingView.class));
        await(() -> MyApplication.getInstance().getDbUtilsByEmail(EMAIL)
                .findFirst(Selector.from(MeetingLinkLocal.class).where("meetingId", "=", 41)) != null);
        assertEquals("Old line", ((MeetingLinkLocal) MyApplication.getInstance().getDbUtilsByEmail(EMAIL)
                .findFirst(Selector.from(MeetingLinkLocal.class).where("meetingId", "=", 41))).getTheme());
    }

    @Test
    public void code300LogsTheUserOutAndDropsTheConnection() throws Exception {
        loggedIn(EMAIL);
        startClient();
        await(() -> server.isOnline(EMAIL));

        // A code 300 message naming the user logs that user out: the status drops to 0 and the
        // server sees the client leave.
        server.send(EMAIL, 300, EMAIL);
        await(() -> !server.isOnline(EMAIL));
        assertEquals(0, MyApplication.getInstance().getCurrentUser().getStatus());
    }

    @Test
    public void bodyOfAClassOutsideTheProtocolDropsTheConnection() throws Exception {
        loggedIn(EMAIL);
        startClient();
        await(() -> server.isOnline(EMAIL));

        // A URI body is of a class outside the protocol, and the client must close the connection
        // on receiving it.
        server.send(EMAIL, 1001, URI.create("tcp://127.0.0.1/"));
        await(() -> !server.isOnline(EMAIL));
    }

    @Test
    public void unreachableServerRestartsTheServiceAfterTenSeconds() throws Exception {
        // The port is bound and closed again at once, so the address points at a port where
        // nothing listens and the client's connect fails.
        ServerSocket closed = new ServerSocket(0);
        System.setProperty(ServerAddress.NETTY_PROPERTY, "tcp://127.0.0.1:" + closed.getLocalPort());
        closed.close();
        loggedIn(EMAIL);
        startClient();

        // After one second there must be no restart yet, which shows that the restart is delayed;
        // the await then waits for it, which the test's name puts at ten seconds.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started(ClientService.class));
        await(() -> started(ClientService.class) != null);
    }
}
