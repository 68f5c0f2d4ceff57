package com.fendanix.hiibook.contacts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.LauncherActivity;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.controller.CommonDbController;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.services.LoginServerService;
import com.fendanix.hiibook.services.contacts.ContactsMgrService;
import com.fendanix.hiibook.utils.encrpt.Base64Utils;
import com.fendanix.hiibook.utils.encrpt.RsaUtils;
import com.fendanix.hiibook.utils.encrpt.StringCodec;
import com.fsck.k9.Account;
import com.fsck.k9.Preferences;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import standin.server.ApiServer;
import standin.server.contacts.ContactBook;
import standin.server.contacts.ContactsArea;

/**
 * The start every contacts test shares: the API stand-in on 127.0.0.1, a saved user the stand-in
 * issued a token to (through the app's own LoginServerService) and the main screen. The app reads
 * its server address once per sandbox (config.Constant), so these classes get their own sandbox
 * (a Config of their own) and share one port.
 */
@org.robolectric.annotation.Config(instrumentedPackages = "standin.server.contacts")
public abstract class ContactsFixture {

    static final String ME = "reader@hiibook.test";
    static ApiServer api;
    ContactsArea contacts;

    /** The app reads the address once, so a later class takes the port an earlier one used. */
    @BeforeClass
    public static void startServer() throws Exception {
        api = new ApiServer();
        String used = System.getProperty("hiibook.server");
        api.start(used == null ? 0 : Integer.parseInt(used.substring(used.lastIndexOf(':') + 1)));
        System.setProperty("hiibook.server", api.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    private static final java.util.List<Runnable> closers = new java.util.ArrayList<Runnable>();

    /** Closes this test's screens and service, so no old subscriber answers the next test's events. */
    @org.junit.After
    public void closeScreens() {
        for (int i = closers.size() - 1; i >= 0; i--) {
            try {
                closers.get(i).run();
            } catch (RuntimeException ignored) {
            }
        }
        closers.clear();
    }

    @Before
    public void freshBook() throws Exception {
        // These controllers keep the first Application they are given; each test has a new one.
        for (Class<?> singleton : new Class<?>[]{com.fendanix.hiibook.controller.PersonController.class,
                com.fendanix.hiibook.controller.MessageLocalController.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        contacts = new ContactsArea(api.accounts());
        api.register(contacts);
    }

    ContactBook book() {
        return contacts.book(ME);
    }

    /** The saved, signed-in user with the tables its mail login made; the app logs in to the stand-in as it does without a token. */
    void signIn() throws Exception {
        Account account = Preferences.getPreferences(RuntimeEnvironment.getApplication()).newAccount();
        account.setEmail(ME);
        account.save(Preferences.getPreferences(RuntimeEnvironment.getApplication()));
        UserLocal user = new UserLocal();
        user.setEmail(ME);
        user.setMailUuid(account.getUuid());
        user.setStatus(1);
        String salted = "secret#PASSWORD_SALT_PLACEHOLDER";
        user.setPassword(Base64Utils.encode(StringCodec.encrypt(salted.getBytes(), RsaUtils.loadPublicKey(
                RuntimeEnvironment.getApplication().getAssets().open("rsa_public_key.pem")))));
        CommonDbController.getInstance().saveObject(user);
        com.fendanix.hiibook.MyApplication.getInstance().createTables(user); // as the mail login made them
        Robolectric.buildIntentService(LoginServerService.class, new Intent()).create().handleIntent();
    }

    /** Signs in and opens the main screen as the launcher does; the contacts sync service runs. */
    MainSlidingTabActivity openMain() throws Exception {
        signIn();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        MainSlidingTabActivity main = open(MainSlidingTabActivity.class, shadowOf(launcher).getNextStartedActivity());
        Intent service;
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (ContactsMgrService.class.getName().equals(service.getComponent().getClassName())) {
                final org.robolectric.android.controller.ServiceController<ContactsMgrService> sync =
                        Robolectric.buildService(ContactsMgrService.class, service).create();
                closers.add(() -> sync.destroy());
            }
        }
        return main;
    }

    MainSlidingTabActivity main;

    /** The left menu's contacts screen, its groups loaded: Ann in the group Project. */
    com.fendanix.hiibook.activitys.ContactNewBookActivity openBook() throws Exception {
        book().putGroup("0", "未分组");
        book().putGroup("x7", "Project");
        book().putContact("ann@hiibook.test", "Ann", "x7");
        main = openMain();
        main.findViewById(R.id.view_contacts).performClick();
        final com.fendanix.hiibook.activitys.ContactNewBookActivity screen =
                open(com.fendanix.hiibook.activitys.ContactNewBookActivity.class, next(main));
        final android.widget.ExpandableListView list =
                (android.widget.ExpandableListView) screen.findViewById(R.id.listview_contact_group);
        await(() -> list.getExpandableListAdapter().getGroupCount() == 5);
        return screen;
    }

    /**
     * The main screen's contacts tab, opened after the start-up sync has saved the book the caller
     * filled (and its event has gone by): the tab shows the groups the sync fetched.
     */
    android.widget.ListView groupsTab() throws Exception {
        MainSlidingTabActivity main = openMain();
        await(() -> com.fendanix.hiibook.controller.ContactsController.getInstance().hasUngroupedGroup(ME));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return groupsTab(main);
    }

    /**
     * The contacts sync alarm going off: the service uploads and downloads the book, until the tab
     * shows its groups; downloads still on the way are let in before the test goes on.
     */
    static void alarm(final android.widget.ListView groups, final int count) throws Exception {
        new com.fendanix.hiibook.broadcasts.AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        await(() -> groups.getAdapter().getCount() == count);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen's contacts tab: its list of groups. */
    static android.widget.ListView groupsTab(MainSlidingTabActivity main) {
        com.fendanix.hiibook.fragments.MainTabContentFragment tabs = (com.fendanix.hiibook.fragments.MainTabContentFragment)
                main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        tabs.showTab(2);
        tabs.getChildFragmentManager().executePendingTransactions();
        android.support.v4.app.Fragment tab = null;
        for (android.support.v4.app.Fragment f : tabs.getChildFragmentManager().getFragments()) {
            tab = f instanceof com.fendanix.hiibook.fragments.ContactsBookFragment ? f : tab;
        }
        return (android.widget.ListView) tab.getView().findViewById(R.id.listview_contact_group);
    }

    /** The row of the contacts tab's group with this code (the order follows the local ids). */
    static int groupRow(android.widget.ListView list, String groupCode) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (groupCode.equals(((com.fendanix.hiibook.entitys.ContactsGroup) list.getItemAtPosition(i)).getGroupCode())) {
                return i;
            }
        }
        throw new AssertionError(groupCode);
    }

    /** Lets the main looper run until the condition holds (network replies arrive on it). */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out; the server handled " + api.handledPaths(), System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Taps OK on the confirm dialog on screen. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        final org.robolectric.android.controller.ActivityController<T> screen =
                Robolectric.buildActivity(type, intent).setup();
        closers.add(() -> screen.pause().stop().destroy());
        return screen.get();
    }

    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
