package com.fendanix.hiibook.accounts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.LauncherActivity;
import com.fendanix.hiibook.activitys.LogMailActivity;
import com.fendanix.hiibook.activitys.LoginMailBoxTypeActivity;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.config.ServerAddress;
import com.fendanix.hiibook.controller.CommonDbController;
import com.fendanix.hiibook.controller.LogController;
import com.fendanix.hiibook.entitys.UserLocal;
import com.google.gson.JsonObject;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;

import standin.server.ApiServer;

/**
 * The servers the account tests use, on 127.0.0.1: GreenMail (SMTP, POP3, IMAP) and the API
 * stand-in, which hands out GreenMail's settings as the config of {@link #DOMAIN}; and the way a
 * person logs in from the launcher.
 */
public class MailWorld {

    public static final String DOMAIN = "hiibook.test";
    public static final String PASSWORD = "secret";

    public final GreenMail mail = new GreenMail(ServerSetup.dynamicPort(ServerSetupTest.SMTP_POP3_IMAP));
    public final ApiServer api = new ApiServer();

    public MailWorld start() throws Exception {
        mail.start();
        api.start(URI.create(System.getProperty(ServerAddress.PROPERTY)).getPort());
        api.mailConfigs().putConfig(DOMAIN, serverConfig(true));
        // LogController keeps the first context it is given; each test has a new application.
        Field instance = LogController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return this;
    }

    public void stop() {
        api.stop();
        mail.stop();
    }

    /** GreenMail's plain ports in the fields of the app's ServerConfig; imap false for POP3. */
    public JsonObject serverConfig(boolean imap) {
        JsonObject config = new JsonObject();
        config.addProperty("imorpop3", imap ? 1 : 0);
        config.addProperty("imap", "127.0.0.1");
        config.addProperty("imapport", mail.getImap().getPort());
        config.addProperty("pop3", "127.0.0.1");
        config.addProperty("pop3port", mail.getPop3().getPort());
        config.addProperty("smtp", "127.0.0.1");
        config.addProperty("smtpport", mail.getSmtp().getPort());
        return config;
    }

    /** A mailbox on GreenMail whose login is its address. */
    public String addUser(String name) {
        String email = name + "@" + DOMAIN;
        mail.setUser(email, email, PASSWORD);
        return email;
    }

    /** Launcher, mailbox type "other", login screen filled in and confirmed. */
    public static LogMailActivity login(String email, String password) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("hiibook_first_login", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstInstall", false).commit();
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        return loginFrom(next(launcher), email, password);
    }

    /** From the mailbox types screen (opened by the intent) on: type "other", login confirmed. */
    public static LogMailActivity loginFrom(Intent typesIntent, String email, String password) {
        LoginMailBoxTypeActivity types = Robolectric.buildActivity(LoginMailBoxTypeActivity.class,
                typesIntent).setup().get();
        RecyclerView list = (RecyclerView) types.findViewById(R.id.rv_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1).itemView.performClick();
        LogMailActivity login = Robolectric.buildActivity(LogMailActivity.class, next(types)).setup().get();
        ((TextView) login.findViewById(R.id.edit_username)).setText(email);
        ((TextView) login.findViewById(R.id.edit_mima)).setText(password);
        login.findViewById(R.id.title_bar_menu).performClick();
        return login;
    }

    /** Logs in from the launcher and opens the main screen the login leads to. */
    public static MainSlidingTabActivity loginToMain(String email) throws Exception {
        return waitForMain(login(email, PASSWORD));
    }

    public static MainSlidingTabActivity waitForMain(final Activity login) throws Exception {
        waitFor("the login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing() && savedAsLoggedIn(MyApplication.getInstance().getCurrentUser());
            }
        });
        return Robolectric.buildActivity(MainSlidingTabActivity.class, next(login)).setup().get();
    }

    /** The user is in the shared database as logged in (the login saves it in the background). */
    private static boolean savedAsLoggedIn(UserLocal user) {
        List<UserLocal> users = CommonDbController.getInstance().getLoggedInUsers();
        if (user != null && users != null) {
            for (UserLocal saved : users) {
                if (saved.getEmail().equals(user.getEmail())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(activity.getClass().getSimpleName() + " opened no screen", intent);
        return intent;
    }

    /** Runs the main looper until the condition holds (background work posts to it). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }
}
