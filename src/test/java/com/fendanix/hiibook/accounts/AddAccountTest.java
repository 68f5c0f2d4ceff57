/*
 * Each test starts a fresh MailWorld, logs in through MailWorld.login, and waits for either the
 * login screen to finish or a failure dialog to show. A known address gets its config from the API
 * server's /getEmailConfig and lands on the main screen. A wrong password shows the failure
 * dialog; its button opens manual settings, where POP3 on the local mail server is entered. An
 * address of an unknown domain fails, and no account is saved.
 */
package com.fendanix.hiibook.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AccountSettingsActivity;
import com.fendanix.hiibook.activitys.LogMailActivity;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.views.MyDialogLoginFailed;
import com.fendanix.hiibook.widgets.TitleHeaderBar;
import com.fsck.k9.mail.ServerSettings;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import android.app.Dialog;

import java.util.concurrent.Callable;

/** Adding a mailbox from the login screen, its config found through the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddAccountTest {

    private MailWorld world;

    @Before
    public void setUp() throws Exception {
        world = new MailWorld().start();
    }

    @After
    public void tearDown() {
        world.stop();
    }

    @Test
    public void autoConfigLogsInAndOpensMainScreen() throws Exception {
        // addUser gives the address used to log in.
        final String email = world.addUser("ann");
        final LogMailActivity login = MailWorld.login(email, MailWorld.PASSWORD);
        // The login completes later, so the test polls until the login screen is finishing.
        MailWorld.waitFor("the main screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        Intent main = MailWorld.next(login);
        assertEquals(MainSlidingTabActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(email, MyApplication.getInstance().getCurrentUser().getEmail());
        assertEquals(email, MyApplication.getInstance().getCurrentAccount().getEmail());
        // handledPaths shows the config was fetched through the API server's /getEmailConfig.
        assertTrue(world.api.handledPaths().contains("/getEmailConfig"));
    }

    @Test
    public void wrongPasswordShowsFailureDialogThenManualPop3Works() throws Exception {
        String email = world.addUser("bob");
        final LogMailActivity login = MailWorld.login(email, "wrong");
        MailWorld.waitFor("the failure dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof MyDialogLoginFailed && dialog.isShowing();
            }
        });
        // A failed login must leave no current user.
        assertTrue(MyApplication.getInstance().getCurrentUser() == null);
        // The dialog's oepnImap button starts the manual settings screen, which is built next from
        // the intent the login screen started.
        ShadowDialog.getLatestDialog().findViewById(R.id.oepnImap).performClick();

        final AccountSettingsActivity manual = Robolectric.buildActivity(AccountSettingsActivity.class,
                MailWorld.next(login)).setup().get();
        ((ViewGroup) manual.findViewById(R.id.tab_type)).getChildAt(1).performClick();
        setText(manual, R.id.et_receive_server, "127.0.0.1");
        // The ports come from the running GreenMail servers instead of fixed numbers.
        setText(manual, R.id.et_receive_port, String.valueOf(world.mail.getPop3().getPort()));
        setText(manual, R.id.et_receive_password, MailWorld.PASSWORD);
        setText(manual, R.id.et_smtp_server, "127.0.0.1");
        setText(manual, R.id.et_smtp_port, String.valueOf(world.mail.getSmtp().getPort()));
        ((TitleHeaderBar) manual.findViewById(R.id.header_bar)).getRightImageView().performClick();
        MailWorld.waitFor("the main screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manual.isFinishing();
            }
        });
        assertEquals(MainSlidingTabActivity.class.getName(), MailWorld.next(manual).getComponent().getClassName());
        // Parses the saved account's store URI to check that its server type is POP3.
        assertEquals(ServerSettings.Type.POP3, ServerSettings.fromUri(
                MyApplication.getInstance().getCurrentAccount().getStoreUri()).type);
    }

    @Test
    public void addressWithoutKnownConfigShowsFailureDialog() throws Exception {
        // The test expects the API server to have no config for this domain, so login should end
        // in the failure dialog.
        MailWorld.login("zoe@elsewhere.test", MailWorld.PASSWORD);
        MailWorld.waitFor("the failure dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof MyDialogLoginFailed && dialog.isShowing();
            }
        });
        assertTrue(world.api.handledPaths().contains("/getEmailConfig"));
        // No mail account may remain saved after the failure.
        assertTrue(com.fsck.k9.Preferences.getPreferences(MyApplication.getInstance()).getAccounts().isEmpty());
    }

    private static void setText(AccountSettingsActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}
