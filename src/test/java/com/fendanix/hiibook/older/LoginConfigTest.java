/*
 * Fills the manual mail-server form, submits it through the title menu and reads what it returns
 * in its result intent, or uses that result to log in. The first test picks IMAP from the
 * receive-type popup and turns SSL on for the receive row only. It then checks that the
 * EmailProtocolConfig has IMAP and SMTP entries with those ports and security settings, and no
 * POP3 entry. The second test runs against a MailWorld mail server: it opens the form for a result
 * from LoginActivity, passes the result back by hand and waits for login to finish.
 */
package com.fendanix.hiibook.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.accounts.MailWorld;
import com.fendanix.hiibook.activitys.LoginActivity;
import com.fendanix.hiibook.activitys.LoginConfigActivity;
import com.fendanix.hiibook.model.EmailProtocolConfig;
import com.fsck.k9.mail.ConnectionSecurity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older line's manual server form: the chosen receiving protocol's server and SMTP go back. */
@RunWith(RobolectricTestRunner.class)
public class LoginConfigTest {

    @Test
    public void imapServersGoBack() {
        LoginConfigActivity screen = Robolectric.buildActivity(LoginConfigActivity.class,
                LoginConfigActivity.actionIntent(RuntimeEnvironment.getApplication(), "ann@hiibook.test", "pw")).setup().get();
        // Tapping the receive-type text opens a popup window; its imap item is reached through the
        // application shadow's latest popup.
        screen.findViewById(R.id.text_mailReceivetype).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.imap).performClick();
        ((EditText) screen.findViewById(R.id.edit_mailReceivetype)).setText("127.0.0.1");
        ((EditText) screen.findViewById(R.id.edit_receivePort)).setText("3143");
        ((EditText) screen.findViewById(R.id.editSmtp)).setText("127.0.0.1");
        ((EditText) screen.findViewById(R.id.editSmtpPort)).setText("3025");
        // The receiving row's SSL mark is switched on; the SMTP row's is left off.
        screen.findViewById(R.id.pop3_ssl_select).performClick();
        // The title bar's menu submits the form, which sets result code 10 and the config intent.
        screen.findViewById(R.id.login_title).findViewById(R.id.menu).performClick();

        assertEquals(10, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        assertEquals("pw", data.getStringExtra("pass"));
        EmailProtocolConfig config = (EmailProtocolConfig) data.getSerializableExtra("config");
        assertEquals(EmailProtocolConfig.RECEIVE_TYPE_IMAP, config.getReceiverState());
        assertEquals(3143, config.getImapProtocl().getPort());
        // The username is the email given to actionIntent, not a form field.
        assertEquals("ann@hiibook.test", config.getImapProtocl().getUserName());
        // Only the chosen receiving protocol is filled, so POP3 stays null once IMAP is picked.
        assertNull(config.getPop3Protocl());
        assertEquals(3025, config.getSmtpProtocl().getPort());
        assertEquals(ConnectionSecurity.SSL_TLS_REQUIRED, config.getImapProtocl().getSslState());
        assertEquals(ConnectionSecurity.NONE, config.getSmtpProtocl().getSslState());
    }

    @Test
    public void pop3ConfigLogsIn() throws Exception {
        MailWorld world = new MailWorld().start();
        try {
            String email = world.addUser("ann");
            // Writes isFirstInstall as false before LoginActivity is built, as logIn in LoginTest
            // does; commit() writes at once.
            RuntimeEnvironment.getApplication().getSharedPreferences("hiibook_first_login", Context.MODE_PRIVATE)
                    .edit().putBoolean("isFirstInstall", false).commit();
            final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // As the login screen's countdown opens the manual config (request and result code 10).
            Intent open = LoginConfigActivity.actionIntent(login, email, MailWorld.PASSWORD);
            // Registers the request on the login screen so that receiveResult below can match this
            // same intent.
            login.startActivityForResult(open, 10);
            LoginConfigActivity screen = Robolectric.buildActivity(LoginConfigActivity.class, open).setup().get();
            ((EditText) screen.findViewById(R.id.edit_mailReceivetype)).setText("127.0.0.1");
            ((EditText) screen.findViewById(R.id.edit_receivePort)).setText(String.valueOf(world.mail.getPop3().getPort()));
            ((EditText) screen.findViewById(R.id.editSmtp)).setText("127.0.0.1");
            ((EditText) screen.findViewById(R.id.editSmtpPort)).setText(String.valueOf(world.mail.getSmtp().getPort()));
            screen.findViewById(R.id.login_title).findViewById(R.id.menu).performClick();
            // Delivers the form's result code and intent to LoginActivity as the framework would
            // when the form finishes.
            shadowOf(login).receiveResult(open, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

            // The login screen finishing marks the login as done; the current account is then
            // checked.
            MailWorld.waitFor("the main screen", login::isFinishing);
            assertEquals(email, MyApplication.getInstance().getCurrentAccount().getEmail());
        } finally {
            world.stop();
        }
    }
}
