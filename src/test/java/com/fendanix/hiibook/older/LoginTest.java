/*
 * Runs the login screen against a MailWorld that is started before each test and stopped after it.
 * logIn types the credentials and taps submit, and each test then polls with MailWorld.waitFor. A
 * good login shows as LoginActivity finishing, with MainSlidingTabActivity as the next screen
 * started and the account set on MyApplication. A wrong password shows the server-error dialog and
 * the trial entry, moniAccount, and leaves no current user. In the trial test, a hook on the trial
 * API creates the mailbox for the account it makes, so that account can then log in.
 */
package com.fendanix.hiibook.older;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.accounts.MailWorld;
import com.fendanix.hiibook.activitys.LoginActivity;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The older line's login screen, its mailbox config found through the API stand-in (GreenMail). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * A fresh world per test, so users added in one test do not carry over to the next.
     */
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
        String email = world.addUser("ann");
        final LoginActivity login = logIn(email, MailWorld.PASSWORD);
        MailWorld.waitFor("the main screen", login::isFinishing);
        assertEquals(MainSlidingTabActivity.class.getName(), MailWorld.next(login).getComponent().getClassName());
        assertEquals(email, MyApplication.getInstance().getCurrentAccount().getEmail());
    }

    @Test
    public void wrongPasswordShowsServerErrorAndTrialEntry() throws Exception {
        final LoginActivity login = logIn(world.addUser("bob"), "wrong");
        final View trial = login.findViewById(R.id.moniAccount);
        // Waits on both conditions, so the dialog's content text is read only once it is visible.
        MailWorld.waitFor("the trial entry and the error", () -> trial.getVisibility() == View.VISIBLE
                && ShadowDialog.getLatestDialog().findViewById(R.id.content).getVisibility() == View.VISIBLE);
        TextView content = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals(login.getString(R.string.login_fail_description_server), content.getText().toString());
        // A failed login leaves no current user.
        assertEquals(null, MyApplication.getInstance().getCurrentUser());
    }

    @Test
    public void trialEntryLogsInAfterAFailedLogin() throws Exception {
        final List<String> made = new ArrayList<String>();
        // When the trial API makes an account in this domain, the hook creates the matching
        // mailbox user, with the email as login, and records the address for the check at the end.
        world.api.trials().setMailServer(MailWorld.DOMAIN, (email, password) -> {
            world.mail.setUser(email, email, password);
            made.add(email);
        });
        final LoginActivity login = logIn(world.addUser("cid"), "wrong");
        final View trial = login.findViewById(R.id.moniAccount);
        MailWorld.waitFor("the trial entry", () -> trial.getVisibility() == View.VISIBLE);
        trial.performClick();
        MailWorld.waitFor("the main screen", login::isFinishing);
        assertEquals(MainSlidingTabActivity.class.getName(), MailWorld.next(login).getComponent().getClassName());
        // The account logged in is the one the trial made, not the cid user whose login failed.
        assertEquals(made.get(0), MyApplication.getInstance().getCurrentAccount().getEmail());
    }

    private static LoginActivity logIn(String email, String password) {
        RuntimeEnvironment.getApplication().getSharedPreferences("hiibook_first_login", Context.MODE_PRIVATE)
                .edit().putBoolean("isFirstInstall", false).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs the main-looper work queued by setup before the fields are typed into.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) login.findViewById(R.id.mailAccount)).setText(email);
        ((TextView) login.findViewById(R.id.mailPass)).setText(password);
        // Returns straight after the tap; callers wait for the outcome.
        login.findViewById(R.id.submit).performClick();
        return login;
    }
}
