/*
 * Covers conversations per contact and per theme, pinning, and theme names shared with the API
 * server. setUp only starts MailTab, and each test logs in itself through login, chats or
 * lunchTheme. That lets the sync test store a theme name on the server before login. Services the
 * app starts are not run on their own under Robolectric: started finds their intents, and the test
 * builds and runs them by hand. Row names are read after a forced layout so that current rows are
 * seen.
 */
package com.fendanix.hiibook.mail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.listviews.view.XListView;
import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.MailChattingActivity;
import com.fendanix.hiibook.activitys.MailChattingThemeActivity;
import com.fendanix.hiibook.activitys.MailModifyThemeActivity;
import com.fendanix.hiibook.activitys.MailThemeInfoActivity;
import com.fendanix.hiibook.controller.MailThemeController;
import com.fendanix.hiibook.controller.OKhttpController;
import com.fendanix.hiibook.entitys.MailThemeBean;
import com.fendanix.hiibook.fragments.MainLeftMenuFragment;
import com.fendanix.hiibook.fragments.MainMailChildAllFragment;
import com.fendanix.hiibook.fragments.MainMailChildChatFragment;
import com.fendanix.hiibook.fragments.MainMailChildThemeFragment;
import com.fendanix.hiibook.services.LoginServerService;
import com.fendanix.hiibook.services.MailThemMarkUpdateService;
import com.fendanix.hiibook.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Conversations per contact and per theme over mail delivered to the mailbox. */
@RunWith(RobolectricTestRunner.class)
public class MailConversationsTest {

    private final MailTab tab = new MailTab();

    @Before
    public void setUp() throws Exception {
        // Login is left to each test, so that server data can be set up first.
        tab.start();
    }

    /** Ann logs in; two mails are delivered and pulled into the all list. */
    private void login() throws Exception {
        tab.login("ann");
        tab.deliver("carl@hiibook.test", "Budget", "Numbers attached.");
        tab.deliver("dora@hiibook.test", "Lunch", "At noon?");
        XListView all = (XListView) tab.child(MainMailChildAllFragment.class).getView().findViewById(R.id.mail);
        MailTab.pull(all);
        // Three rows for the two delivered mails.
        awaitCount("the all list", MailTab.rows(all), 3);
    }

    @After
    public void tearDown() {
        tab.close();
    }

    /**
     * Polls until the adapter's count equals the expected value exactly.
     */
    private static void awaitCount(String what, final ListAdapter rows, final int count) throws Exception {
        MailTab.waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getCount() == count;
            }
        });
    }

    private static void layout(ListView list) {
        list.measure(0, 0);
        // The 3000-pixel height gives views to rows up to position 4, which the tests read.
        list.layout(0, 0, 1000, 3000);
    }

    private static String name(ListView list, int position) {
        // Layout happens before every read, so polls see rows as they are now, not views from an
        // earlier layout.
        layout(list);
        return ((TextView) list.getChildAt(position).findViewById(R.id.name)).getText().toString();
    }

    private XListView chats() throws Exception {
        login();
        XListView chats = (XListView) tab.child(MainMailChildChatFragment.class).getView().findViewById(R.id.mail);
        // Four rows for two conversations; the tests use positions 3 and 4 as the two conversation
        // rows.
        awaitCount("two conversations", MailTab.rows(chats), 4);
        return chats;
    }

    @Test
    public void pinnedConversationMovesToTheTop() throws Exception {
        final XListView chats = chats();
        final String second = name(chats, 4);
        // The lower conversation is selected, then pinned through the tab's selection menu; it
        // should move up to position 3.
        chats.getChildAt(4).findViewById(R.id.clickSelView).performClick();
        tab.mailTab.getView().findViewById(R.id.main_sel_menu).findViewById(R.id.topContainer).performClick();
        MailTab.waitFor("the pinned conversation first", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return second.equals(name(chats, 3));
            }
        });
    }

    @Test
    public void conversationWithOneContact() throws Exception {
        XListView chats = chats();
        String contact = name(chats, 3);
        chats.performItemClick(null, 3, 0);
        MailChattingActivity chat = MailTab.next(tab.main, MailChattingActivity.class);
        assertEquals(contact + "@hiibook.test", ((TextView) chat.findViewById(R.id.main_title).findViewById(R.id.title)).getText().toString());
        awaitCount("the contact's mail", MailTab.rows((ListView) chat.findViewById(R.id.listView1)), 1);
    }

    /** The left menu's theme view, its second theme (Lunch) opened. */
    private MailChattingThemeActivity lunchTheme() throws Exception {
        login();
        for (Fragment f : tab.main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainLeftMenuFragment) {
                // The left menu's theme view switches the mail tab to its theme list.
                f.getView().findViewById(R.id.view_theme_email).performClick();
            }
        }
        XListView themes = (XListView) tab.child(MainMailChildThemeFragment.class).getView().findViewById(R.id.mail);
        awaitCount("two themes", MailTab.rows(themes), 4);
        // The order of the themes is not fixed, so the row that reads Lunch is clicked: position 3
        // if it holds Lunch, otherwise 4.
        themes.performItemClick(null, name(themes, 3).equals("Lunch") ? 3 : 4, 0);
        return MailTab.next(tab.main, MailChattingThemeActivity.class);
    }

    @Test
    public void conversationWithOneTheme() throws Exception {
        MailChattingThemeActivity theme = lunchTheme();
        assertEquals("Lunch", ((TextView) theme.findViewById(R.id.main_title).findViewById(R.id.title)).getText().toString());
        awaitCount("the theme's mail", MailTab.rows((ListView) theme.findViewById(R.id.listView1)), 1);
    }

    @Test
    public void themeInfoRenamesTheTheme() throws Exception {
        MailChattingThemeActivity theme = lunchTheme();
        serverLogin();
        theme.findViewById(R.id.main_title).findViewById(R.id.title).performClick();
        MailThemeInfoActivity info = MailTab.next(theme, MailThemeInfoActivity.class);
        ListView members = (ListView) info.findViewById(R.id.meetInfo);
        layout(members);
        info.findViewById(R.id.theme_modify_imgView).performClick();
        MailModifyThemeActivity modify = MailTab.next(info, MailModifyThemeActivity.class);
        ((EditText) modify.findViewById(R.id.editName)).setText("Team lunch");
        // title_bar_menu saves the new name.
        modify.findViewById(R.id.title_bar_menu).performClick();
        MailTab.waitFor("the new name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Team lunch".equals(remark());
            }
        });
        // The server keeps the same name under the uuid that toThemeUuid derives from the theme
        // name.
        assertEquals("Team lunch", tab.world.api.themes().remark(StringUtils.toThemeUuid("Lunch")));
        // The theme list shows the new name as well, also after a pull.
        final XListView themes = (XListView) tab.child(MainMailChildThemeFragment.class).getView().findViewById(R.id.mail);
        MailTab.pull(themes);
        // After the pull either theme row may hold the renamed theme, so both positions are
        // checked.
        MailTab.waitFor("the new name in the list", () -> "Team lunch".equals(name(themes, 3)) || "Team lunch".equals(name(themes, 4)));
    }

    @Test
    public void themeNamesSetElsewhereAreSyncedAtLogin() throws Exception {
        // The name is stored on the server before login, so it can only reach the app through the
        // sync.
        tab.world.api.themes().setRemark(StringUtils.toThemeUuid("Lunch"), "Lunch", "dora@hiibook.test", "Lunch plans");
        login();
        serverLogin();
        // The service is only created, with no start command; the wait below shows that this is
        // enough for the name to arrive.
        Robolectric.buildService(MailThemMarkUpdateService.class, started(MailThemMarkUpdateService.class)).create();
        MailTab.waitFor("the synced name", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Lunch plans".equals(remark());
            }
        });
    }

    /** The background login to the API server that the mail login starts. */
    private static void serverLogin() throws Exception {
        // The intent service is created and then given a start command with flags 0 and start id
        // 1, which runs its work.
        Robolectric.buildIntentService(LoginServerService.class, started(LoginServerService.class)).create().startCommand(0, 1);
        MailTab.waitFor("the server login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The service marks the login before it stores the token that later requests send.
                return MyApplication.getInstance().getCurrentUser().isLoginServer()
                        && OKhttpController.getInstance().getLoginToken(0) != null;
            }
        });
    }

    /**
     * Drains the application's queue of started services until an intent for the given class turns
     * up, then returns that intent. Intents for other services are discarded on the way. The
     * one-element array lets the callable store its result, because an anonymous class cannot
     * assign a local variable.
     */
    private static Intent started(final Class<?> service) throws Exception {
        final Intent[] found = new Intent[1];
        MailTab.waitFor(service.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                while (found[0] == null
                        && (intent = shadowOf(MyApplication.getInstance()).getNextStartedService()) != null) {
                    found[0] = intent.getComponent().getClassName().equals(service.getName()) ? intent : null;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /**
     * Returns null while the theme is not yet stored locally, so the waits keep polling instead of
     * failing on a null bean.
     */
    private String remark() {
        MailThemeBean bean = MailThemeController.getDefaultInstance().findThemeBean(tab.me, StringUtils.toThemeUuid("Lunch"));
        return bean == null ? null : bean.getThemMark();
    }
}
