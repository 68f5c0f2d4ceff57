/*
 * Base for Robolectric tests of the discover tab. Before each test a new local API server starts.
 * After each test every screen recorded in screens is closed and that server is stopped. start
 * saves a mail account and a matching local user with an RSA-encrypted password, runs the login
 * service once, then goes through relaunch, which enters the main screen via the launcher and
 * returns its tab container. Subclasses reach a tab with showTab, read list rows through rows, and
 * wait for background work with await, which keeps draining the main looper until a condition
 * holds.
 */
package com.fendanix.hiibook.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.LauncherActivity;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.config.ServerAddress;
import com.fendanix.hiibook.controller.CommonDbController;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.fragments.FindEggsFragment;
import com.fendanix.hiibook.fragments.MainTabContentFragment;
import com.fendanix.hiibook.services.LoginServerService;
import com.fendanix.hiibook.utils.encrpt.Base64Utils;
import com.fendanix.hiibook.utils.encrpt.RsaUtils;
import com.fendanix.hiibook.utils.encrpt.StringCodec;
import com.fsck.k9.Account;
import com.fsck.k9.Preferences;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.ApiServer;

/** A logged-in user (server token from /loginEmail) on the main screen, a fresh API stand-in each test. */
public abstract class DiscoverTestBase {

    /**
     * ME is the address every test logs in as through openFeed; BOSS is used as the author when
     * posts are seeded on the server.
     */
    static final String ME = "writer@acme.test";
    static final String BOSS = "boss@shop.test";
    /**
     * Tab index that showTab is given to reach the feed's FindEggsFragment.
     */
    static final int FEED_TAB = 3;
    /**
     * Replaced in every startServer, so no server state carries from one test into the next.
     */
    ApiServer api;
    /**
     * Set by each relaunch to the newest main screen; tests read the intents it started.
     */
    MainSlidingTabActivity main;
    /**
     * Every controller added here is paused, stopped and destroyed in stopServer.
     */
    final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

    @Before
    public void startServer() throws Exception {
        // Constant reads the address once per run, so every test reuses the port set first.
        String earlier = System.getProperty(ServerAddress.PROPERTY);
        api = new ApiServer();
        // Port 0 lets the first test take any free port; later tests bind the port parsed from the
        // saved URL, e.g. a saved base URL on port 51234 makes this server start on 51234 again.
        api.start(earlier == null ? 0 : URI.create(earlier).getPort());
        System.setProperty(ServerAddress.PROPERTY, api.baseUrl());
    }

    @After
    public void stopServer() {
        // Closing the screens unregisters their fragments from the app-wide event bus.
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        api.stop();
    }

    /** Logs email in to the server and starts the program; returns the main screen's tabs. */
    MainTabContentFragment start(String email) throws Exception {
        // The mail account must exist first, because its generated uuid links the local user built
        // below.
        Preferences prefs = Preferences.getPreferences(RuntimeEnvironment.getApplication());
        Account account = prefs.newAccount();
        account.setEmail(email);
        account.save(prefs);
        UserLocal user = new UserLocal();
        user.setEmail(email);
        user.setMailUuid(account.getUuid());
        user.setStatus(1);
        // The password is encrypted with the public key read from the app's assets, then
        // Base64-encoded before it is stored.
        user.setPassword(Base64Utils.encode(StringCodec.encrypt("secret#PASSWORD_SALT_PLACEHOLDER".getBytes(),
                RsaUtils.loadPublicKey(RuntimeEnvironment.getApplication().getAssets().open("rsa_public_key.pem")))));
        // The user row is saved before the login service is handled on the next line.
        CommonDbController.getInstance().saveObject(user);
        // handleIntent runs the IntentService's work on the test thread, so the login has finished
        // when this returns.
        Robolectric.buildIntentService(LoginServerService.class, new Intent()).create().handleIntent();
        return relaunch();
    }

    MainTabContentFragment relaunch() {
        // The main screen is built from the launcher's next started intent, so the launcher
        // decides the intent and extras the main screen receives.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ActivityController<MainSlidingTabActivity> screen = Robolectric.buildActivity(MainSlidingTabActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup();
        // Recorded so stopServer tears this screen down after the test.
        screens.add(screen);
        main = screen.get();
        // The cast assumes content_frame holds a MainTabContentFragment; anything else throws
        // ClassCastException.
        return (MainTabContentFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T showTab(MainTabContentFragment content, int index, Class<T> cls) {
        content.showTab(index);
        // Lets the tab switch's fragment transactions run before the child fragments are searched.
        idle();
        // The first child fragment of the requested class is returned; if none matches, the test
        // fails with AssertionError.
        for (Fragment f : content.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    FindEggsFragment openFeed(String email) throws Exception {
        return showTab(start(email), FEED_TAB, FindEggsFragment.class);
    }

    static ListView feedList(FindEggsFragment feed) {
        return (ListView) feed.getView().findViewById(R.id.listView);
    }

    static android.widget.ListAdapter rows(ListView list) {
        android.widget.ListAdapter adapter = list.getAdapter();
        // The list's own adapter includes header and footer views, so it is unwrapped; counts and
        // getItem then see only data rows, e.g. 10 posts plus a footer give 11 on the wrapper but
        // 10 here.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    static void idle() {
        // Advances the paused main looper's clock by 50 ms and runs the tasks that fall due in
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static void await(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is 30 seconds of wall-clock time; the condition is checked after each idle,
        // so a condition that is already true returns after a single 50 ms idle.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Sleeping gives background threads, such as network calls and services, time to
            // progress between looper passes.
            Thread.sleep(20);
        }
    }

    /** Starts a service as Android does: its work runs on the service's own thread. */
    static void startService(Intent intent) throws Exception {
        // Resolves the service class from the intent's component name; startCommand passes flags 0
        // and start id 1.
        Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                .asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
    }

    /** The screen from started next, created and shown. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity pops the intent, so each call consumes one started screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Screens built here are not added to screens, so stopServer does not destroy them.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
