package com.fendanix.hiibook.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.LauncherActivity;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.activitys.MeetChatActiviy;
import com.fendanix.hiibook.activitys.MeetCreateGroupActivity;
import com.fendanix.hiibook.activitys.MeetInfoActivity;
import com.fendanix.hiibook.config.ServerAddress;
import com.fendanix.hiibook.controller.CommonDbController;
import com.fendanix.hiibook.controller.MeetLocalController;
import com.fendanix.hiibook.entitys.MeetingLinkLocal;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.fragments.MainMeetFragment;
import com.fendanix.hiibook.fragments.MainTabContentFragment;
import com.fendanix.hiibook.services.LoginServerService;
import com.fendanix.hiibook.utils.encrpt.Base64Utils;
import com.fendanix.hiibook.utils.encrpt.RsaUtils;
import com.fendanix.hiibook.utils.encrpt.StringCodec;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fsck.k9.Account;
import com.fsck.k9.Preferences;

import com.fendanix.hiibook.adapters.MeetAdapter;
import com.fendanix.hiibook.config.Constant;
import com.fendanix.hiibook.controller.OKhttpController;
import com.fendanix.hiibook.services.HiibookPushService;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.server.ApiServer;
import standin.server.meet.MeetState;

/** The meetings tab, from the program's start, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {

    static final String ME = "host@hiibook.test";
    static ApiServer api;

    ActivityController<MainSlidingTabActivity> mainController;
    MainSlidingTabActivity main;
    MainMeetFragment meetTab;

    /** One stand-in for the class, on the address the build gives the app (Constant reads it once). */
    static void startServer() throws Exception {
        if (api == null) {
            api = new ApiServer();
            api.start(java.net.URI.create(System.getProperty(ServerAddress.PROPERTY)).getPort());
        }
    }

    @org.junit.AfterClass
    public static void stopServer() {
        api.stop();
        api = null;
    }

    /** A saved, logged-in user with a server token lands on the main screen; open the meetings tab. */
    @Before
    public void openMeetingsTab() throws Exception {
        startServer();
        Preferences prefs = Preferences.getPreferences(RuntimeEnvironment.getApplication());
        Account account = prefs.newAccount();
        account.setEmail(ME);
        account.save(prefs);
        UserLocal user = new UserLocal();
        user.setEmail(ME);
        user.setMailUuid(account.getUuid());
        user.setStatus(1);
        user.setPassword(Base64Utils.encode(StringCodec.encrypt("secret#PASSWORD_SALT_PLACEHOLDER".getBytes(),
                RsaUtils.loadPublicKey(RuntimeEnvironment.getApplication().getAssets().open("rsa_public_key.pem")))));
        CommonDbController.getInstance().saveObject(user);
        MyApplication.getInstance().createTables(user);
        // The app's controllers keep the first Application they see; each test has a new one.
        for (String name : new String[]{"MeetLocalController", "TopSetController", "PersonController",
                "MeetNotifyController", "MessageRlyPostController", "MailSendController", "FileUpdownController"}) {
            Class<?> c = Class.forName("com.fendanix.hiibook.controller." + name);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Robolectric.buildIntentService(LoginServerService.class, new Intent()).create().handleIntent();

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        mainController = Robolectric.buildActivity(MainSlidingTabActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        main = mainController.get();
        MainTabContentFragment content = (MainTabContentFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame);
        content.showTab(1);
        idle();
        for (Fragment f : content.getChildFragmentManager().getFragments()) {
            if (f instanceof MainMeetFragment) {
                meetTab = (MainMeetFragment) f;
            }
        }
        assertNotNull(meetTab);
    }

    /** Ends the screen, so its fragments leave the app-wide EventBus before the next test. */
    @After
    public void closeMainScreen() {
        mainController.pause().stop().destroy();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The meeting rows the tab's list shows. */
    int shownMeetings() {
        ViewGroup list = (ViewGroup) meetTab.getView().findViewById(R.id.meet);
        return ((android.widget.ListView) list).getAdapter().getCount();
    }

    MeetCreateGroupActivity openCreate() {
        View menu = meetTab.getView().findViewById(R.id.main_title).findViewById(R.id.menu);
        menu.performClick();
        return next(main, MeetCreateGroupActivity.class);
    }

    static void tapCreate(MeetCreateGroupActivity create, String name) {
        ((EditText) create.findViewById(R.id.edit_name)).setText(name);
        TitleHeaderBar bar = (TitleHeaderBar) create.findViewById(R.id.header_bar);
        ((View) bar.getRightImageView().getParent()).performClick();
    }


    /** Another member's phone: logs in to the stand-in and returns the token. */
    static String login(String email) throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("hope", Base64Utils.encode(StringCodec.encrypt((email + "#PASSWORD_SALT_PLACEHOLDER").getBytes(),
                RsaUtils.loadPublicKey(RuntimeEnvironment.getApplication().getAssets().open("rsa_public_key.pem")))));
        return OKhttpController.getInstance().postFormSync("test", Constant.BASE_URL, "/loginEmail", params)
                .getBody().getAsJsonObject().get("token").getAsString();
    }

    /** A call of another member's phone; returns the reply's body. */
    static JsonElement post(String token, String path, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("access_token", token);
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        String reply = new OkHttpClient().newCall(new Request.Builder().url(api.baseUrl() + path)
                .post(form.build()).build()).execute().body().string();
        JsonObject json = new JsonParser().parse(reply).getAsJsonObject();
        assertEquals(reply, 0, json.get("code").getAsInt());
        return json.get("body");
    }

    /** Hands the push messages the server keeps for ME to the app's push service, as its channel would. */
    static void deliverPushes() throws Exception {
        HiibookPushService push = Robolectric.buildService(HiibookPushService.class).get();
        Method dispatch = HiibookPushService.class.getDeclaredMethod("dispatchMessage", String.class);
        dispatch.setAccessible(true);
        for (Map<String, Object> message : api.meets().takePushes(ME)) {
            dispatch.invoke(push, new Gson().toJson(message));
        }
    }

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
        for (int i = 1; i < adapter.getCount(); i++) {
            if (((MeetingLinkLocal) adapter.getItem(i)).getMeetingId() == meetingId) {
                return i;
            }
        }
        return -1;
    }

    View rowView(int position) {
        return meetAdapter().getView(position, null, (ViewGroup) meetTab.getView().findViewById(R.id.meet));
    }

    /** Bob makes a meeting with ME in it and writes two lines; returns its id. */
    int meetingFromBob(String theme) throws Exception {
        String bob = login("bob@hiibook.test");
        final int id = post(bob, "/secret/createNewMeeting", "theme", theme, "color", "im_meeting_red",
                "userList", "[\"" + ME + "\"]").getAsJsonObject().get("meetingId").getAsInt();
        post(bob, "/secret/sendMeetReply", "types", "1", "meetingId", "" + id, "email", "bob@hiibook.test",
                "replyContent", "hello", "toEmail", "", "localId", "1");
        post(bob, "/secret/sendMeetReply", "types", "1", "meetingId", "" + id, "email", "bob@hiibook.test",
                "replyContent", "are you there?", "toEmail", "", "localId", "2");
        deliverPushes();
        await("Bob's meeting with 2 unread", new Callable<Boolean>() {
            public Boolean call() {
                int row = rowOf(id);
                return row > 0 && ((MeetingLinkLocal) meetAdapter().getItem(row)).getMsgNum() == 2;
            }
        });
        return id;
    }

    static MeetState.Meeting meetingNamed(String theme) {
        for (MeetState.Meeting m : api.meets().meetingsOf(ME)) {
            if (theme.equals(m.theme)) {
                return m;
            }
        }
        return null;
    }

    int unread() {
        return MeetLocalController.getInstance(MyApplication.getInstance())
                .countUnread(MyApplication.getInstance().getCurrentUser()).intValue();
    }

    @Test
    public void listShowsUnreadCountsAndPinsReadsAndClears() throws Exception {
        final int id = meetingFromBob("Plans");
        assertEquals(2, unread());
        assertEquals("2", ((TextView) rowView(rowOf(id)).findViewById(R.id.msgTag)).getText().toString());

        rowView(rowOf(id)).findViewById(R.id.clickSelView).performClick();
        meetTab.getView().findViewById(R.id.topContainer).performClick();
        await("the meeting pinned", new Callable<Boolean>() {
            public Boolean call() {
                MeetingLinkLocal m = (MeetingLinkLocal) meetAdapter().getItem(rowOf(id));
                return m.getTopSetMeetEntity() != null && m.getTopSetMeetEntity().isTop();
            }
        });

        meetAdapter().getView(0, null, null).findViewById(R.id.setRead).performClick();
        await("all read", new Callable<Boolean>() {
            public Boolean call() {
                return unread() == 0 && ((MeetingLinkLocal) meetAdapter().getItem(rowOf(id))).getMsgNum() == 0;
            }
        });

        rowView(rowOf(id)).findViewById(R.id.clickSelView).performClick();
        meetTab.getView().findViewById(R.id.delteContainer).performClick();
        await("messages cleared", new Callable<Boolean>() {
            public Boolean call() {
                return MeetLocalController.getInstance(MyApplication.getInstance()).getMeetingLink(id) != null
                        && ((MeetingLinkLocal) meetAdapter().getItem(rowOf(id))).getMeetRlyNew() == null;
            }
        });
    }

    /** Clicks the view showing the text (or its clickable parent) under root. */
    static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View v = root;
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            return v.performClick();
        }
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
        idle();
        assertTrue(text, clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
        idle();
    }

    MeetChatActiviy openChat(int meetingId) {
        ListView list = (ListView) meetTab.getView().findViewById(R.id.meet);
        list.performItemClick(null, rowOf(meetingId) + list.getHeaderViewsCount(), 0);
        return next(main, MeetChatActiviy.class);
    }

    @Test
    public void chatSendsTextAndOtherMembersLinesArrive() throws Exception {
        final int id = meetingFromBob("Chat");
        MeetChatActiviy chat = openChat(id);
        ((EditText) chat.findViewById(R.id.meetEdit)).setText("on my way");
        chat.findViewById(R.id.textSend).performClick();
        await("the line on the server", new Callable<Boolean>() {
            public Boolean call() {
                MeetState.Meeting m = api.meets().find(id);
                return api.meets().replies(m).size() == 3;
            }
        });
        MeetState.Reply sent = api.meets().replies(api.meets().find(id)).get(2);
        assertEquals("on my way", sent.replyContent);
        assertEquals(ME, sent.email);
        // Bob gets it as a push of code 3.
        assertEquals(3, ((Number) api.meets().takePushes("bob@hiibook.test").get(0).get("code")).intValue());
    }

    @Test
    public void creatorDissolvesAndMemberQuitsFromMeetingInfo() throws Exception {
        final int bobs = meetingFromBob("Bob's");
        MeetCreateGroupActivity create = openCreate();
        tapCreate(create, "Mine");
        await("created", new Callable<Boolean>() {
            public Boolean call() {
                return meetingNamed("Mine") != null && rowOf(meetingNamed("Mine").meetingId) > 0;
            }
        });
        final int mine = meetingNamed("Mine").meetingId;
        for (final int id : new int[]{mine, bobs}) {
            MeetChatActiviy chat = openChat(id);
            chat.findViewById(R.id.main_title).findViewById(R.id.title).performClick();
            final MeetInfoActivity info = next(chat, MeetInfoActivity.class);
            await("role", new Callable<Boolean>() {
                public Boolean call() {
                    return info.findViewById(R.id.imv_btn_menu).getVisibility() == View.VISIBLE;
                }
            });
            info.findViewById(R.id.imv_btn_menu).performClick();
            clickInDialog(info.getString(id == mine ? R.string.dissolution_meetings : R.string.exit_meet));
            clickInDialog(info.getString(R.string.confirm));
            await("left", new Callable<Boolean>() {
                public Boolean call() {
                    return info.isFinishing() && rowOf(id) < 0;
                }
            });
        }
        assertNull(api.meets().find(mine));
        assertFalse(api.meets().find(bobs).members().contains(ME));
    }

    @Test
    public void createMeetingWithNameAndMembersIsListed() throws Exception {
        final MeetCreateGroupActivity create = openCreate();
        tapCreate(create, "Budget");
        await("the meeting created", new Callable<Boolean>() {
            public Boolean call() {
                return create.isFinishing();
            }
        });
        final MeetState.Meeting onServer = meetingNamed("Budget");
        assertEquals(MeetState.SUPER_ADMIN, onServer.roleOf(ME));
        await("the meeting stored", new Callable<Boolean>() {
            public Boolean call() {
                return MeetLocalController.getInstance(MyApplication.getInstance())
                        .getMeetingLink(onServer.meetingId) != null;
            }
        });
        MeetingLinkLocal local = MeetLocalController.getInstance(MyApplication.getInstance())
                .getMeetingLink(onServer.meetingId);
        assertEquals("Budget", local.getTheme());
    }

    @Test
    public void emptyMeetingNameIsRefused() throws Exception {
        MeetCreateGroupActivity create = openCreate();
        tapCreate(create, "");
        idle();
        assertFalse(create.isFinishing());
        assertEquals(create.getString(R.string.tip_meeting_theme_not_null), ShadowToast.getTextOfLatestToast());
        assertNull(meetingNamed(""));
    }
}
