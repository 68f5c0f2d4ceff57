/*
 * Sets up a mail account through the manual settings screen against GreenMail's SMTP and IMAP
 * servers, then runs the LoginServerService start that follows. It checks the API server's login
 * count, the token stored on the user and the token held by OKhttpController. A fresh API server
 * and mail server are started for each test. The service's onHandleIntent is called on the test
 * thread, so the login has finished before the assertions. The tests cover a login that keeps its
 * token and caches adverts, a second login after a theme sync is answered 600, and a rejected
 * password that leaves no token anywhere.
 */
package com.fendanix.hiibook.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AccountSettingsActivity;
import com.fendanix.hiibook.config.ServerAddress;
import com.fendanix.hiibook.controller.OKhttpController;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.model.MainAdvertData;
import com.fendanix.hiibook.utils.GsonUtils;
import com.fendanix.hiibook.utils.SpCache;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;

import standin.server.ApiServer;

/**
 * The background token login: a mail login through the manual settings screen starts
 * LoginServerService, which logs in to the API server; a call answered 600 logs in again.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginServerServiceTest {

    /**
     * Used both as the account address and as GreenMail's login name.
     */
    private static final String EMAIL = "reader@hiibook.test";
    private static final String PASSWORD = "mail-secret";

    private ApiServer api;
    private GreenMail mail;

    @Before
    public void startServers() throws Exception {
        // The build sets the address for the whole run (pom.xml), and Constant reads it only once.
        String address = System.getProperty(ServerAddress.PROPERTY);
        api = new ApiServer();
        // The port comes from the property so that the app's requests reach this server; when the
        // property is unset, 0 is passed.
        api.start(address == null ? 0 : URI.create(address).getPort());
        // Writes the server's actual base URL back into the property for the app to read.
        System.setProperty(ServerAddress.PROPERTY, api.baseUrl());
        // Both setups ask for port 0; the ports actually used are read back from getImap and
        // getSmtp when the screen is filled in.
        mail = new GreenMail(new ServerSetup[]{
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP)});
        mail.start();
        mail.setUser(EMAIL, EMAIL, PASSWORD);
    }

    @After
    public void stopServers() {
        mail.stop();
        api.stop();
    }

    /**
     * Logs in to the mail servers on the manual settings screen and returns the service start
     * that follows.
     */
    private Intent mailLogin() throws Exception {
        // The email and password arrive as extras, and the server fields are then filled in by
        // hand on the screen.
        Intent extras = new Intent(RuntimeEnvironment.getApplication(), AccountSettingsActivity.class)
                .putExtra(AccountSettingsActivity.EXTRA_EMAIL, EMAIL)
                .putExtra(AccountSettingsActivity.EXTRA_PASSWORD, PASSWORD);
        AccountSettingsActivity screen = Robolectric.buildActivity(AccountSettingsActivity.class, extras)
                .setup().get();
        ((EditText) screen.findViewById(R.id.et_receive_server)).setText("127.0.0.1");
        ((EditText) screen.findViewById(R.id.et_receive_port)).setText(String.valueOf(mail.getImap().getPort()));
        ((EditText) screen.findViewById(R.id.et_receive_password)).setText(PASSWORD);
        ((EditText) screen.findViewById(R.id.et_smtp_server)).setText("127.0.0.1");
        ((EditText) screen.findViewById(R.id.et_smtp_port)).setText(String.valueOf(mail.getSmtp().getPort()));
        ((EditText) screen.findViewById(R.id.et_smtp_password)).setText(PASSWORD);
        ((TitleHeaderBar) screen.findViewById(R.id.header_bar)).getRightImageView().performClick();
        // The tap is expected to lead to a start of LoginServerService, whose intent is returned
        // so the caller can run it.
        return awaitServiceStart(LoginServerService.class);
    }

    /**
     * Drains the main looper and the queued service starts up to 200 times, 50 ms apart (about 10
     * s), and returns the first start of service. Starts of other services are consumed and lost,
     * so callers must wait for services in the order the app starts them.
     */
    private static Intent awaitServiceStart(Class<?> service) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (started.getComponent().getClassName().equals(service.getName())) {
                    return started;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(service.getSimpleName() + " was not started");
    }

    /**
     * Builds the IntentService and calls onHandleIntent directly, so the whole login runs before
     * this returns.
     */
    private static void runService(Intent intent) {
        Robolectric.buildIntentService(LoginServerService.class, intent).create().get()
                .onHandleIntent(intent);
    }

    @Test
    public void mailLoginLogsInToServerAndKeepsToken() throws Exception {
        // The server knows the account, so only the right password decrypted from "hope" logs in.
        api.accounts().addAccount(EMAIL, PASSWORD);
        // The advert that the home screen should cache for the user after the login.
        api.adverts().add("welcome", "1", "Welcome to HiiBook", "http://app.example/");
        runService(mailLogin());

        // handledPaths records the request paths the server has answered, so this shows the
        // service reached the email login endpoint.
        assertTrue(api.handledPaths().contains("/loginEmail"));
        assertEquals(1, api.accounts().find(EMAIL).getLogins());
        UserLocal user = MyApplication.getInstance().getCurrentUser();
        assertTrue(user.isLoginServer());
        assertEquals(api.accounts().tokenOf(EMAIL), user.getToken());
        // The HTTP layer must send later calls with the same token that the user stores.
        assertEquals(user.getToken(), OKhttpController.getInstance().getLoginToken(0));
        // The home-top adverts fetched after the login are cached for the user.
        for (int i = 0; i < 100 && SpCache.get("SP_MAIN_TOP_ADVERT_KEY" + EMAIL, "").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        MainAdvertData adverts = GsonUtils.fromJson(SpCache.get("SP_MAIN_TOP_ADVERT_KEY" + EMAIL, ""),
                MainAdvertData.class);
        assertEquals("Welcome to HiiBook", adverts.list.get(0).content);
    }

    @Test
    public void callAnswered600LogsInAgain() throws Exception {
        runService(mailLogin());
        // Kept so the test can show that the second login issues a different token.
        String first = MyApplication.getInstance().getCurrentUser().getToken();
        // Must be awaited after mailLogin has consumed the login start: the theme sync starts
        // after it, and awaitServiceStart drops any start it passes over.
        Intent themeSync = awaitServiceStart(MailThemMarkUpdateService.class);

        // A login elsewhere ends the token; the theme sync started after the login gets 600.
        api.accounts().revokeTokens(EMAIL);
        // Creating the service sends its request; the 600 answer must make the app start
        // LoginServerService again, which is awaited and run next.
        Robolectric.buildService(MailThemMarkUpdateService.class, themeSync).create();
        runService(awaitServiceStart(LoginServerService.class));

        UserLocal user = MyApplication.getInstance().getCurrentUser();
        // Two logins: the one from mailLogin and the one that followed the 600 answer.
        assertEquals(2, api.accounts().find(EMAIL).getLogins());
        assertTrue(user.isLoginServer());
        assertEquals(api.accounts().tokenOf(EMAIL), user.getToken());
        assertFalse(first.equals(user.getToken()));
        assertEquals(user.getToken(), OKhttpController.getInstance().getLoginToken(0));
    }

    @Test
    public void wrongPasswordLeavesUserOffServer() throws Exception {
        // The server still holds an older mail password: /loginEmail answers 104.
        api.accounts().addAccount(EMAIL, "older-password");
        runService(mailLogin());

        assertTrue(api.handledPaths().contains("/loginEmail"));
        UserLocal user = MyApplication.getInstance().getCurrentUser();
        assertEquals(EMAIL, user.getEmail());
        assertFalse(user.isLoginServer());
        assertNull(OKhttpController.getInstance().getLoginToken(0));
        // The failed login must not have left a token on the server either.
        assertNull(api.accounts().tokenOf(EMAIL));
    }
}
