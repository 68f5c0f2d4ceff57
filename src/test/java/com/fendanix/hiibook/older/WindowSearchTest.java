/*
 * Tests the older window-search screen against a local API server that holds two links, ids 1 and
 * 2. One test searches, likes the only match through its row's shoucang button and then opens it.
 * It checks the local item, the server's like list and the URL handed to HtmlActivity. The other
 * test checks the toast for a search with no match and for a search sent where no server listens.
 * It restores Constant.postUrl afterwards, so later tests reach the server again.
 */
package com.fendanix.hiibook.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.fendanix.hiibook.MyApplication;
import com.fendanix.hiibook.R;
import com.fendanix.hiibook.activitys.HtmlActivity;
import com.fendanix.hiibook.activitys.WindowSearchActivity;
import com.fendanix.hiibook.config.ServerAddress;
import com.fendanix.hiibook.entitys.Constant;
import com.fendanix.hiibook.entitys.UserLocal;
import com.fendanix.hiibook.entitys.WinlinkLocal;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.concurrent.Callable;

import standin.server.ApiServer;

/** The older line's window search: find links by title, like one, open one; failures toasted. */
@RunWith(RobolectricTestRunner.class)
public class WindowSearchTest {

    /**
     * The current user's email; the server is expected to record the like under this address.
     */
    static final String ME = "reader@hiibook.test";
    static ApiServer api;

    @BeforeClass
    public static void startServer() throws Exception {
        api = new ApiServer();
        api.start(URI.create(System.getProperty(ServerAddress.PROPERTY)).getPort());
        // Only this title contains news, so searching news yields one row, and neither title
        // contains stocks.
        api.windowLinks().add(1, "Hiibook news", "http://127.0.0.1/news");
        api.windowLinks().add(2, "Weather", "http://127.0.0.1/weather");
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    /**
     * Polls condition and fails after 30 s. After each 20 ms sleep it drains the main looper,
     * because toasts and list updates posted from background work appear only once the looper
     * runs.
     */
    static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Sets the current user, opens the search screen, types key and taps the search icon. The
     * results arrive asynchronously, so callers must wait for them.
     */
    static WindowSearchActivity search(final String key) throws Exception {
        UserLocal user = new UserLocal();
        user.setEmail(ME);
        // Each test has a new application.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setCurrentUser(user);
        WindowSearchActivity screen = Robolectric.buildActivity(WindowSearchActivity.class,
                WindowSearchActivity.actionIntent(app, null)).setup().get();
        ((EditText) screen.findViewById(R.id.editText1)).setText(key);
        screen.findViewById(R.id.searchIcon).performClick();
        return screen;
    }

    @Test
    public void foundLinkIsLikedAndOpened() throws Exception {
        WindowSearchActivity screen = search("news");
        final ListView list = (ListView) screen.findViewById(R.id.listView1);
        await("results", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // The adapter's items are the WinlinkLocal objects themselves, so the wait below can watch
        // this very instance change when the like lands.
        final WinlinkLocal link = (WinlinkLocal) list.getAdapter().getItem(0);
        assertEquals("Hiibook news", link.getTitle());

        // The like button of a newly built row view must update the same WinlinkLocal the adapter
        // holds, which the wait below watches through getIslike.
        list.getAdapter().getView(0, null, list).findViewById(R.id.shoucang).performClick();
        await("like", new Callable<Boolean>() {
            public Boolean call() {
                return link.getIslike() == 1;
            }
        });
        assertEquals(1, link.getLikeCount());
        // The server side must hold the like under the current user's email, not just the local
        // copy.
        assertTrue(api.windowLinks().likesOf(1).contains(ME));

        // An item click, unlike the like button, opens the link: the URL from the server is passed
        // to HtmlActivity as its html path extra.
        shadowOf(list).performItemClick(0);
        assertEquals("http://127.0.0.1/news", shadowOf(screen).getNextStartedActivity()
                .getStringExtra(HtmlActivity.EXTRA_HTML_PATH));
    }

    @Test
    public void emptyResultAndUnreachableServerAreToasted() throws Exception {
        // No seeded title contains stocks, so the search returns an empty list and the
        // empty-result toast is expected.
        search("stocks");
        await("empty result", new Callable<Boolean>() {
            public Boolean call() {
                return "没有搜索结果".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // postUrl is a static that the app's requests use; it is saved so the finally block can
        // restore it even if the wait fails.
        String postUrl = Constant.postUrl;
        // Port 1 on the loopback host, where the test's server is not listening, so the request
        // fails to connect.
        Constant.postUrl = "http://127.0.0.1:1/app";
        try {
            // Searching news, which would match, shows that this toast comes from the failed
            // request rather than from an empty result.
            search("news");
            await("failure", new Callable<Boolean>() {
                public Boolean call() {
                    return "请求失败".equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } finally {
            Constant.postUrl = postUrl;
        }
    }
}
