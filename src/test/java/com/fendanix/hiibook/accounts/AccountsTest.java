/*
 * Each test starts MailWorld with two users, logs in the first, then adds the second through the
 * left menu's add button. It ends on the main screen with both logged in and bob current.
 * listAndSwitchAccounts switches first through the left menu's list, then through the account
 * manager. removeOneThenLogOutAll logs bob out through his row's swipe menu, then logs everyone
 * out through settings. The helpers reach settings and the account manager by clicks and build
 * each screen from the intent its parent started.
 */
package com.fendanix.hiibook.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.custom.swipemenulistview.SwipeMenuAdapter;
import com.custom.swipemenulistview.SwipeMenuLayout;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.AccountManagerActivity;
import com.fendanix.hiibook.activitys.LauncherActivity;
import com.fendanix.hiibook.activitys.LoginMailBoxTypeActivity;
import com.fendanix.hiibook.activitys.MainSlidingTabActivity;
import com.fendanix.hiibook.activitys.SettingActivity;
import com.fendanix.hiibook.controller.CommonDbController;
import com.fendanix.hiibook.controller.PersonController;
import com.fendanix.hiibook.entitys.UserLocal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

/** Several mailboxes: listing, switching, logging one out and logging all out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so each test gets its own mail users.
     */
    private MailWorld world;
    private String ann;
    private String bob;
    /**
     * Holds the main screen reached after the second login, which replaces the one from ann's
     * login.
     */
    private MainSlidingTabActivity main;

    @Before
    public void setUp() throws Exception {
        world = new MailWorld().start();
        ann = world.addUser("ann");
        bob = world.addUser("bob");
        main = MailWorld.loginToMain(ann);
        // The second mailbox comes through the left menu's add button.
        main.findViewById(R.id.imv_add_account).performClick();
        // The add button starts a login screen; bob's address is entered there, and the test waits
        // for the main screen it opens.
        main = MailWorld.waitForMain(MailWorld.loginFrom(MailWorld.next(main), bob, MailWorld.PASSWORD));
    }

    @After
    public void tearDown() {
        world.stop();
    }

    @Test
    public void listAndSwitchAccounts() throws Exception {
        assertEquals(bob, MyApplication.getInstance().getCurrentUser().getEmail());
        ListView menuList = (ListView) main.findViewById(R.id.listview_account);
        assertEquals(2, menuList.getAdapter().getCount());
        // The test doesn't fix the menu's row order, so ann's row is read from item 0's email: 0
        // if it is ann, else 1.
        int annRow = ((UserLocal) menuList.getAdapter().getItem(0)).getEmail().equals(ann) ? 0 : 1;
        // A null view and id 0 are enough, because performItemClick hands the position to the
        // list's listener.
        menuList.performItemClick(null, annRow, 0);
        assertEquals(ann, MyApplication.getInstance().getCurrentAccount().getEmail());

        AccountManagerActivity manager = openAccountManager();
        ListView list = (ListView) manager.findViewById(R.id.push_setlist);
        int bobRow = rowOf(bob);
        // The manager's list has one header, so positions are one past rowOf: bob at row 0 is
        // clicked at position 1.
        list.performItemClick(null, bobRow + 1, 0);
        assertEquals(bob, MyApplication.getInstance().getCurrentAccount().getEmail());
    }

    @Test
    public void removeOneThenLogOutAll() throws Exception {
        AccountManagerActivity manager = openAccountManager();
        ListView list = (ListView) manager.findViewById(R.id.push_setlist);
        SwipeMenuAdapter rows = rows(list);
        int bobRow = rowOf(bob);
        ((SwipeMenuLayout) rows.getView(bobRow, null, list)).getMenuView().getChildAt(0).performClick();
        // The logout completes later, so the test polls until the current user has become ann.
        MailWorld.waitFor("bob's logout", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MyApplication.getInstance().getCurrentUser().getEmail().equals(ann);
            }
        });
        // After the logout, bob's local user must have status 0 and his mail account must be
        // disabled.
        assertEquals(0, PersonController.getInstance(MyApplication.getInstance()).getLocalUserByEmail(bob).getStatus());
        assertFalse(MyApplication.getInstance().getAccountOf(
                PersonController.getInstance(MyApplication.getInstance()).getLocalUserByEmail(bob)).isEnabled());

        // Settings' last row logs everybody out; the launcher then asks for a mailbox again.
        final SettingActivity settings = openSettings();
        ListView settingRows = (ListView) settings.findViewById(R.id.setlist);
        // The settings list's last row is the log-out-all row, clicked by its adapter position.
        settingRows.performItemClick(null, settingRows.getAdapter().getCount() - 1, 0);
        MailWorld.waitFor("the logout", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return CommonDbController.getInstance().getLoggedInUsers().isEmpty();
            }
        });
        assertTrue(settings.isFinishing());
        // A new launcher with nobody logged in must go to the mailbox type screen.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(LoginMailBoxTypeActivity.class.getName(), MailWorld.next(launcher).getComponent().getClassName());
    }

    private SettingActivity openSettings() {
        main.findViewById(R.id.view_settings).performClick();
        return Robolectric.buildActivity(SettingActivity.class, MailWorld.next(main)).setup().get();
    }

    private AccountManagerActivity openAccountManager() {
        SettingActivity settings = openSettings();
        ListView rows = (ListView) settings.findViewById(R.id.setlist);
        // Clicking row 0 of the settings list starts the account manager.
        rows.performItemClick(null, 0, 0);
        AccountManagerActivity manager = Robolectric.buildActivity(AccountManagerActivity.class,
                MailWorld.next(settings)).setup().get();
        // Idles the main looper, so work the manager posted during setup has run before the caller
        // reads its list.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return manager;
    }

    private static SwipeMenuAdapter rows(ListView list) {
        // The ListView wraps the swipe adapter in a HeaderViewListAdapter; getWrappedAdapter gives
        // the rows indexed without the header.
        return (SwipeMenuAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The row of a logged-in user in the account manager, which lists them in this order. */
    private static int rowOf(String email) {
        // Logged-in users are those with status 1; the result is -1 when the address isn't among
        // them.
        List<UserLocal> users = PersonController.getInstance(MyApplication.getInstance()).getLocalUsersByStatus(1);
        for (int i = 0; i < users.size(); i++) {
            if (users.get(i).getEmail().equals(email)) {
                return i;
            }
        }
        return -1;
    }
}
