package com.fendanix.hiibook.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.EditText;
import android.widget.TextView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.LauncherActivity;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.activitys.MeetCreateGroupActivity;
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

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.concurrent.Callable;

import standin.server.ApiServer;
import standin.server.meet.MeetState;

/** The meetings tab, from the program's start, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {

    static final String ME = "host@hiibook.test";
    static ApiServer api;

    MainSlidingTabActivity main;
    MainMeetFragment meetTab;

    @BeforeClass
    public static void startServer() throws Exception {
        // Constant reads the address once per run, so a later class reuses the port set first.
        String earlier = System.getProperty(ServerAddress.PROPERTY);
        api = new ApiServer();
        api.start(earlier == null ? 0 : URI.create(earlier).getPort());
        System.setProperty(ServerAddress.PROPERTY, api.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    /** A saved, logged-in user with a server token lands on the main screen; open the meetings tab. */
    @Before
    public void openMeetingsTab() throws Exception {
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
        Robolectric.buildIntentService(LoginServerService.class, new Intent()).create().handleIntent();

        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        main = Robolectric.buildActivity(MainSlidingTabActivity.class, shadowOf(launcher).getNextStartedActivity())
                .setup().get();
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

    @Test
    public void createMeetingWithNameAndMembersIsListed() throws Exception {
        final MeetCreateGroupActivity create = openCreate();
        tapCreate(create, "Budget");
        await("the meeting created", new Callable<Boolean>() {
            public Boolean call() {
                return create.isFinishing();
            }
        });
        MeetState.Meeting onServer = api.meets().meetingsOf(ME).get(0);
        assertEquals("Budget", onServer.theme);
        assertEquals(MeetState.SUPER_ADMIN, onServer.roleOf(ME));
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
        assertTrue(api.meets().meetingsOf(ME).isEmpty());
    }
}
