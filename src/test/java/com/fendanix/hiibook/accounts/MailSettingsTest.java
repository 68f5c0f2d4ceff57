/*
 * Checks the two per-mailbox switches reached from the settings screen against the values they
 * store. setUp starts a fresh MailWorld for each test, adds the mailbox ann and logs in to the
 * main screen; tearDown stops the servers. openSetting goes from the main screen's settings entry
 * to the settings list, clicks the row with the given title and opens the screen that click
 * started. firstSwitch then has the adapter build row 0 of that screen's list and returns its
 * switch. Toggling the switch is checked against the current account or the saved user.
 */
package com.fendanix.hiibook.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MailComSetActivity;
import com.fendanix.hiibook.activitys.MailPushSetActivity;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.activitys.SettingActivity;
import com.fendanix.hiibook.adapters.SettingAdapter;
import com.fendanix.hiibook.controller.PersonController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The per-mailbox switches of the settings screen: new-mail push and quoting the original. */
@RunWith(RobolectricTestRunner.class)
public class MailSettingsTest {

    /**
     * Holds the GreenMail and API servers; it is built and started per test and stopped in
     * tearDown.
     */
    private MailWorld world;
    private String ann;
    private MainSlidingTabActivity main;

    @Before
    public void setUp() throws Exception {
        world = new MailWorld().start();
        // The address addUser returns is both the login and the key for looking up the saved user.
        ann = world.addUser("ann");
        main = MailWorld.loginToMain(ann);
    }

    @After
    public void tearDown() {
        world.stop();
    }

    @Test
    public void pushSwitchSetsTheAccountsCheckInterval() {
        // The push switch starts unchecked while the interval is 1. Checking it sets the interval
        // to -1 and shows the tip_close_push_settings toast; unchecking it restores 1.
        CompoundButton push = firstSwitch(openSetting(R.string.setting_email_pushu, MailPushSetActivity.class));
        assertFalse(push.isChecked());
        assertEquals(1, MyApplication.getInstance().getCurrentAccount().getAutomaticCheckIntervalMinutes());
        push.setChecked(true);
        assertEquals(-1, MyApplication.getInstance().getCurrentAccount().getAutomaticCheckIntervalMinutes());
        assertEquals(main.getString(R.string.tip_close_push_settings), ShadowToast.getTextOfLatestToast());
        push.setChecked(false);
        assertEquals(1, MyApplication.getInstance().getCurrentAccount().getAutomaticCheckIntervalMinutes());
    }

    @Test
    public void quoteSwitchIsSavedForTheUser() throws Exception {
        // The switch is flipped from whatever state it starts in, so the test does not rely on the
        // stored default.
        CompoundButton quote = firstSwitch(openSetting(R.string.setting_email_com, MailComSetActivity.class));
        quote.setChecked(!quote.isChecked());
        // Expected stored value: checked gives -1 and unchecked gives 1. For example, a switch
        // that starts unchecked is flipped to checked, so getIsWithEmail() must become -1.
        final int saved = quote.isChecked() ? -1 : 1;
        // The value is saved off the test thread, so this polls, idling the main looper, for up to
        // 30 seconds.
        MailWorld.waitFor("the saved switch", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PersonController.getInstance(MyApplication.getInstance())
                        .getLocalUserByEmail(ann).getIsWithEmail() == saved;
            }
        });
    }

    /** Left menu, settings, then the row with that title. */
    private <T extends Activity> T openSetting(int title, Class<T> screen) {
        main.findViewById(R.id.view_settings).performClick();
        // The settings click only records a started intent; next takes that intent and the
        // activity is built from it.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, MailWorld.next(main)).setup().get();
        ListView rows = (ListView) settings.findViewById(R.id.setlist);
        int[] titles = ((SettingAdapter) rows.getAdapter()).getItemTitles();
        for (int i = 0; i < titles.length; i++) {
            if (titles[i] == title) {
                // The click position is one past the title's index, so the title at index 0 is
                // clicked as position 1. If no title matches, nothing is clicked and next fails
                // its assertNotNull.
                rows.performItemClick(null, i + 1, 0);
            }
        }
        Intent next = MailWorld.next(settings);
        // Confirms that the row led to the expected screen before that screen is built.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static CompoundButton firstSwitch(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.push_setlist);
        // Passing a null convertView makes the adapter build a fresh row 0 here, so the switch
        // does not depend on the list having been laid out.
        View row = list.getAdapter().getView(0, null, list);
        return (CompoundButton) row.findViewById(R.id.switchButton1);
    }
}
