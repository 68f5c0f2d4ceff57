/*
 * Base class for the meeting screen tests, holding the servers, the logged-in main screen and the
 * shared steps. The API server runs once per class on the port of the configured base address.
 * Before each test, openMeetingsTab starts a new push server, creates and logs in ME, resets the
 * controller singletons and opens the meetings tab, and closeMainScreen tears the screen down
 * afterwards. Other members act over HTTP through login, call and post. Their effects reach ME
 * only when the API server's queued pushes go out through the push server, as in deliverPushes and
 * meetingFromBob. Asynchronous work is handled by await, which polls a condition while running the
 * main looper.
 */
package com.fendanix.hiibook.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.LauncherActivity;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.activitys.MeetChatActiviy;
import com.fendanix.hiibook.activitys.MeetInfoActivity;
import com.fendanix.hiibook.activitys.PersonalActivity;
import com.fendanix.hiibook.adapters.MeetAdapter;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.config.ServerAddress;
import com.fendanix.hiibook.controller.CommonDbController;
import com.fendanix.hiibook.controller.OKhttpController;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.fragments.MainMeetFragment;
import com.fendanix.hiibook.fragments.MainTabContentFragment;
import com.fendanix.hiibook.services.HiibookPushService;
import com.fendanix.hiibook.services.LoginServerService;
import com.fendanix.hiibook.utils.encrpt.Base64Utils;
import com.fendanix.hiibook.utils.encrpt.RsaUtils;
import com.fendanix.hiibook.utils.encrpt.StringCodec;
import com.fsck.k9.Account;
import com.fsck.k9.Preferences;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.push.PushServer;
import standin.server.ApiServer;
import standin.server.meet.MeetState;

/**
 * What the meeting tests share: the API and push stand-ins, a logged-in user (ME) on the main
 * screen's meetings tab with the push service online, other members' phones, and screen steps.
 */
public abstract class MeetScreens {

    /**
     * The logged-in user in every test and the one all pushes are addressed to.
     */
    static final String ME = "host@hiibook.test";
    protected static final String BOB = "bob@hiibook.test";
    /**
     * Shared by all tests of a class; startServers creates it and stopServers stops it.
     */
    protected static ApiServer api;
    /**
     * Replaced before each test by openMeetingsTab.
     */
    static PushServer push;

    /**
     * Kept so closeMainScreen can drive the main screen through pause, stop and destroy.
     */
    ActivityController<MainSlidingTabActivity> mainController;
    MainSlidingTabActivity main;
    /**
     * The meetings fragment under the main content fragment; meetAdapter, rowOf and openChat read
     * its list.
     */
    MainMeetFragment meetTab;

    /** The API stand-in on the address the build gives the app (Constant reads it once). */
    @BeforeClass
    public static void startServers() throws Exception {
        api = new ApiServer();
        // The port is taken from the configured base address, so the app and this server meet on
        // the same port.
        api.start(URI.create(System.getProperty(ServerAddress.PROPERTY)).getPort());
    }

    @AfterClass
    public static void stopServers() throws Exception {
        api.stop();
    }

    /** A saved, logged-in user with a server token lands on the main screen; open the meetings tab. */
    @Before
    public void openMeetingsTab() throws Exception {
        // A push server per test: the connection of the last test's push service ends with it.
        push = new PushServer();
        // Port 0 lets the server pick a free port, and its URL is then given to the app through
        // the push property.
        push.start(0);
        // Set before the push service is created further down.
        System.setProperty(ServerAddress.PUSH_PROPERTY, push.baseUrl());
        MyApplication app = MyApplication.getInstance();
        // A new mail account for ME; its uuid links the local user record to it.
        Account account = Preferences.getPreferences(app).newAccount();
        account.setEmail(ME);
        account.save(Preferences.getPreferences(app));
        UserLocal user = new UserLocal();
        user.setEmail(ME);
        user.setMailUuid(account.getUuid());
        user.setStatus(1);
        // Encrypted the same way login encrypts, so the stored password has the app's format.
        user.setPassword(encryptedPassword("secret"));
        CommonDbController.getInstance().saveObject(user);
        // Creates ME's tables before any controller or screen touches them.
        app.createTables(user);
        // The controllers keep the first application they see; each test of the class has a new one.
        for (String name : new String[]{"MeetLocalController", "TopSetController", "PersonController",
                "MeetNotifyController", "MessageRlyPostController", "MailSendController", "FileUpdownController"}) {
            // Each named controller class is loaded by its simple name from the controller
            // package.
            Class<?> c = Class.forName("com.fendanix.hiibook.controller." + name);
            for (Field f : c.getDeclaredFields()) {
                // Clears every static field whose type is the class itself, which is the
                // singleton. The next getInstance then builds a new controller against this test's
                // application.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Logs ME in to the API server synchronously before any screen starts.
        Robolectric.buildIntentService(LoginServerService.class, new Intent()).create().handleIntent();

        // The launcher is expected to start the main screen for a logged-in user; that started
        // intent builds it.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        mainController = Robolectric.buildActivity(MainSlidingTabActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        main = mainController.get();
        MainTabContentFragment content = (MainTabContentFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        // Tab index 1 holds the meetings fragment; idling lets it attach before the search below.
        content.showTab(1);
        idle();
        for (Fragment f : content.getChildFragmentManager().getFragments()) {
            if (f instanceof MainMeetFragment) {
                meetTab = (MainMeetFragment) f;
            }
        }
        assertNotNull(meetTab);
        // startCommand with flags 0 and start id 1 connects the service to the push server.
        Robolectric.buildService(HiibookPushService.class, new Intent(app, HiibookPushService.class))
                .create().startCommand(0, 1);
        // Tests send pushes to ME, so they rely on ME being online at the push server first.
        await("push online", new Callable<Boolean>() {
            public Boolean call() {
                return push.isOnline(ME);
            }
        });
    }

    /** Ends the screen, so its fragments leave the app-wide EventBus before the next test. */
    @After
    public void closeMainScreen() throws Exception {
        // Stops this test's push server before tearing the screen down.
        push.stop();
        mainController.pause().stop().destroy();
        idle();
    }

    static String encryptedPassword(String password) throws Exception {
        // Appends a salt, encrypts the bytes with the app's RSA public key from its assets and
        // Base64-encodes the result. login passes a member's email through the same routine as the
        // password.
        return Base64Utils.encode(StringCodec.encrypt((password + "#PASSWORD_SALT_PLACEHOLDER").getBytes(),
                RsaUtils.loadPublicKey(RuntimeEnvironment.getApplication().getAssets().open("rsa_public_key.pem"))));
    }

    static void idle() {
        // Runs every task queued on the main looper, including UI work posted from background
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void await(String what, Callable<Boolean> condition) throws Exception {
        // Sets a 30-second deadline. The condition is checked before each sleep, so a condition
        // that already holds returns at once.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // The sleep lets background threads progress, and idling then runs what they posted to
            // the main thread.
            Thread.sleep(20);
            idle();
        }
    }

    protected static <T extends Activity> T next(Activity from, Class<T> cls) {
        // Consumes the next started intent and fails if it targets another screen; with no started
        // intent, the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Another member's phone: logs in to the API stand-in and returns the token. */
    protected static String login(String email) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        // hope carries the encrypted password, which for each member is their own address.
        params.put("hope", encryptedPassword(email));
        // Sent synchronously through the app's HTTP controller; the token is read from the reply
        // body.
        return OKhttpController.getInstance().postFormSync("test", Constant.BASE_URL, "/loginEmail", params)
                .getBody().getAsJsonObject().get("token").getAsString();
    }

    /** A call of another member's phone; returns the reply ({code, message, body}). */
    static JsonObject call(String token, String path, String... params) throws Exception {
        // params are name and value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        FormBody.Builder form = new FormBody.Builder().add("access_token", token);
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        // Uses a new OkHttpClient for each call, apart from the app's own client.
        String reply = new OkHttpClient().newCall(new Request.Builder().url(api.baseUrl() + path)
                .post(form.build()).build()).execute().body().string();
        return new JsonParser().parse(reply).getAsJsonObject();
    }

    protected static JsonElement post(String token, String path, String... params) throws Exception {
        JsonObject reply = call(token, path, params);
        // Any code other than 0 fails the test with the whole reply as the message; otherwise the
        // body is returned.
        assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
        return reply.get("body");
    }

    /** What the API server has to tell ME goes out through the push server, as the real one does. */
    protected static void deliverPushes() {
        // Sends each message the API server holds for ME with its numeric code and its body as
        // JSON.
        for (Map<String, Object> message : api.meets().takePushes(ME)) {
            push.send(ME, ((Number) message.get("code")).intValue(), new Gson().toJson(message.get("body")));
        }
    }

    /**
     * Unwraps wrapper adapters down to the MeetAdapter, whose positions leave out the list's
     * header rows.
     */
    MeetAdapter meetAdapter() {
        ListAdapter adapter = ((ListView) meetTab.getView().findViewById(R.id.meet)).getAdapter();
        while (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return (MeetAdapter) adapter;
    }

    /** The row of the meeting in the list (its adapter position), -1 if not shown. */
    int rowOf(int meetingId) {
        MeetAdapter adapter = meetAdapter();
        // The search starts at 1, so item 0 is never matched; a result above 0 therefore means the
        // meeting is listed.
        for (int i = 1; i < adapter.getCount(); i++) {
            if (((MeetingLinkLocal) adapter.getItem(i)).getMeetingId() == meetingId) {
                return i;
            }
        }
        return -1;
    }

    /** Bob makes a meeting with ME (and others) in it and writes two lines; returns its id. */
    protected int meetingFromBob(String theme, String... others) throws Exception {
        // Builds the JSON array of members, e.g. ME plus one other gives ["ME","other"] with the
        // addresses filled in.
        StringBuilder members = new StringBuilder("[\"" + ME + "\"");
        for (String other : others) {
            members.append(",\"").append(other).append('"');
        }
        String bob = login(BOB);
        // The reply body of createNewMeeting holds the new meeting's id.
        final int id = post(bob, "/secret/createNewMeeting", "theme", theme, "color", "im_meeting_red",
                "userList", members + "]").getAsJsonObject().get("meetingId").getAsInt();
        // Two text lines (types 1) from BOB, so the list later shows 2 unread.
        for (String line : new String[]{"hello", "are you there?"}) {
            post(bob, "/secret/sendMeetReply", "types", "1", "meetingId", "" + id, "email", BOB,
                    "replyContent", line, "toEmail", "", "localId", "1");
        }
        // The invitation first, then the lines, as they happen on the server.
        java.util.List<Map<String, Object>> pushes = api.meets().takePushes(ME);
        // Code 1 is the invitation. It is sent alone first, and the meeting must be listed before
        // the lines go out, so they reach a meeting the app already knows.
        for (Map<String, Object> message : pushes) {
            if (((Number) message.get("code")).intValue() == 1) {
                push.send(ME, 1, new Gson().toJson(message.get("body")));
            }
        }
        await("Bob's meeting listed", new Callable<Boolean>() {
            public Boolean call() {
                return rowOf(id) > 0;
            }
        });
        // Sends the remaining messages in the order they were queued.
        for (Map<String, Object> message : pushes) {
            int code = ((Number) message.get("code")).intValue();
            if (code != 1) {
                push.send(ME, code, new Gson().toJson(message.get("body")));
            }
        }
        // A count of 2 unread on the meeting's row confirms that both lines arrived.
        await("Bob's meeting with 2 unread", new Callable<Boolean>() {
            public Boolean call() {
                int row = rowOf(id);
                return row > 0 && ((MeetingLinkLocal) meetAdapter().getItem(row)).getMsgNum() == 2;
            }
        });
        return id;
    }

    /**
     * Returns the first of ME's meetings with the given theme, or null if none has it.
     */
    static MeetState.Meeting meetingNamed(String theme) {
        for (MeetState.Meeting m : api.meets().meetingsOf(ME)) {
            if (theme.equals(m.theme)) {
                return m;
            }
        }
        return null;
    }

    protected MeetChatActiviy openChat(int meetingId) {
        ListView list = (ListView) meetTab.getView().findViewById(R.id.meet);
        // Adds the header count, because item clicks count header rows while rowOf gives adapter
        // positions.
        list.performItemClick(null, rowOf(meetingId) + list.getHeaderViewsCount(), 0);
        return next(main, MeetChatActiviy.class);
    }

    /** A contact's page starts a quick (temporary) meeting with the contact and opens its chat. */
    MeetChatActiviy quickMeetingWith(String email) throws Exception {
        final PersonalActivity person = Robolectric.buildActivity(PersonalActivity.class,
                PersonalActivity.createIntent(MyApplication.getInstance(), email, 1, true)).setup().get();
        // Consumes every intent started so far, so that the next started one is the chat.
        while (shadowOf(person).getNextStartedActivity() != null) {
            // the page's first-use guide
        }
        person.findViewById(R.id.toMeet).performClick();
        await("the quick meeting's chat", new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent in place for next to consume.
                return shadowOf(person).peekNextStartedActivity() != null;
            }
        });
        return next(person, MeetChatActiviy.class);
    }

    static MeetState.Meeting newest(String member) {
        List<MeetState.Meeting> meetings = api.meets().meetingsOf(member);
        // The last meeting in the server's list for the member; this throws if the member has
        // none.
        return meetings.get(meetings.size() - 1);
    }

    /** The chat's title opens the meeting's info; waits for the role the server gives and the members listed. */
    static MeetInfoActivity openInfo(MeetChatActiviy chat) throws Exception {
        chat.findViewById(R.id.main_title).findViewById(R.id.title).performClick();
        final MeetInfoActivity info = next(chat, MeetInfoActivity.class);
        await("role and members", new Callable<Boolean>() {
            public Boolean call() {
                // The info menu button becomes visible once the server's role arrives, and ME's
                // member row appears once the members are listed.
                return info.findViewById(R.id.imv_btn_menu).getVisibility() == View.VISIBLE
                        && MeetInfoTest.memberRow(info, ME) != null;
            }
        });
        return info;
    }

    /** Clicks the view showing the text (or its clickable parent) under root. */
    static boolean clickText(View root, String text) {
        // On a text match, climbs to the first clickable ancestor, or to the topmost View if none
        // is clickable, and returns performClick's result.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View v = root;
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            return v.performClick();
        }
        // Searches depth-first and stops at the first child whose click returns true.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void clickInDialog(String text) {
        // Idles first so the dialog is showing, and again afterwards so the work from the click
        // runs.
        idle();
        assertTrue(text, clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        idle();
    }
}
