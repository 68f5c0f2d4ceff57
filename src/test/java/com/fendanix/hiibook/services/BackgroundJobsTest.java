/*
 * Exercises jobs the app starts by itself, against a local API server shared by the class. These
 * are the eight-hourly upload of search and login logs, the start-page image download and cleanup,
 * the marking at startup of sends still in flight, and the storing of a new-mail broadcast. Each
 * test first resets the controller singletons, since each test has a new application. Services are
 * built from the intent the app itself used to start them, found through Background.started, so
 * they run with the app's own extras.
 */
package com.fendanix.hiibook.services;

import static com.fendanix.hiibook.services.Background.await;
import static com.fendanix.hiibook.services.Background.loggedIn;
import static com.fendanix.hiibook.services.Background.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.broadcasts.NewEmailReceiver;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.config.ServerAddress;
import com.fendanix.hiibook.entitys.LinkUser;
import com.fendanix.hiibook.entitys.MailMessage;
import com.fendanix.hiibook.entitys.MeetingReplyLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.tasks.BaseHandler;
import com.fendanix.hiibook.utils.SpCache;
import com.fendanix.hiibook.utils.Tongji;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.ApiServer;

/** The jobs the app runs in the background from its start, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private static ApiServer api;

    @BeforeClass
    public static void startApi() throws Exception {
        api = new ApiServer();
        api.start(URI.create(System.getProperty(ServerAddress.PROPERTY)).getPort());
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
    }

    @Before
    public void setUp() throws Exception {
        Background.freshControllers();
    }

    /**
     * Returns the text of the first uploaded file whose name ends with suffix, or null when none
     * does; the callers call contains on the result, so a missing upload ends the test with an
     * exception.
     */
    private static String uploaded(String suffix) {
        for (String name : api.logUploads().fileNames()) {
            if (name.endsWith(suffix)) {
                return new String(api.logUploads().file(name));
            }
        }
        return null;
    }

    @Test
    public void searchLogAndStatisticsGoUpEveryEightHours() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // Both a search record and a login record are written before the service runs, so the
        // first upload has content in both files.
        Tongji.writeSearchLog("reader@hiibook.test", "budget", "1");
        Tongji.uploadLoginLog(app, "reader@hiibook.test", true);
        // Building the service from the app's own start intent and delivering one start command
        // runs the upload the app began.
        ServiceController<UploadDataService> service = Robolectric.buildService(UploadDataService.class,
                started(UploadDataService.class)).create().startCommand(0, 1);
        // A non-zero last-upload time in SpCache marks the first upload as finished.
        await(() -> SpCache.get("hiibook_sp_savetongji_last_uploadtime_tag", 0L) != 0L);
        assertTrue(uploaded("hiibook_search").contains("budget"));
        assertTrue(uploaded("hiibook_data").contains("reader@hiibook.test"));
        // A successful upload deletes the local search file; the later check that it exists again
        // shows the second start uploaded nothing.
        assertTrue(!new File(app.getFilesDir(), "hiibook_search").exists());

        // Within the 8 hours a start uploads nothing; the alarm starts the next upload.
        Tongji.writeSearchLog("reader@hiibook.test", "later", "1");
        // This start falls within eight hours of the last upload, so the new search record must
        // stay on disk.
        service.startCommand(0, 2);
        // There is no state change to wait for here, so a fixed pause lets any background work run
        // before the file check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(app.getFilesDir(), "hiibook_search").exists());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class))
                .getNextScheduledAlarm();
        // One minute is added before truncating to hours, so that an alarm set a moment ago still
        // counts as 8. For example, 8 h minus 5 s plus 60 s is just over 8 h, which gives 8,
        // whereas 7 h 59 m 55 s alone would give 7.
        long hours = TimeUnit.MILLISECONDS.toHours(alarm.getTriggerAtMs() - System.currentTimeMillis() + 60000);
        assertEquals(8, hours);
        // Firing the alarm's PendingIntent must make the app start UploadDataService again, which
        // the check after the looper runs confirms.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(started(UploadDataService.class));
    }

    @Test
    public void startPageImageIsDownloadedAndRemovedWithTheServers() throws Exception {
        // Arbitrary bytes; the test checks only that they reach the logo file unchanged.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        api.startPage().setImage(jpeg);
        ServiceController<LogoPageDownloadService> service = Robolectric.buildService(
                LogoPageDownloadService.class, started(LogoPageDownloadService.class)).create().startCommand(0, 1);
        File logo = new File(Constant.IMAGE_PATH + LogoPageDownloadService.logoFileName);
        // A non-zero saved version marks the download as done.
        await(() -> SpCache.get(LogoPageDownloadService.versionTagKey, 0) != 0);
        assertArrayEquals(jpeg, Files.readAllBytes(logo.toPath()));

        api.startPage().clearImage();
        service.startCommand(0, 2);
        // Once the server has no image, the next start must delete the file and reset the version
        // to 0. The default of 1 keeps a missing key from passing as 0.
        await(() -> !logo.exists() && SpCache.get(LogoPageDownloadService.versionTagKey, 1) == 0);
    }

    @Test
    public void sendsLeftInFlightAreMarkedFailedAfterARestart() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // loggedIn creates a mail account and saves the user with status 1 and its tables, so the
        // startup work below finds a logged-in user.
        UserLocal user = loggedIn("sender@hiibook.test");
        DbUtils db = app.getDbUtilsByUser(user);
        MeetingReplyLinkLocal reply = new MeetingReplyLinkLocal();
        reply.setMeetingId(8);
        // Status 1 marks a send still in flight, as the test's name says; after the restart, both
        // this row and the mail row must read 3.
        reply.setStatus(1);
        db.saveBindingId(reply);
        MailMessage mail = new MailMessage();
        mail.setEmail(user.getEmail());
        mail.setStatus(1);
        db.saveBindingId(mail);

        // Running onCreate again repeats the app's startup work over the rows saved above.
        app.onCreate();
        final CountDownLatch done = new CountDownLatch(1);
        // The test relies on the task worker running jobs in order: once this no-op handler runs,
        // the startup marking queued before it has already run.
        app.getTaskWorker().enqueue(new BaseHandler() {
            @Override
            public void execute() {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(3, db.<MeetingReplyLinkLocal>findFirst(Selector.from(MeetingReplyLinkLocal.class)).getStatus());
        assertEquals(3, db.<MailMessage>findFirst(Selector.from(MailMessage.class)).getStatus());
    }

    @Test
    public void newMailBroadcastIsStoredOnceAndPassedOn() throws Exception {
        MyApplication app = MyApplication.getInstance();
        UserLocal user = loggedIn("reader@hiibook.test");
        MailMessage mail = new MailMessage();
        mail.setUuid("mail-1");
        mail.setEmail(user.getEmail());
        mail.setSender("boss@hiibook.test");
        mail.setTitle("Minutes");
        LinkUser sender = new LinkUser();
        sender.setEmail("boss@hiibook.test");
        Intent intent = new Intent(app, NewEmailReceiver.class).putExtra("MailMsg", mail).putExtra("linkUser", sender);

        // The same broadcast goes out twice, yet only one row may be stored for uuid mail-1 and
        // only one ACTION_MESSAGE_MAIL broadcast may follow.
        app.sendBroadcast(intent);
        app.sendBroadcast(intent);
        // Robolectric delivers the queued broadcasts to NewEmailReceiver only when the main looper
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
        DbUtils db = app.getDbUtilsByUser(user);
        assertEquals(1, db.count(Selector.from(MailMessage.class).where("uuid", "=", "mail-1")));
        // The sender from the linkUser extra must be stored as a LinkUser as well.
        assertNotNull(db.findFirst(Selector.from(LinkUser.class).where("email", "=", "boss@hiibook.test")));
        int passedOn = 0;
        // getBroadcastIntents lists every broadcast the app sent, including the two above, so only
        // the passed-on action is counted.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            passedOn += Constant.ACTION_MESSAGE_MAIL.equals(sent.getAction()) ? 1 : 0;
        }
        assertEquals(1, passedOn);
    }
}
